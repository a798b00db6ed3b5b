/*
 * Builds a store home screen from sections chosen by a saved theme: an image slider held by the
 * fragment layout itself, then up to thirteen theme positions, each of which may append one
 * product section to boxContainer. For each section a loader inflates its layout, shows a progress
 * bar, issues a request through RequestHandler and keeps the returned tag. The request callback
 * then fills a horizontal RecyclerView, hides an empty section, or shows an error box whose button
 * runs the loader again. Results are stored in fields that the adapter setup methods read right
 * after they are assigned. "More" taps go to the hosting activity when it implements
 * OpenDrawerItemCallback, and onDestroy cancels every stored request tag.
 */
package ir.welnetor.woocommerce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.DashboardList.AmazingAdapter;
import ir.welnetor.woocommerce.DashboardList.BestSellingAdapter;
import ir.welnetor.woocommerce.DashboardList.LastAdapter;
import ir.welnetor.woocommerce.DashboardList.MostVisitedAdapter;
import ir.welnetor.woocommerce.callback.GetAmazingCallBack;
import ir.welnetor.woocommerce.callback.GetBannerCallBack;
import ir.welnetor.woocommerce.callback.GetBestSellingCallBack;
import ir.welnetor.woocommerce.callback.GetMostVisitedCallBack;
import ir.welnetor.woocommerce.callback.GetProductsCallBack;
import ir.welnetor.woocommerce.callback.GetSliderCallBack;
import ir.welnetor.woocommerce.callback.OpenDrawerItemCallback;
import ir.welnetor.woocommerce.database_models.Amazing;
import ir.welnetor.woocommerce.database_models.Banner;
import ir.welnetor.woocommerce.database_models.BestSelling;
import ir.welnetor.woocommerce.database_models.MostVisited;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.database_models.Slider;
import ir.welnetor.woocommerce.models.CustomListPosition;
import ir.welnetor.woocommerce.models.ThemeInfo;
import ir.welnetor.woocommerce.responses.BannerResponse;
import ir.welnetor.woocommerce.responses.BestSellingResponse;
import ir.welnetor.woocommerce.responses.MostVisitedResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * This is Home Fragment
 */
public class FragmentHome extends Fragment {
    /**
     * Root view from onCreateView. Most lookups go through it by id, so they return the first view
     * in the whole fragment tree that has that id.
     */
    private View mRootView;
    /**
     * Host layout that receives the sections in theme position order. The custom-list retry in
     * loadCustom also reads and rearranges its child indexes.
     */
    private LinearLayout boxContainer;
    private RecyclerView recyclerViewAmazing, recyclerViewLast, recyclerViewMostVisited,
            recyclerViewBestSelling;
    private View tvMoreLast, tvMoreCustomList, tvMoreMostVisited, tvMoreBestSelling;
    /**
     * Latest product arrays for the newest-products section and for custom lists.
     * customListProduct is shared by every custom list; each callback writes it and passes it on
     * to setCustomListAdapter in the same call.
     */
    private Product[] lastProduct, customListProduct;
    /**
     * Special-offer records. loadAmazing assigns this field from stored Amazing records, and its
     * success callback assigns it again from the response. setAmazingAdapter reads whatever it
     * holds when it is called.
     */
    private List<Amazing> amazingProduct;
    private List<BestSelling> bestSelling;
    private List<MostVisited> mostVisited;
    /**
     * Banners copied from the response array; setBanners and each banner's click listener index
     * into it by slot.
     */
    private List<Banner> bannerList;
    /**
     * Section roots found by id after inflation; the callbacks switch them between GONE and
     * VISIBLE.
     */
    private View boxAmazing, boxBanners, boxLast;
    /**
     * Set in onActivityCreated only when the hosting activity implements the interface. The
     * best-selling, newest and most-visited "more" buttons check it for null and do nothing
     * without it.
     */
    private OpenDrawerItemCallback mOpenDrawerItemCallback;
    /**
     * Request tags returned by RequestHandler, kept so that onDestroy can cancel pending requests.
     * A retry overwrites its field with the new tag.
     */
    private String bestSellingReqTag;
    private String mostVisitedReqTag;
    private String bannersReqTag;
    private String lastReqTag;
    private String amazingReqTag;
    private String sliderReqTag;
    // One tag per custom list: the theme may place several, and each must be cancelled.
    private List<String> customListReqTags = new ArrayList<>();
    private View boxMostVisited;
    private View boxBestSelling;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * screen's setup comes from theme preferences, not from arguments.
     */
    public FragmentHome() {

    }

    /**
     * Inflates the shell layout without attaching it, because the fragment manager adds the
     * returned view itself. Sections are appended to boxContainer later, so this must run before
     * onActivityCreated starts loading.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        boxContainer = mRootView.findViewById(R.id.box_container);
        return mRootView;
    }

    /**
     * Starts every load once the activity exists, because the loaders need getActivity() for
     * inflation, preferences and requests. The slider is requested first. Positions 1 to 13 are
     * then walked in order: each position's layout id goes to startLoad, and -1 means the theme
     * places nothing there. Each loader appends its view before it issues its request, so sections
     * sit in position order whatever order the responses arrive in.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSlider();

        ThemeInfo themeInfo = ThemeInfo.getPreferences(getActivity());
        // Example: if getRes(3) returns the custom_list layout id, startLoad(res, 3) appends a
        // custom section, and loadCustom reads the settings for position 3.
        for (int i = 1; i <= 13; i++) {
            int res = themeInfo.getRes(i);
            if (res != -1) {
                startLoad(res, i);
            } else {
                Log.e("~!@~!@no list for position: ", "" + i);
            }

        }
        // The callback is bound after the loads have started. This works because it is read only
        // inside click listeners, which run after this method returns.
        if (getActivity() instanceof OpenDrawerItemCallback) {
            mOpenDrawerItemCallback = (OpenDrawerItemCallback) getActivity();
        }
    }

    /**
     * res is a layout id read from the theme, and ids not listed here are ignored. position is used
     * only by the custom list, which reads its settings by it.
     */
    public void startLoad(int res, int position) {
        // Layout ids double as section kinds. Each fixed kind keeps a single tag field, so a kind
        // placed at two positions keeps only its last request tag, while custom lists add every
        // tag to customListReqTags.
        switch (res) {
            case R.layout.list_item_amazing:
                loadAmazing();
                break;
            case R.layout.banners_container:
                loadBanners();
                break;
            case R.layout.best_selling:
                loadBestSelling();
                break;
            case R.layout.last:
                loadLast();
                break;
            case R.layout.most_visited:
                loadMostVisited();
                break;
            case R.layout.custom_list:
                loadCustom(position);
                break;
        }
    }

    /**
     * The slider container is part of the fragment layout, so unlike the other sections nothing is
     * inflated here. Before each request, including retries, the error box is reset and the
     * spinner is shown.
     */
    private void loadSlider() {
        mRootView.findViewById(R.id.container_image_slider).findViewById(R.id.box_error).setVisibility(View.GONE);
        mRootView.findViewById(R.id.container_image_slider).findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        sliderReqTag = RequestHandler.getSlider(getActivity(), new GetSliderCallBack() {
            // Both indicators are cleared first. A null or empty array hides the whole container
            // so that no empty slider area remains.
            @Override
            public void onGetSlidersSuccessAction(Slider[] sliders) {
                mRootView.findViewById(R.id.container_image_slider).findViewById(R.id.box_error).setVisibility(View
                        .GONE);
                mRootView.findViewById(R.id.container_image_slider).findViewById(R.id.progress_bar).setVisibility(View
                        .GONE);

                if (sliders != null && sliders.length > 0) {
                    setSlider(sliders);
                    mRootView.findViewById(R.id.container_image_slider).setVisibility(View.VISIBLE);
                } else {
                    mRootView.findViewById(R.id.container_image_slider).setVisibility(View.GONE);
                }
            }

            // On failure the spinner gives way to the error box. Its button calls loadSlider
            // again, which issues a new request and replaces sliderReqTag.
            @Override
            public void onGetSlidersErrorAction(String error) {
                mRootView.findViewById(R.id.container_image_slider).findViewById(R.id.progress_bar).setVisibility(View
                        .GONE);
                mRootView.findViewById(R.id.container_image_slider).findViewById(R.id.box_error).setVisibility(View
                        .VISIBLE);

                mRootView.findViewById(R.id.container_image_slider).findViewById(R.id.btn_try_again)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadSlider();
                            }
                        });
            }
        });

    }

    /**
     * Adds one DefaultSliderView per slide to the SliderLayout, in array order, each scaled to
     * fit. The null and empty check repeats the caller's, so the method also holds up when called
     * on its own.
     */
    private void setSlider(final Slider sliders[]) {

        final SliderLayout slider = mRootView.findViewById(R.id.slider);
        if (sliders == null || sliders.length == 0) {
            slider.setVisibility(View.GONE);
            return;
        } else
            slider.setVisibility(View.VISIBLE);

        for (int i = 0; i < sliders.length; i++) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());
            sliderView
                    .image(sliders[i].getImage());

            sliderView.setScaleType(BaseSliderView.ScaleType.Fit);

            // The anonymous listener needs a final copy of the loop index, so each slide opens its
            // own entry: tapping the third slide calls sliders[2].open.
            final int finalI = i;
            sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    sliders[finalI].open(getActivity());
                }
            });
            slider.addSlider(sliderView);
        }


    }


    /**
     * The section view is inflated with no parent, hidden and appended at once so it keeps its
     * place among the sections. box_last is then found from the root rather than from this view,
     * and page 1 of products sorted by NEWEST is requested.
     */
    private void loadLast() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.last, null, false);
        view.setVisibility(View.GONE);
        boxContainer.addView(view);
        boxLast = mRootView.findViewById(R.id.box_last);
        mRootView.findViewById(R.id.box_last).findViewById(R.id.box_error).setVisibility(View.GONE);
        mRootView.findViewById(R.id.box_last).findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        lastReqTag = RequestHandler.getProducts(getActivity(), 1, RequestHandler.SortItem.NEWEST, new
                GetProductsCallBack() {
                    // Stores the array in lastProduct before calling setLastAdapter, which builds
                    // its list from that field. A null or empty array hides the section.
                    @Override
                    public void onGetProductsSuccessAction(Product[] products, String catTitle) {

                        mRootView.findViewById(R.id.box_last).findViewById(R.id.box_error).setVisibility(View.GONE);
                        mRootView.findViewById(R.id.box_last).findViewById(R.id.progress_bar).setVisibility(View.GONE);


                        lastProduct = products;
                        if (lastProduct != null && lastProduct.length > 0) {
                            boxLast.setVisibility(View.VISIBLE);
                            setLastAdapter();
                        } else {
                            boxLast.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onGetProductsErrorAction(String error) {
                        // The section, hidden until a result arrives, is shown with its error box.
                        boxLast.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.box_last).findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.box_last).findViewById(R.id.progress_bar).setVisibility(View.GONE);

                        // Retry calls loadLast again, which appends another section view at the
                        // end of the container and issues a new request whose tag replaces
                        // lastReqTag.
                        mRootView.findViewById(R.id.box_last).findViewById(R.id.btn_try_again)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadLast();
                                    }
                                });
                    }
                });
    }

    /**
     * Reads the custom list's settings for this position from ThemeInfo. Unlike the fixed
     * sections, the callbacks keep and use this call's own view, so several custom lists on one
     * screen each update their own box.
     */
    private void loadCustom(final int position) {
        ThemeInfo themeInfo = ThemeInfo.getPreferences(getActivity());
        final CustomListPosition customListPosition = themeInfo.getCustomListPositionInfo(position);

        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_list, null, false);
        boxContainer.addView(view);
        // The view is added even when no custom list is set for this position, so a hidden
        // placeholder keeps this position.
        if (customListPosition == null) {
            view.setVisibility(View.GONE);
            Log.e("custom is null in pos: ", "" + position);
        } else {
            view.setVisibility(View.VISIBLE);

            view.findViewById(R.id.box_error).setVisibility(View.GONE);
            view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

            // Requests page 1, sorted by NEWEST, for the list's id. The tag is appended to
            // customListReqTags, so each retry adds another tag instead of replacing one.
            customListReqTags.add(RequestHandler.getProducts(getActivity(), 1, RequestHandler.SortItem.NEWEST,
                    customListPosition.getId(), new GetProductsCallBack() {
                        // The title argument goes unused; setCustomListAdapter takes its title
                        // from the theme's CustomListPosition.
                        @Override
                        public void onGetProductsSuccessAction(Product[] products, String title) {
                            view.findViewById(R.id.box_error).setVisibility(View.GONE);
                            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);


                            // The shared customListProduct field is written here and then read by
                            // setCustomListAdapter within the same call.
                            customListProduct = products;
                            if (customListProduct != null && customListProduct.length > 0) {
                                view.setVisibility(View.VISIBLE);
                                setCustomListAdapter(view, customListPosition);
                            } else {
                                view.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onGetProductsErrorAction(String error) {
                            view.findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);

                            view.findViewById(R.id.btn_try_again)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The retried section takes this one's place in the container.
                                            int index = boxContainer.indexOfChild(view);
                                            boxContainer.removeView(view);
                                            loadCustom(position);
                                            View retried = boxContainer.getChildAt(boxContainer.getChildCount() - 1);
                                            boxContainer.removeView(retried);
                                            boxContainer.addView(retried, index);
                                        }
                                    });
                        }
                    }));

        }
    }

    /**
     * Follows the same steps as loadLast: inflate, hide and append the view, then find
     * box_most_visited from the root and show its spinner before the request.
     */
    private void loadMostVisited() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.most_visited, null, false);
        view.setVisibility(View.GONE);
        boxContainer.addView(view);
        boxMostVisited = mRootView.findViewById(R.id.box_most_visited);
        mRootView.findViewById(R.id.box_most_visited).findViewById(R.id.box_error).setVisibility(View.GONE);
        mRootView.findViewById(R.id.box_most_visited).findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        mostVisitedReqTag = RequestHandler.getMostVisited(getActivity(), new GetMostVisitedCallBack() {
            @Override
            public void onGetMostVisitedSuccessAction(MostVisitedResponse mostVisitedResponse) {
                mRootView.findViewById(R.id.box_most_visited).findViewById(R.id.box_error).setVisibility(View.GONE);
                mRootView.findViewById(R.id.box_most_visited).findViewById(R.id.progress_bar).setVisibility(View
                        .GONE);

                // The response's products are turned into MostVisited records for the adapter; the
                // section stays hidden when there are none.
                Product[] products = mostVisitedResponse.getProducts();
                if (products != null && products.length > 0) {
                    mostVisited = MostVisited.getMostVisitedFromArray(products);
                    boxMostVisited.setVisibility(View.VISIBLE);
                    setMostVisitedAdapter();
                } else {
                    boxMostVisited.setVisibility(View.GONE);
                }

            }

            @Override
            public void onGetMostVisitedErrorAction(String error) {
                // The section is made visible so that its error box and retry button can be seen.
                // Retry runs loadMostVisited again, which appends another section and replaces
                // mostVisitedReqTag.
                boxMostVisited.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.box_most_visited).findViewById(R.id.box_error).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.box_most_visited).findViewById(R.id.progress_bar).setVisibility(View.GONE);

                mRootView.findViewById(R.id.box_most_visited).findViewById(R.id.btn_try_again)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadMostVisited();
                            }
                        });
            }
        });
    }

    /**
     * Same steps as loadMostVisited, for the best-selling section and its box_best_selling root.
     */
    private void loadBestSelling() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.best_selling, null, false);
        view.setVisibility(View.GONE);
        boxContainer.addView(view);
        boxBestSelling = mRootView.findViewById(R.id.box_best_selling);
        mRootView.findViewById(R.id.box_best_selling).findViewById(R.id.box_error).setVisibility(View.GONE);
        mRootView.findViewById(R.id.box_best_selling).findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        bestSellingReqTag = RequestHandler.getBestSelling(getActivity(), new GetBestSellingCallBack() {
            @Override
            public void onGetBestSellingSuccessAction(BestSellingResponse bestSellingResponse) {
                mRootView.findViewById(R.id.box_best_selling).findViewById(R.id.box_error).setVisibility(View
                        .GONE);
                mRootView.findViewById(R.id.box_best_selling).findViewById(R.id.progress_bar).setVisibility(View
                        .GONE);

                // BestSelling.getBestSellingFromArray converts the products, and the field is set
                // before setBestSellingAdapter reads it.
                Product[] products = bestSellingResponse.getProducts();
                if (products != null && products.length > 0) {
                    bestSelling = BestSelling.getBestSellingFromArray(products);
                    boxBestSelling.setVisibility(View.VISIBLE);
                    setBestSellingAdapter();
                } else {
                    boxBestSelling.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetBestSellingErrorAction(String error) {
                // Shows the section with its error box. Retry runs loadBestSelling again, which
                // appends a new section and replaces bestSellingReqTag.
                boxBestSelling.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.box_best_selling).findViewById(R.id.box_error).setVisibility(View
                        .VISIBLE);
                mRootView.findViewById(R.id.box_best_selling).findViewById(R.id.progress_bar).setVisibility(View
                        .GONE);

                mRootView.findViewById(R.id.box_best_selling).findViewById(R.id.btn_try_again)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadBestSelling();
                            }
                        });
            }
        });
    }

    /**
     * Banners have no spinner and no error box. The section stays hidden until a non-empty result
     * arrives, and a failure leaves it hidden with no retry.
     */
    private void loadBanners() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.banners_container, null, false);
        view.setVisibility(View.GONE);
        boxContainer.addView(view);
        boxBanners = mRootView.findViewById(R.id.box_banners);

        bannersReqTag = RequestHandler.getBanners(getActivity(), new GetBannerCallBack() {
            @Override
            public void onGetBannersSuccessAction(BannerResponse bannerResponse) {
                Banner[] banners = bannerResponse.getBanners();
                if (banners != null && banners.length > 0) {
                    // Copied into an ArrayList that setBanners reads by fixed slot index.
                    bannerList = new ArrayList<>(Arrays.asList(banners));
                    boxBanners.setVisibility(View.VISIBLE);

                    setBanners();
                } else {
                    boxBanners.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetBannersErrorAction(String error) {
                boxBanners.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Titles the box with the best-selling string, then sets up a fixed-size horizontal list with
     * spacing from dashboard_vertical_space. getDimension returns pixels as a float, and the int
     * cast drops the fraction, so 12.7 becomes 12.
     */
    private void setBestSellingAdapter() {
        ((TextView) mRootView.findViewById(R.id.box_best_selling).findViewById(R.id.itemTitle))
                .setText(R.string.drawer_item_best_selling);

        recyclerViewBestSelling = mRootView.findViewById(R.id.recycler_view_best_selling);
        BestSellingAdapter itemListDataAdapter = new BestSellingAdapter(getActivity(), bestSelling);
        recyclerViewBestSelling.setHasFixedSize(true);
        recyclerViewBestSelling.addItemDecoration(
                new HorizntalSpaceItemDecoration(getActivity(), (int) getActivity().getResources().getDimension(R
                        .dimen.dashboard_vertical_space)));
        recyclerViewBestSelling.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                .HORIZONTAL, false));
        recyclerViewBestSelling.setAdapter(itemListDataAdapter);

        // The "more" button hands control to the activity through the callback; without one the
        // tap does nothing.
        tvMoreBestSelling = mRootView.findViewById(R.id.btnMoreBestSelling);
        tvMoreBestSelling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpenDrawerItemCallback != null) {
                    mOpenDrawerItemCallback.onOpenBestSellingDrawerItem();
                }
            }
        });
    }

    /**
     * Wraps lastProduct in an ArrayList for LastAdapter and uses the same horizontal setup as the
     * other lists. Unlike the best-selling and most-visited sections, no title is set here.
     */
    private void setLastAdapter() {
        recyclerViewLast = mRootView.findViewById(R.id.recycler_view_last);
        LastAdapter itemListDataAdapter = new LastAdapter(getActivity(), new ArrayList<>(Arrays.asList(lastProduct)));
        recyclerViewLast.setHasFixedSize(true);
        recyclerViewLast.addItemDecoration(
                new HorizntalSpaceItemDecoration(getActivity(), (int) getActivity().getResources().getDimension(R
                        .dimen.dashboard_vertical_space)));
        recyclerViewLast.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                .HORIZONTAL, false));
        recyclerViewLast.setAdapter(itemListDataAdapter);

        tvMoreLast = mRootView.findViewById(R.id.btnMoreLast);
        tvMoreLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpenDrawerItemCallback != null) {
                    mOpenDrawerItemCallback.onOpenLastProductDrawerItem();
                }
            }
        });
    }

    /**
     * Looks up ids inside the given section view rather than the root, so each custom list fills
     * its own title and RecyclerView. It reuses LastAdapter for the products.
     */
    private void setCustomListAdapter(View view, final CustomListPosition customListPosition) {
        TextView tvtitle = view.findViewById(R.id.tv_title);
        tvtitle.setText(customListPosition.getTitle());

        RecyclerView recyclerViewCustomList = view.findViewById(R.id.recycler_view_custom);
        LastAdapter itemListDataAdapter = new LastAdapter(getActivity(), new ArrayList<>(Arrays.asList(
                customListProduct)));
        recyclerViewCustomList.setHasFixedSize(true);
        recyclerViewCustomList.addItemDecoration(
                new HorizntalSpaceItemDecoration(getActivity(), (int) getActivity().getResources().getDimension(R
                        .dimen.dashboard_vertical_space)));
        recyclerViewCustomList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                .HORIZONTAL, false));
        recyclerViewCustomList.setAdapter(itemListDataAdapter);

        // "More" starts ActivitySubCategories directly with the list's id and title, without going
        // through the drawer callback.
        tvMoreCustomList = view.findViewById(R.id.btnMoreCustomList);
        tvMoreCustomList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySubCategories.start(getActivity(), customListPosition.getId(), customListPosition.getTitle());
            }
        });
    }

    /**
     * Titles the box with the most-visited string and uses the same horizontal list setup as
     * setBestSellingAdapter.
     */
    private void setMostVisitedAdapter() {
        ((TextView) mRootView.findViewById(R.id.box_most_visited).findViewById(R.id.itemTitle))
                .setText(R.string.drawer_item_most_visited);

        recyclerViewMostVisited = mRootView.findViewById(R.id.recycler_view_most_visited);
        MostVisitedAdapter itemListDataAdapter = new MostVisitedAdapter(getActivity(), mostVisited);
        recyclerViewMostVisited.setHasFixedSize(true);
        recyclerViewMostVisited.addItemDecoration(
                new HorizntalSpaceItemDecoration(getActivity(), (int) getActivity().getResources().getDimension(R
                        .dimen.dashboard_vertical_space)));
        recyclerViewMostVisited.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                .HORIZONTAL, false));
        recyclerViewMostVisited.setAdapter(itemListDataAdapter);

        tvMoreMostVisited = mRootView.findViewById(R.id.btnMoreMostVisited);
        tvMoreMostVisited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpenDrawerItemCallback != null) {
                    mOpenDrawerItemCallback.onOpenMustVisitedDrawerItem();
                }
            }
        });
    }

    /**
     * Inflates, hides and appends the view and shows the spinner as the other sections do, then
     * requests the special-offer products together with a start date string and a finish date
     * string.
     */
    private void loadAmazing() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.list_item_amazing, null, false);
        view.setVisibility(View.GONE);
        boxContainer.addView(view);
        boxAmazing = mRootView.findViewById(R.id.box_amazing);
        mRootView.findViewById(R.id.box_amazing).findViewById(R.id.box_error).setVisibility(View.GONE);
        mRootView.findViewById(R.id.box_amazing).findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        amazingReqTag = RequestHandler.getAmazing(getActivity(), new GetAmazingCallBack() {
            @Override
            public void onGetAmazingSuccessAction(Product[] products, String startDate, String finishDate) {
                mRootView.findViewById(R.id.box_amazing).findViewById(R.id.box_error).setVisibility(View
                        .GONE);
                mRootView.findViewById(R.id.box_amazing).findViewById(R.id.progress_bar).setVisibility(View
                        .GONE);

                if (products != null && products.length > 0) {
                    // The offer window is read only from the first record. Both strings are parsed
                    // with the pattern dd/MM/yyyy HH:mm in an English locale. A parse failure is
                    // printed and leaves that Calendar at the moment it was created.
                    amazingProduct = Amazing.getAmazingFromArray(products, startDate, finishDate);
                    String start = amazingProduct.get(0).getStartDate();
                    String end = amazingProduct.get(0).getFinishDate();
                    Calendar now = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
                    Calendar calstart = Calendar.getInstance();
                    try {
                        calstart.setTime(dateFormat.parse(start));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar calend = Calendar.getInstance();
                    try {
                        calend.setTime(dateFormat.parse(end));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    View boxSpicialofferHeader = mRootView.findViewById(R.id.box_spicialoffer_header);
                    // The countdown runs only while now is strictly after the start, strictly
                    // before the finish, and both strings are non-empty. calstart is created after
                    // now, so a failed start parse makes now.after false and takes the else
                    // branch. Example: a finish 90 minutes ahead gives CounterClass 5,400,000 ms
                    // with a 1000 ms interval, after it has been handed the hour, minute and
                    // second views.
                    if (now.after(calstart) && now.before(calend) && !TextUtils.isEmpty(start) && !TextUtils.isEmpty
                            (end)) {

                        boxAmazing.setVisibility(View.VISIBLE);
                        boxSpicialofferHeader.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.box_timer).setVisibility(View.VISIBLE);
                        CounterClass timer = new CounterClass(calend.getTimeInMillis() - now.getTimeInMillis(), 1000);
                        timer.setH(boxSpicialofferHeader.findViewById(R.id.tv_hour));
                        timer.setM(boxSpicialofferHeader.findViewById(R.id.tv_minute));
                        timer.setS(boxSpicialofferHeader.findViewById(R.id.tv_second));
                        timer.start();
                    } else {
                        // Outside the window the header and list still show, but the timer box is
                        // INVISIBLE, so it keeps its space rather than collapsing as GONE would.
                        boxSpicialofferHeader.setVisibility(View.VISIBLE);
                        boxAmazing.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.box_timer).setVisibility(View.INVISIBLE);
                    }
                    setAmazingAdapter();
                } else {
                    boxAmazing.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetAmazingErrorAction(String error) {
                // Shows the section with its error box. Retry runs loadAmazing again, which
                // appends another section and replaces amazingReqTag.
                boxAmazing.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.box_amazing).findViewById(R.id.progress_bar).setVisibility(View
                        .GONE);
                mRootView.findViewById(R.id.box_amazing).findViewById(R.id.box_error).setVisibility(View
                        .VISIBLE);

                mRootView.findViewById(R.id.box_amazing).findViewById(R.id.btn_try_again)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadAmazing();
                            }
                        });
            }
        });

        // Runs right after the request is issued and fills amazingProduct from the stored Amazing
        // table. The success callback assigns the field again from the response before building
        // the adapter.
        amazingProduct = SugarRecord.listAll(Amazing.class);
    }

    /**
     * Fills six fixed banner slots. Slot k shows bannerList entry k-1 when the list is longer than
     * k-1: Picasso loads the image and a tap opens that banner. Otherwise the slot's box is
     * hidden. Example: four banners fill slots 1 to 4 and hide box_banner5 and box_banner6.
     * Entries after the sixth are not shown.
     */
    private void setBanners() {

        // The images are found inside boxBanners, while the boxes hidden for missing entries are
        // found from the root.
        ImageView banner1 = boxBanners.findViewById(R.id.banner1);
        ImageView banner2 = boxBanners.findViewById(R.id.banner2);
        ImageView banner3 = boxBanners.findViewById(R.id.banner3);
        ImageView banner4 = boxBanners.findViewById(R.id.banner4);
        ImageView banner5 = boxBanners.findViewById(R.id.banner5);
        ImageView banner6 = boxBanners.findViewById(R.id.banner6);

        if (bannerList.size() > 0) {
            banner1.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(bannerList.get(0).getImage()).into(banner1);
            banner1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bannerList.get(0).open(getActivity());
                }
            });
        } else {
            mRootView.findViewById(R.id.box_banner1).setVisibility(View.GONE);
        }
        if (bannerList.size() > 1) {
            banner2.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(bannerList.get(1).getImage()).into(banner2);
            banner2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bannerList.get(1).open(getActivity());
                }
            });
        } else {
            mRootView.findViewById(R.id.box_banner2).setVisibility(View.GONE);
        }
        if (bannerList.size() > 2) {
            banner3.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(bannerList.get(2).getImage()).into(banner3);
            banner3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bannerList.get(2).open(getActivity());
                }
            });
        } else {
            mRootView.findViewById(R.id.box_banner3).setVisibility(View.GONE);
        }
        if (bannerList.size() > 3) {
            banner4.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(bannerList.get(3).getImage()).into(banner4);
            banner4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bannerList.get(3).open(getActivity());
                }
            });
        } else {
            mRootView.findViewById(R.id.box_banner4).setVisibility(View.GONE);
        }
        if (bannerList.size() > 4) {
            banner5.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(bannerList.get(4).getImage()).into(banner5);
            banner5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bannerList.get(4).open(getActivity());
                }
            });
        } else {
            mRootView.findViewById(R.id.box_banner5).setVisibility(View.GONE);
        }
        if (bannerList.size() > 5) {
            banner6.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(bannerList.get(5).getImage()).into(banner6);
            banner6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bannerList.get(5).open(getActivity());
                }
            });
        } else {
            mRootView.findViewById(R.id.box_banner6).setVisibility(View.GONE);
        }

    }

    /**
     * Builds the adapter from amazingProduct as it stands when called. This list has no "more"
     * button.
     */
    private void setAmazingAdapter() {
        recyclerViewAmazing = mRootView.findViewById(R.id.recycler_view_amazing);
        AmazingAdapter itemListDataAdapter = new AmazingAdapter(getActivity(), amazingProduct);
        recyclerViewAmazing.setHasFixedSize(true);
        recyclerViewAmazing.addItemDecoration(
                new HorizntalSpaceItemDecoration(getActivity(), (int) getActivity().getResources().getDimension(R
                        .dimen.dashboard_vertical_space)));
        recyclerViewAmazing.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                .HORIZONTAL, false));
        recyclerViewAmazing.setAdapter(itemListDataAdapter);
    }

    /**
     * Cancels each recorded request tag through AppController. Null tags, which belong to sections
     * that were never loaded, are skipped. Every custom-list tag is cancelled, including those
     * added by retries.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (amazingReqTag != null) {
            AppController.getInstance().cancelPendingRequests(amazingReqTag);
        }
        if (bannersReqTag != null) {
            AppController.getInstance().cancelPendingRequests(bannersReqTag);
        }
        if (bestSellingReqTag != null) {
            AppController.getInstance().cancelPendingRequests(bestSellingReqTag);
        }
        if (mostVisitedReqTag != null) {
            AppController.getInstance().cancelPendingRequests(mostVisitedReqTag);
        }
        if (lastReqTag != null) {
            AppController.getInstance().cancelPendingRequests(lastReqTag);
        }
        if (sliderReqTag != null) {
            AppController.getInstance().cancelPendingRequests(sliderReqTag);
        }
        for (String customListReqTag : customListReqTags) {
            AppController.getInstance().cancelPendingRequests(customListReqTag);
        }
    }

}
