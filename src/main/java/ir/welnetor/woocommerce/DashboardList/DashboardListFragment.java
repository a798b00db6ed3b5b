/*
 * Builds the dashboard screen: when the view is created, it reads stored records through Sugar ORM
 * into an ordered list of titled sections, then shows them in a vertical RecyclerView through
 * RecyclerViewDataAdapter. createSections must run before the adapter is built, because the
 * adapter is given the same sections list that createSections fills. Sections are added in a fixed
 * order: the timed offer section, then banners, best selling, most visited and the latest
 * products. Each is added only when its table has records, and the offer section also needs both
 * dates on its first record.
 */
package ir.welnetor.woocommerce.DashboardList;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orm.SugarRecord;
import com.orm.query.Select;

import ir.welnetor.woocommerce.R;
import ir.welnetor.woocommerce.VerticalSpaceItemDecoration;
import ir.welnetor.woocommerce.database_models.Amazing;
import ir.welnetor.woocommerce.database_models.Banner;
import ir.welnetor.woocommerce.database_models.BestSelling;
import ir.welnetor.woocommerce.database_models.MostVisited;
import ir.welnetor.woocommerce.database_models.Product;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DashboardListFragment extends Fragment {

    /**
     * Filled by createSections and handed to the adapter; it is recreated on each onCreateView so
     * a rebuilt view does not repeat sections.
     */
    ArrayList<SectionDataModel> sections;
    View mRootView;
    Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.recyclerview, container, false);

        // The hosting activity serves as context for the adapter and the layout manager.
        mContext = getActivity();
        sections = new ArrayList<SectionDataModel>();
        createSections();

        RecyclerView recyclerView = mRootView. findViewById(R.id.recycler_view);
        // The list's own size does not depend on its content, so content changes need no full
        // relayout of the RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // getDimension returns pixels as a float, which the cast truncates, e.g. 12.75 becomes 12.
        recyclerView. addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.dashboard_horizontal_space)));
        RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(mContext , sections);
        recyclerView. setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView. setAdapter(adapter);

        return mRootView;

    }

    /**
     * this method fill data
     */
    public void createSections() {

        // The ten newest products are taken as the ten highest ids, newest first; the limit is
        // given as the string "10".
        List<Product> lastProduct = Select.from(Product.class).orderBy("id DESC").limit(String.valueOf(10)).list();
        // listAll loads every row of the table, with no ordering or limit.
        List<Amazing> amazingProduct = SugarRecord.listAll(Amazing.class);
        List<Banner> bannerList = SugarRecord.listAll(Banner.class);
        List<BestSelling> bestSelling = SugarRecord.listAll(BestSelling.class);
        List<MostVisited> mustVisited = SugarRecord.listAll(MostVisited.class);
        if (lastProduct== null)
            Log.e("~!@lastProduct", "is null");
        if (lastProduct.size()==0)
            Log.e("~!@lastProduct", "is empty");
        if (amazingProduct== null)
            Log.e("~!@amazingProduct", "is null");
        if (amazingProduct.size()==0)
            Log.e("~!@amazingProduct", "is empty");
        if (bannerList== null)
            Log.e("~!@bannerList", "is null");
        if (bannerList.size()==0)
            Log.e("~!@bannerList", "is empty");
        if (bestSelling== null)
            Log.e("~!@bestSelling", "is null");
        if (bestSelling.size()==0)
            Log.e("~!@bestSelling", "is empty");
        if (mustVisited== null)
            Log.e("~!@mustVisited", "is null");
        if (mustVisited.size()==0)
            Log.e("~!@mustVisited", "is empty");

        // Only the first Amazing record's start and finish dates decide the offer window for the
        // whole section; an empty table or a missing date leaves the section out.
        if ( amazingProduct!= null && amazingProduct.size() > 0 && (amazingProduct.get( 0 ).getFinishDate()!= null && amazingProduct.get( 0 ).getStartDate()!= null) ) {
            Calendar now = Calendar.getInstance();

            // Dates are read as day/month/year with a 24-hour time, and the English locale keeps
            // parsing independent of the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm" ,
                    Locale.ENGLISH);
            // Created after now, so if the start fails to parse it holds a time not before now,
            // the strict after test below fails and the section is left empty.
            Calendar calstart = Calendar.getInstance();
            try {

                calstart.setTime(sdf.parse(amazingProduct.get( 0 ).getStartDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calend = Calendar.getInstance();
            try {
                calend.setTime(sdf.parse(amazingProduct.get( 0 ).getFinishDate()));
            } catch (ParseException e) {
                e.printStackTrace();
                // An unreadable end counts as ended, whatever the clock says.
                calend.setTime(now.getTime());
            }

            // the amazing section is filled only while the offer period is running
            if (now.after ( calstart ) && now.before ( calend )){
                sections.add(new SectionDataModel(getString(R.string.drawer_item_most_amazing ), amazingProduct));
            }else{
                // Outside the window the section keeps its title but gets an empty list.
                sections.add(new SectionDataModel(getString(R.string.drawer_item_most_amazing ), new ArrayList<Amazing>()));
            }
        }
        if ( bannerList!= null && bannerList.size() > 0 ) {
            sections.add(new SectionDataModel(getString(R.string.banners), bannerList));
        }
        if ( bestSelling!= null && bestSelling.size() > 0 ) {
            sections.add(new SectionDataModel(getString(R.string.drawer_item_best_selling), bestSelling));
        }
        if ( mustVisited!= null && mustVisited.size() > 0 ) {
            sections.add(new SectionDataModel(getString(R.string.drawer_item_most_visited), mustVisited));
        }
        if ( lastProduct!= null && lastProduct.size() > 0 ) {
            sections.add(new SectionDataModel(getString(R.string.drawer_item_last), lastProduct));
        }

    }

}
