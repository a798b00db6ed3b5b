/*
 * Builds the dashboard's vertical list, with one row for each SectionDataModel in dataList.
 * getItemViewType chooses a row kind by comparing the section's header title to string resources,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills that
 * holder from the same section. The special-offer row and the plain list rows each hold a
 * horizontal RecyclerView driven by a SectionListDataAdapter over the section's items. The
 * special-offer row also runs a CounterClass countdown to the offer's finish time, but only while
 * now falls between the offer's start and finish. The banner row loads up to six images with
 * Picasso, and the plain rows have a "more" button that opens a full list chosen by the title.
 */
package ir.welnetor.woocommerce.DashboardList;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.ActivityBestSellingList;
import ir.welnetor.woocommerce.ActivityLastProductList;
import ir.welnetor.woocommerce.ActivityMustVisitedList;
import ir.welnetor.woocommerce.CounterClass;
import ir.welnetor.woocommerce.HorizntalSpaceItemDecoration;
import ir.welnetor.woocommerce.R;
import ir.welnetor.woocommerce.database_models.Amazing;
import ir.welnetor.woocommerce.database_models.Banner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the dashboard's vertical list. The special-offer section and the banner strip are
 * known by their titles, and every other row is a titled horizontal product list.
 */
public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The row kinds that getItemViewType returns and that both onCreateViewHolder and
     * onBindViewHolder switch on; the values only need to differ from each other.
     */
    private static final int AMAZING_ITEM_TYPE = 0;
    private static final int BANNER_ITEM_TYPE = 1;
    private static final int LIST_ITEM_TYPE = 2;
    /**
     * The caller's list is stored as it is, not copied, so the row count and order follow that
     * list; a null list gives zero rows in getItemCount.
     */
    private ArrayList<SectionDataModel> dataList;
    /**
     * Used for the title string lookups that choose row kinds, the spacing dimension, Picasso, and
     * starting the full-list activities.
     */
    private Context mContext;

    public RecyclerViewDataAdapter(Context context, ArrayList<SectionDataModel> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // The layout and holder class are chosen here, so each kind's holder class must match the
        // instanceof check for that kind in onBindViewHolder.
        if (viewType == BANNER_ITEM_TYPE) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.banners_container, null);
            holder = new ItemBannerHolder(v);
            // A holder marked not recyclable stays out of RecyclerView's recycle pool, so a row's
            // holder is not handed to another row while the flag is set.
            holder.setIsRecyclable(false);
        } else if (viewType == AMAZING_ITEM_TYPE) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_amazing, null);
            holder = new ItemAmazingHolder(v);
            holder.setIsRecyclable(false);

        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, null);
            holder = new ItemRowHolder(v);
            holder.setIsRecyclable(false);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The switch uses the holder's own view type, and each instanceof check makes sure the
        // cast below matches the layout that was inflated.
        switch (viewHolder.getItemViewType()) {
            case AMAZING_ITEM_TYPE:
                if (viewHolder instanceof ItemAmazingHolder) {
                    ItemAmazingHolder amazingHolder = (ItemAmazingHolder) viewHolder;

                    // The nested adapter gets the same list object, so it shows exactly this
                    // section's items.
                    final List singleSectionItems = dataList.get(position).getAllItemsInSection();
                    SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, singleSectionItems);

                    amazingHolder.recycler_view_list.setHasFixedSize(true);

                    // Spacing comes from the dashboard_vertical_space dimension, and the cast to
                    // int drops any fraction of a pixel.
                    HorizntalSpaceItemDecoration itemDecoration = new HorizntalSpaceItemDecoration(mContext, (int) mContext.getResources().getDimension(R.dimen.dashboard_vertical_space));
                    amazingHolder.recycler_view_list.addItemDecoration(itemDecoration);
                    amazingHolder.recycler_view_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

                    amazingHolder.recycler_view_list.setAdapter(itemListDataAdapter);
                    // This row only ever sits at position 0, so the dates are read from the first
                    // item of the section. That item must be an Amazing. A section left empty
                    // outside the offer period has no dates.
                    final String start = singleSectionItems.isEmpty() ? null : ((Amazing) singleSectionItems.get(position)).getStartDate();
                    final String end = singleSectionItems.isEmpty() ? null : ((Amazing) singleSectionItems.get(position)).getFinishDate();

                    // Now is read once and used for both the window test and the countdown length,
                    // so the two always agree.
                    Calendar now = Calendar.getInstance();


                    // The dates must have the form "25/12/2024 18:30". A missing date is not
                    // parsed and a parse failure is only printed; that calendar keeps the time it
                    // was created at.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
                    // When no date is parsed, this calendar keeps its creation time, which comes
                    // after now. The window test then fails and the timer is hidden.
                    Calendar calstart = Calendar.getInstance();
                    try {
                        if (start != null)
                            calstart.setTime(sdf.parse(start));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar calend = Calendar.getInstance();
                    try {
                        if (end != null)
                            calend.setTime(sdf.parse(end));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A rebound row first stops the countdown it started before.
                    if (amazingHolder.counterClass != null)
                        amazingHolder.counterClass.cancel();
                    // Show the countdown only while the offer is running
                    if (now.after(calstart) && now.before(calend)) {
                        // This catches a row where only one date was given: an unset end calendar
                        // can still sit a few milliseconds after now and pass the window test, so
                        // the timer must be hidden by this check instead.
                        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                            amazingHolder.boxTimer.setVisibility(View.VISIBLE);


                            // The duration is the time left until the end in milliseconds, with a
                            // tick every 1000 ms, so the holder keeps this counter and can cancel
                            // it on the next bind.
                            amazingHolder.counterClass = new CounterClass(
                                    calend.getTimeInMillis() - now.getTimeInMillis(), 1000L);
                            // CounterClass gets the hour, minute and second text views found
                            // inside boxTimer, and all three are set before start is called.
                            amazingHolder.counterClass.setH(amazingHolder.boxTimer
                                    .findViewById(R.id.tv_hour));
                            amazingHolder.counterClass.setM(amazingHolder.boxTimer
                                    .findViewById(R.id.tv_minute));
                            amazingHolder.counterClass.setS(amazingHolder.boxTimer
                                    .findViewById(R.id.tv_second));
                            amazingHolder.counterClass.start();
                        } else {
                            // INVISIBLE keeps the timer's space in the layout, so the row does not
                            // change height when the countdown is missing.
                            amazingHolder.boxTimer.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        amazingHolder.boxTimer.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case BANNER_ITEM_TYPE:

                if (viewHolder instanceof ItemBannerHolder) {
                    ItemBannerHolder bannerHolder = (ItemBannerHolder) viewHolder;
                    // Each of the six slots is filled only when the list is long enough. Items
                    // past the sixth are never shown, and an empty list fills no slot.
                    final List<Banner> singleSectionItems = dataList.get(position).getAllItemsInSection();
                    if (singleSectionItems.size() > 0) {
                        bannerHolder.banner1.setVisibility(View.VISIBLE);
                        // Picasso loads the image in the background and sets it into the view once
                        // it has arrived.
                        Picasso.with(mContext).load(singleSectionItems.get(0).getImage()).into(bannerHolder.banner1);
                        // The listener holds the final list and a fixed index, so a click opens
                        // the same banner whose image is shown.
                        bannerHolder.banner1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                singleSectionItems.get(0).open(mContext);
                            }
                        });
                    }
                    if (singleSectionItems.size() > 1) {

                        bannerHolder.banner2.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(singleSectionItems.get(1).getImage()).into(bannerHolder.banner2);
                        bannerHolder.banner2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                singleSectionItems.get(1).open(mContext);
                            }
                        });
                    }
                    if (singleSectionItems.size() > 2) {


                        bannerHolder.banner3.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(singleSectionItems.get(2).getImage()).into(bannerHolder.banner3);
                        bannerHolder.banner3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                singleSectionItems.get(2).open(mContext);
                            }
                        });
                    }
                    if (singleSectionItems.size() > 3) {

                        bannerHolder.banner4.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(singleSectionItems.get(3).getImage()).into(bannerHolder.banner4);
                        bannerHolder.banner4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                singleSectionItems.get(3).open(mContext);
                            }
                        });
                    }
                    if (singleSectionItems.size() > 4) {
                        bannerHolder.banner5.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(singleSectionItems.get(4).getImage()).into(bannerHolder.banner5);
                        bannerHolder.banner5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                singleSectionItems.get(4).open(mContext);

                            }
                        });
                    }
                    if (singleSectionItems.size() > 5) {
                        bannerHolder.banner6.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(singleSectionItems.get(5).getImage()).into(bannerHolder.banner6);
                        bannerHolder.banner6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                singleSectionItems.get(5).open(mContext);

                            }
                        });
                    }
                }
                break;
            default:
                // Every other section lands here as a titled horizontal list.
                if (viewHolder instanceof ItemRowHolder) {
                    final ItemRowHolder itemRowHolder = (ItemRowHolder) viewHolder;

                    // The plain row shows the section's items in its own horizontal list, under
                    // the section's title.
                    final List singleSectionItems = dataList.get(position).getAllItemsInSection();
                    itemRowHolder.itemTitle.setText(dataList.get(position).getHeaderTitle());

                    SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, singleSectionItems);

                    itemRowHolder.recycler_view_list.setHasFixedSize(true);

                    HorizntalSpaceItemDecoration itemDecoration = new HorizntalSpaceItemDecoration(mContext, (int) mContext.getResources().getDimension(R.dimen.dashboard_vertical_space));
                    itemRowHolder.recycler_view_list.addItemDecoration(itemDecoration);
                    itemRowHolder.recycler_view_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

                    itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);
                    // The click handler reads the title again through position, which it captured
                    // when the row was bound. A title that matches none of the three strings makes
                    // the button do nothing.
                    itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The three checks are separate ifs and do not end early, but a title
                            // can equal only one string at a time. A title can only start two
                            // activities if two of these resources hold the same text.
                            if (dataList.get(position).getHeaderTitle().equals(mContext.getString(R.string.drawer_item_best_selling))) {
                                mContext.startActivity(new Intent(mContext, ActivityBestSellingList.class));
                            }
                            if (dataList.get(position).getHeaderTitle().equals(mContext.getString(R.string.drawer_item_most_visited))) {
                                mContext.startActivity(new Intent(mContext, ActivityMustVisitedList.class));
                            }
                            if (dataList.get(position).getHeaderTitle().equals(mContext.getString(R.string.drawer_item_last))) {
                                mContext.startActivity(new Intent(mContext, ActivityLastProductList.class));
                            }
                        }
                    });

                }
                break;
        }


    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the section's title, since DashboardListFragment leaves out the sections
        // of empty tables.
        String title = dataList.get(position).getHeaderTitle();
        // For example, a title equal to the banners string gives BANNER_ITEM_TYPE, and a title
        // that matches neither string, such as the best-selling one, gives LIST_ITEM_TYPE.
        return title.equals(mContext.getString(R.string.drawer_item_most_amazing)) ? AMAZING_ITEM_TYPE
                : title.equals(mContext.getString(R.string.banners)) ? BANNER_ITEM_TYPE : LIST_ITEM_TYPE;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as an empty list rather than causing an error.
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * Holds the special-offer row. counterClass lives here so that a rebind can cancel the
     * countdown that the row's earlier bind started.
     */
    public class ItemAmazingHolder extends RecyclerView.ViewHolder {
        View boxTimer;
        ImageView special_image;
        RecyclerView recycler_view_list;
        public CounterClass counterClass;

        public ItemAmazingHolder(View view) {
            super(view);
            this.boxTimer = view.findViewById(R.id.box_timer);
            this.special_image = view.findViewById(R.id.spicialoffer);
            this.recycler_view_list = view.findViewById(R.id.recycler_view_list);
            this.recycler_view_list.setHasFixedSize(true);
            // Nested scrolling is turned off, so this inner horizontal list does not take part in
            // nested scrolling with the outer vertical list.
            this.recycler_view_list.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Six fixed image slots, filled in index order by onBindViewHolder.
     */
    public class ItemBannerHolder extends RecyclerView.ViewHolder {
        ImageView banner1;
        ImageView banner2;
        ImageView banner3;
        ImageView banner4;
        ImageView banner5;
        ImageView banner6;


        public ItemBannerHolder(View view) {
            super(view);
            this.banner1 = view.findViewById(R.id.banner1);
            this.banner2 = view.findViewById(R.id.banner2);
            this.banner3 = view.findViewById(R.id.banner3);
            this.banner4 = view.findViewById(R.id.banner4);
            this.banner5 = view.findViewById(R.id.banner5);
            this.banner6 = view.findViewById(R.id.banner6);

        }
    }

    /**
     * Holds a plain titled row, with its horizontal list and the "more" button that opens the
     * matching full list.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;

        protected RecyclerView recycler_view_list;
        protected View btnMore;
        protected TextView tvMore;

        public ItemRowHolder(View view) {
            super(view);

            this.itemTitle = view.findViewById(R.id.itemTitle);

            this.recycler_view_list = view.findViewById(R.id.recycler_view_list);
            this.btnMore = view.findViewById(R.id.btnMore);
            this.tvMore = view.findViewById(R.id.tv_more);
            this.recycler_view_list.setHasFixedSize(true);
            this.recycler_view_list.setNestedScrollingEnabled(false);
        }

    }
}
