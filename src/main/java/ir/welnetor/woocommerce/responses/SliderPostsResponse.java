package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Slider;

/**
 * Gson reads the "slides" array into Slider objects, with a getter and setter.
 */
public class SliderPostsResponse extends Response {

    @SerializedName("slides")
    Slider[] sliders;

    public Slider[] getSliders() {
        return sliders;
    }

    public void setSliders(Slider[] sliders) {
        this.sliders = sliders;
    }
}
