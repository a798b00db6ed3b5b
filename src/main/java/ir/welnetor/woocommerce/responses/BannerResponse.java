package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Banner;

/**
 * Gson reads a "banners" array and an int "position".
 */
public class BannerResponse extends Response {

    @SerializedName("banners")
    Banner[] banners;

    /**
     * When the key is absent, position stays 0.
     */
    @SerializedName("position")
    int position;

    /**
     * getSliders/setSliders and getBanners/setBanners are two names for the same banners field, so
     * either pair reads or replaces the same array.
     */
    public Banner[] getSliders() {
        return banners;
    }

    public void setSliders(Banner[] sliders) {
        this.banners = sliders;
    }

    public Banner[] getBanners() {
        return banners;
    }

    public void setBanners(Banner[] banners) {
        this.banners = banners;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
