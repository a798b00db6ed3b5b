/*
 * A grey-icon version of the cart badge button that shares the "cart_count" cache and the same
 * refresh flow. The cached count is painted at once through a BadgeDrawable. It is then replaced
 * by the server value from RequestHandler.getCartCount when the user is logged in and online, and
 * that value is written back to the cache. Unlike the other cart button, a click always opens the
 * cart screen, and callers can change the badge's stroke, text and fill colours and the basket
 * image. The refresh runs on construction, on attach and on each change to VISIBLE; detaching
 * cancels the request under the stored tag.
 */
package ir.welnetor.woocommerce;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.welnetor.woocommerce.callback.GetShoppingCardCountCallback;
import ir.welnetor.woocommerce.models.LoginInfo;
import ir.welnetor.woocommerce.my_views.MySharedPreferences;

public class ShoppingCardButtonTransparent extends RelativeLayout {

    /**
     * Background of view_badge. It is created in init, and if still null, by any of the setters
     * below.
     */
    private BadgeDrawable badgeDrawable;

    public ShoppingCardButtonTransparent(Context context) {
        super(context);
        init(context);
    }

    public ShoppingCardButtonTransparent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShoppingCardButtonTransparent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(final Context context) {
        badgeDrawable = new BadgeDrawable(context);
        addView(LayoutInflater.from(context).inflate(R.layout.shopping_card_icon_grey, this, false));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById(R.id.view_badge).setBackground(badgeDrawable);
        } else {
            findViewById(R.id.view_badge).setBackgroundDrawable(badgeDrawable);
        }

        // There is no login or connection check here; every click opens the cart screen.
        findViewById(R.id.view_click).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,ActivityShoppingCard.class));
            }
        });



        // The cached value is shown before the request, so a failed or slow request leaves the
        // last known count on the badge.
        int count = new MySharedPreferences(getContext()).getIntFromPreferences("cart_count", 0);
        setBadgeCount(getContext(), count);

        // Both nested checks must pass, a logged-in user and a live connection, before the request
        // is sent and its tag kept.
        if (LoginInfo.isLogeddIn(getContext()))
        if (new ConnectionDetector(getContext()).isConnectingToInternet())
            tag = RequestHandler.getCartCount(getContext(), new GetShoppingCardCountCallback() {
                @Override
                public void onGetShoppingCardCountSuccessAction(int count) {
                    setBadgeCount(context, count);
                    new MySharedPreferences(getContext()).saveIntToPreferences("cart_count", count);
                }

                @Override
                public void onGetShoppingCardCountErrorAction(String message) {

                }
            });
    }

    /**
     * Turns the count into text (for example, 12 becomes "12") and sets the drawable again as
     * view_badge's background, using the setter that fits the API level.
     */
    public void setBadgeCount(Context context, int count) {
        if (badgeDrawable == null) {
            badgeDrawable = new BadgeDrawable(context);
        }
        badgeDrawable.setCount(String.valueOf(count));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById(R.id.view_badge).setBackground(badgeDrawable);
        } else {
            findViewById(R.id.view_badge).setBackgroundDrawable(badgeDrawable);
        }

    }

    /**
     * These colour setters change only the drawable and do not set the view background again
     * themselves; the next setBadgeCount call does.
     */
    public void setStrokeColor(Context context, int color) {
        if (badgeDrawable == null) {
            badgeDrawable = new BadgeDrawable(context);
        }
        badgeDrawable.setStrokeColor(color);

    }
    public void setTextColor(Context context, int color) {
        if (badgeDrawable == null) {
            badgeDrawable = new BadgeDrawable(context);
        }
        badgeDrawable.setTextColor(color);

    }
    /**
     * This overload takes a Context, so it changes the badge drawable's fill and not this layout's
     * own background, which View.setBackgroundColor(int) would.
     */
    public void setBackgroundColor(Context context, int color) {
        if (badgeDrawable == null) {
            badgeDrawable = new BadgeDrawable(context);
        }
        badgeDrawable.setBackgroundColor(color);

    }
    /**
     * Tag of the latest count request from init, onAttachedToWindow or onVisibilityChanged. Each
     * request replaces the one before, and null means none was sent.
     */
    private String tag;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int count = new MySharedPreferences(getContext()).getIntFromPreferences("cart_count", 0);

        setBadgeCount(getContext(), count);

        if (LoginInfo.isLogeddIn(getContext()))
        if (new ConnectionDetector(getContext()).isConnectingToInternet())
            tag = RequestHandler.getCartCount(getContext(), new GetShoppingCardCountCallback() {
                @Override
                public void onGetShoppingCardCountSuccessAction(int count) {
                    setBadgeCount(getContext(), count);
                    new MySharedPreferences(getContext()).saveIntToPreferences("cart_count", count);
                }

                @Override
                public void onGetShoppingCardCountErrorAction(String message) {

                }
            });
    }

    /**
     * Cancels the pending count request by its tag through AppController once the view is
     * detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tag != null)
            AppController.getInstance().cancelPendingRequests(tag);
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a change to VISIBLE shows the cached count again and sends a new request; other
        // visibility changes are ignored.
        if (visibility==View.VISIBLE){
            setBadgeCount(getContext(), new MySharedPreferences(getContext()).getIntFromPreferences("cart_count", 0));
            if (LoginInfo.isLogeddIn(getContext()))
            if (new ConnectionDetector(getContext()).isConnectingToInternet())
                tag = RequestHandler.getCartCount(getContext(), new GetShoppingCardCountCallback() {
                    @Override
                    public void onGetShoppingCardCountSuccessAction(int count) {
                        setBadgeCount(getContext(), count);
                        new MySharedPreferences(getContext()).saveIntToPreferences("cart_count", count);
                    }

                    @Override
                    public void onGetShoppingCardCountErrorAction(String message) {

                    }
                });
        }
    }

    /**
     * Swaps the basket icon inside the inflated layout. The resource is a drawable resource id,
     * passed to ImageView.setImageResource.
     */
    public void setSrc(int resource){
        ((ImageView)findViewById(R.id.btn_basket)).setImageResource(resource);
    }
}
