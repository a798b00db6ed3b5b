/*
 * Shows the user's server-side shopping cart in a list, lets them change quantities or remove
 * lines, and starts checkout. reloadFromServer fetches the cart, copies its items into
 * mShoppingCartItems and attaches the adapter. Each quantity or delete button sends a request
 * through RequestHandler. Only on success does it patch the local item, the list and the
 * shoppingCart total, rather than fetching the cart again. One progress dialog field is shared by
 * all requests and is replaced, not stacked. Checkout runs as a chain of activities started for
 * result: login if needed, then complete registration, then gateway settings, after which the cart
 * closes and the shopping history opens.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.callback.GetShoppingCardListCallBack;
import ir.welnetor.woocommerce.callback.SimpleCallbsck;
import ir.welnetor.woocommerce.database_models.ShoppingCartItem;
import ir.welnetor.woocommerce.models.LoginInfo;
import ir.welnetor.woocommerce.my_views.MyProgressDialog;
import ir.welnetor.woocommerce.responses.ShoppingCartListResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityShoppingCard extends BaseAppCompat {
    /**
     * These three are matched in onActivityResult, so they must stay distinct.
     */
    public static int COMPLETE_REGISTER_REQUEST_CODE = 100;
    public static int LOGIN_REQUEST_CODE = 200;
    public static int GET_WAY_SETTING_REQUEST_CODE = 300;

    RecyclerView mRecyclerView;
    ParentCategoryAdapter adapter;
    LinearLayoutManager layoutManager;
    View btnSendCart;
    /**
     * Starts empty, so getItemCount is 0 before the first load; it is replaced wholesale on each
     * successful reload, and the adapter reads this field each time rather than a captured copy.
     */
    List<ShoppingCartItem> mShoppingCartItems = new ArrayList<>();
    private MyProgressDialog myProgressDialog;

    /**
     * Last cart response; its price total is adjusted locally after edits and deletes and shown by
     * setTotalPrice. It is assigned before the adapter is attached, so no row button can run while
     * it is null.
     */
    ShoppingCartListResponse shoppingCart;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_card);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSendCart = findViewById(R.id.btn_send_cart);
        mRecyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Created here but attached only in the success callback of reloadFromServer, so the list
        // stays blank while loading.
        adapter = new ParentCategoryAdapter();

        btnSendCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRegistration();
            }
        });
        reloadFromServer();

    }

    /**
     * Logged-in users go straight to completing registration; others log in first, and a
     * successful login continues to the same registration step in onActivityResult.
     */
    private void checkRegistration() {
        if (LoginInfo.isLogeddIn(this)) {
            ActivityCompleteRegister.startForResult(ActivityShoppingCard.this, COMPLETE_REGISTER_REQUEST_CODE);
        } else {
            ActivityLogin.startForResult(ActivityShoppingCard.this, LOGIN_REQUEST_CODE);
        }
    }

    public void reloadFromServer() {
        // Replaces any open dialog; both callbacks below dismiss it before doing anything else.
        showProgressDialog("در حال دریافت اطلاعات...");
        RequestHandler.getShoppingCart(this, new GetShoppingCardListCallBack() {
            @Override
            public void onGetShoppingCardListSuccessAction(ShoppingCartListResponse shoppingCartListResponse) {
                stopProgressDialog();
                shoppingCart = shoppingCartListResponse;
                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList;
                // without the copy the remove in the delete callback would throw
                // UnsupportedOperationException.
                mShoppingCartItems = new ArrayList<>(Arrays.asList(shoppingCartListResponse.getShoppingCartItems()));
                // Attached after the list and total are set, so the first bind and setTotalPrice
                // see the new data.
                mRecyclerView.setAdapter(adapter);
                setTotalPrice();
            }

            @Override
            public void onGetShoppingCardListErrorAction(String message) {
                stopProgressDialog();
                Toast.makeText(ActivityShoppingCard.this, message.toString(), Toast.LENGTH_SHORT).show();
                // A failed load closes the screen instead of showing an empty cart.
                finish();
            }
        });
    }

    /**
     * Reads the locally maintained shoppingCart total, so it needs a successful load first; a
     * total of 250000 is shown as "250000" followed by a space and the unit string.
     */
    private void setTotalPrice() {
        ((TextView) findViewById(R.id.tv_total_card)).setText(shoppingCart.getPrice_total() + " " + getString(R.string.unit));
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, ActivityShoppingCard.class);
        context.startActivity(starter);
    }

    /**
     * Dismisses the previous dialog first, so overlapping requests leave at most one dialog on
     * screen, held in myProgressDialog.
     */
    public void showProgressDialog(String message) {
        stopProgressDialog();
        myProgressDialog = new MyProgressDialog(ActivityShoppingCard.this);
        myProgressDialog.setMessage(message);
        myProgressDialog.show();
    }

    private void stopProgressDialog() {
        // The null check covers calls made before any dialog was shown, such as onDestroy after an
        // early exit.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Registration done: the user goes on to choose a payment gateway; a non-OK result leaves
        // them on the cart.
        if (requestCode == COMPLETE_REGISTER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(ActivityShoppingCard.this, R.string.update_user_meta_successfully, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(ActivityShoppingCard.this, ActivityGetWays.class);
                startActivityForResult(intent, GET_WAY_SETTING_REQUEST_CODE);
            }
        }

        // A successful login continues to registration; any other result, including backing out,
        // only shows the failure toast.
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(ActivityShoppingCard.this, R.string.login_successful, Toast.LENGTH_LONG).show();

                ActivityCompleteRegister.startForResult(ActivityShoppingCard.this, COMPLETE_REGISTER_REQUEST_CODE);

            } else {
                Toast.makeText(ActivityShoppingCard.this, R.string.login_faild, Toast.LENGTH_LONG).show();
            }
        }

        // Both outcomes of the gateway step open the shopping history and close the cart, so this
        // flow does not return to the cart screen.
        if (requestCode == GET_WAY_SETTING_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(ActivityShoppingCard.this, ActivityShoppingHistory.class));
                finish();

            } else {
                startActivity(new Intent(ActivityShoppingCard.this, ActivityShoppingHistory.class));
                finish();
            }
        }

    }

    /**
     * Holds the views of one cart row; the text of etCount is parsed as the current quantity by
     * the plus and minus buttons.
     */
    private class ProductViewHOlder extends RecyclerView.ViewHolder {

        TextView textViewTitle;
        TextView textViewTotalPrice;
        TextView textViewFinalPrice;
        TextView etCount;
        View btnDelete;
        View positive;
        View negative;
        ImageView imageView;
        View root;


        public ProductViewHOlder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.tv_title);
            textViewTotalPrice = itemView.findViewById(R.id.tv_total_price);
            textViewFinalPrice = itemView.findViewById(R.id.tv_final_price);
            etCount = itemView.findViewById(R.id.et_count);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            positive = itemView.findViewById(R.id.btn_add_positive);
            negative = itemView.findViewById(R.id.btn_negative);
            imageView = itemView.findViewById(R.id.image);
            root = itemView;
        }
    }

    private class ParentCategoryAdapter extends RecyclerView.Adapter<ProductViewHOlder> {

        @Override
        public ProductViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.row_shopping_card, parent, false);
            return new ProductViewHOlder(view);
        }

        @Override
        public void onBindViewHolder(final ProductViewHOlder holder, final int position) {
            // Row state and fresh listeners are set on every bind, so each handler captures this
            // item and position; a null entry leaves the row as it was.
            final ShoppingCartItem item = mShoppingCartItems.get(position);
            if (item != null) {
                holder.etCount.setText(String.valueOf(item.getQuantity()));
                holder.textViewTitle.setText(item.getTitle());
                holder.textViewTotalPrice.setText("" + item.getPrice());
                holder.textViewFinalPrice.setText("" + item.getPrice_total());
                // Tapping the row opens the product page for this item's product id.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityShow.startNewInstance(ActivityShoppingCard.this, item.getProduct_id());
                    }
                });
                // The image is loaded only when the item has an image URL; otherwise a recycled
                // row's picture and its pending load are cleared.
                if (item.getImage() != null) {
                    Picasso.with(ActivityShoppingCard.this).load(item.getImage()).into(holder.imageView);
                } else {
                    Picasso.with(ActivityShoppingCard.this).cancelRequest(holder.imageView);
                    holder.imageView.setImageDrawable(null);
                }


                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Connectivity is checked before any request; when offline, only a toast
                        // is shown and nothing changes.
                        if (new ConnectionDetector(ActivityShoppingCard.this).isConnectingToInternet()) {
                            showProgressDialog("در حال همگام سازی...");
                            RequestHandler.removeFromCard(ActivityShoppingCard.this, item, new SimpleCallbsck() {
                                @Override
                                public void onResponseAction() {
                                    stopProgressDialog();
                                    // Local state changes only after the server confirms removal.
                                    // The cart total drops by this line's total: 500 with a line
                                    // total of 120 becomes 380.
                                    mShoppingCartItems.remove(position);
                                    ParentCategoryAdapter.this.notifyDataSetChanged();
                                    shoppingCart.setPrice_total((int) (shoppingCart.getPrice_total() - item.getPrice_total()));
                                    setTotalPrice();
                                }

                                @Override
                                public void onErrorAction(String errorMessage) {
                                    stopProgressDialog();
                                    Toast.makeText(ActivityShoppingCard.this, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(ActivityShoppingCard.this,getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                holder.negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An empty count field is treated as zero, so the parse below never
                        // receives an empty string.
                        if (TextUtils.isEmpty(holder.etCount.getText().toString())) {
                            item.setQuantity(0);
                            holder.etCount.setText("0");
                        }

                        final int count = Integer.parseInt(holder.etCount.getText().toString());

                        // At zero the minus button does nothing, so no request is sent to go below
                        // zero.
                        if (count > 0) {

                            if (new ConnectionDetector(ActivityShoppingCard.this).isConnectingToInternet()) {
                                showProgressDialog("در حال همگام سازی...");
                                // The server receives count - 1, taken from the field text.
                                RequestHandler.editonCard(ActivityShoppingCard.this, item, count - 1, new SimpleCallbsck() {
                                    @Override
                                    public void onResponseAction() {
                                        stopProgressDialog();
                                        // On success the item is updated in memory: quantity 3 at
                                        // price 40 becomes 2 with line total 80, and the cart
                                        // total falls by one unit price, 40.
                                        item.setQuantity(item.getQuantity() - 1);
                                        item.setPrice_total(item.getQuantity() * item.getPrice());
                                        ParentCategoryAdapter.this.notifyDataSetChanged();
                                        shoppingCart.setPrice_total((int) (shoppingCart.getPrice_total() - item.getPrice()));
                                        setTotalPrice();
                                    }

                                    @Override
                                    public void onErrorAction(String errorMessage) {
                                        stopProgressDialog();
                                        Toast.makeText(ActivityShoppingCard.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(ActivityShoppingCard.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                });

                holder.positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (TextUtils.isEmpty(holder.etCount.getText().toString())) {
                            item.setQuantity(0);
                            holder.etCount.setText("0");
                        }

                        // No upper limit is checked; the increase is sent as count + 1.
                        final int count = Integer.parseInt(holder.etCount.getText().toString());

                        if (new ConnectionDetector(ActivityShoppingCard.this).isConnectingToInternet()) {
                            showProgressDialog("در حال همگام سازی...");
                            RequestHandler.editonCard(ActivityShoppingCard.this, item, count + 1, new SimpleCallbsck() {
                                @Override
                                public void onResponseAction() {

                                    stopProgressDialog();
                                    // Mirrors the minus case: quantity 2 at price 40 becomes 3
                                    // with line total 120, and the cart total rises by 40.
                                    item.setQuantity(item.getQuantity() + 1);
                                    item.setPrice_total(item.getQuantity() * item.getPrice());
                                    ParentCategoryAdapter.this.notifyDataSetChanged();
                                    shoppingCart.setPrice_total((int) (shoppingCart.getPrice_total() + item.getPrice()));
                                    setTotalPrice();
                                }

                                @Override
                                public void onErrorAction(String errorMessage) {
                                    stopProgressDialog();
                                    Toast.makeText(ActivityShoppingCard.this, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(ActivityShoppingCard.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return mShoppingCartItems == null ? 0 : mShoppingCartItems.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog shown for an unfinished request from outliving the
        // activity's window.
        stopProgressDialog();
    }
}
