/*
 * Fills an image slider from the Slider records stored in the local SugarRecord database when the
 * view is created. Each slide shows one record's image, and a tap calls that record's open method
 * with the activity.
 */
package ir.welnetor.woocommerce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.orm.SugarRecord;

import ir.welnetor.woocommerce.database_models.Slider;

import java.util.List;

public class FragmentImageSlider extends Fragment {
    private SliderLayout mSlider;
    View mRootView;
    List<Slider> mSliders;
    String TAG = getClass().getSimpleName();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView=inflater.inflate(R.layout.image_slider,container,false);
        mSlider=mRootView.findViewById(R.id.slider);
        refresh();
        return mRootView;
    }

    private void refresh(){
        // Reads every stored Slider row; when there are none, the method returns and the slider
        // stays empty.
        mSliders=SugarRecord.listAll(Slider.class);
        if(mSliders==null || mSliders.size()==0)
            return;
        for(int i=0;i<mSliders.size();i++) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());
            sliderView.image(mSliders.get(i).getImage());
            sliderView.setScaleType(BaseSliderView.ScaleType.Fit);
            // Copied into a final local so the anonymous listener can capture this slide's index.
            final int finalI = i;
            sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    mSliders.get(finalI).open(getActivity());
                }
            });
            // Adds one slide per record, in the order listAll returned them.
            mSlider.addSlider(sliderView);
        }
    }

}
