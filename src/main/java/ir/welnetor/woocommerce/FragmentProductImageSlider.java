/*
 * Shows a product's images in a slider. newInstance stores the product in the argument bundle
 * under "product"; onCreateView reads it back, and refresh adds one slide per image entry that has
 * an image, loaded from its src and center-cropped.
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

import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.database_models.ProductImage;

import java.util.List;

public class FragmentProductImageSlider extends Fragment {

    String TAG = getClass().getSimpleName();
    private SliderLayout mSlider;
    Product mProduct = null;
    View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Relies on the arguments set by newInstance; the cast expects a Product stored under
        // "product".
        mProduct = (Product) getArguments().getSerializable("product");
        mRootView = inflater.inflate(R.layout.image_slider, container, false);
        mSlider = mRootView.findViewById(R.id.slider);
        refresh();
        return mRootView;
    }

    private void refresh() {
        List<ProductImage> productImages = mProduct.getProductImages();
        // A product with no images leaves the slider empty.
        if(productImages==null || productImages.size()==0)
            return;
        for (int i = 0; i < productImages.size(); i++) {
            // Entries without an image object are skipped, so there can be fewer slides than
            // entries.
            if(productImages.get(i).getImage()!=null) {
                DefaultSliderView sliderView = new DefaultSliderView(getActivity());
                sliderView.image(productImages.get(i).getImage().getSrc());
                sliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                // Slides are clickable only when the host activity implements the slider click
                // listener; it then receives the clicks.
                if (getActivity() instanceof BaseSliderView.OnSliderClickListener)
                    sliderView.setOnSliderClickListener((BaseSliderView.OnSliderClickListener) getActivity());
                mSlider.addSlider(sliderView);
            }
        }
    }
    public static FragmentProductImageSlider newInstance(Product product) {
        FragmentProductImageSlider fragment = new FragmentProductImageSlider();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product",product);
        fragment.setArguments(bundle);
        return fragment;
    }
}
