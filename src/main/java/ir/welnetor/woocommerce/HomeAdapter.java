/*
 * Pages a ready-made list of image views in a ViewPager: each page is the view itself, added to
 * the pager when shown and removed when dropped.
 */
package ir.welnetor.woocommerce;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages the product's images on the product screen.
 */
public class HomeAdapter extends PagerAdapter {

    /**
     * Replaced whole by setData, which then refreshes the pager.
     */
    private ArrayList<ImageView> data = new ArrayList<>();

    public HomeAdapter() {
    }

    public void setData(ArrayList<ImageView> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = data.get(position);
        // A view can have only one parent; destroyItem removes it before the same view is added
        // again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
