/*
 * Describes the home-screen layout: the slot number that each built-in section (featured, banners,
 * best selling, most visited, last) and each of up to eight custom lists occupies, plus a primary
 * color string. The object is stored as JSON under "app_pref_theme", and getPreferences always
 * returns an instance, falling back to one with a fixed default color. A list-building caller asks
 * getRes for a slot's layout resource and, when the slot holds a custom list,
 * getCustomListPositionInfo for its CustomListPosition. The position getters treat 0 as unset and
 * substitute the default slot.
 */
package ir.welnetor.woocommerce.models;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.R;
import ir.welnetor.woocommerce.RequestHandler;
import ir.welnetor.woocommerce.my_views.MySharedPreferences;

public class ThemeInfo {

    /**
     * Default slot numbers, used both as field initializers and as the fallback when a stored
     * position is 0. They are public and not final, so assigning one anywhere changes the fallback
     * for every instance.
     */
    public  static int AMAZING_DEFAULT_POSITION = 1;

    public  static int BANNER_DEFAULT_POSITION = 2;
    public  static int BESL_DEFAULT_POSITION = 3;
    public  static int MOST_DEFAULT_POSITION = 4;
    public  static int LAST_DEFAULT_POSITION = 5;
    public  static int CUSTOM_LIST_1_POSITION = 6;
    public  static int CUSTOM_LIST_2_POSITION = 7;
    public  static int CUSTOM_LIST_3_POSITION = 8;
    public  static int CUSTOM_LIST_4_POSITION = 9;
    public  static int CUSTOM_LIST_5_POSITION = 10;
    public  static int CUSTOM_LIST_6_POSITION = 11;
    public  static int CUSTOM_LIST_7_POSITION = 12;
    public  static int CUSTOM_LIST_8_POSITION = 13;

    /**
     * Only primaryColor is taken here; the five section positions start at their defaults and the
     * custom lists start as null.
     */
    public ThemeInfo(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    @SerializedName("featured_position")
    int amazing_position = AMAZING_DEFAULT_POSITION ;

    @SerializedName("banner_position")
    int banners_position = BANNER_DEFAULT_POSITION ;

    @SerializedName("best_selling_position")
    int best_selling_position = BESL_DEFAULT_POSITION;

    @SerializedName("most_visited_position")
    int most_visited_position = MOST_DEFAULT_POSITION ;

    @SerializedName("last_position")
    int last_product_position = LAST_DEFAULT_POSITION ;

    @SerializedName("primary_color")
    String primaryColor;

    /**
     * ThemeInfo has no no-arg constructor, so Gson allocates it without running field
     * initializers. A stored JSON that lacks "featured_position" therefore leaves amazing_position
     * at 0, and this getter reports 1 instead; the other four position getters follow the same
     * rule.
     */
    public int getAmazing_position() {
        return amazing_position == 0 ? AMAZING_DEFAULT_POSITION : amazing_position;
    }

    public void setAmazing_position(int amazing_position) {
        this.amazing_position = amazing_position;
    }

    public int getBanners_position() {
        return banners_position == 0 ? BANNER_DEFAULT_POSITION : banners_position ;
    }

    public void setBanners_position(int banners_position) {
        this.banners_position = banners_position;
    }

    public int getBest_selling_position() {
        return best_selling_position == 0 ? BESL_DEFAULT_POSITION : best_selling_position ;
    }

    public void setBest_selling_position(int best_selling_position) {
        this.best_selling_position = best_selling_position;
    }

    public int getMost_visited_position() {
        return most_visited_position == 0 ? MOST_DEFAULT_POSITION : most_visited_position ;
    }

    public void setMost_visited_position(int most_visited_position) {
        this.most_visited_position = most_visited_position;
    }

    public int getLast_product_position() {
        return last_product_position == 0 ? LAST_DEFAULT_POSITION : last_product_position;
    }

    public void setLast_product_position(int last_product_position) {
        this.last_product_position = last_product_position;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException on text it cannot parse.
     */
    public int getPrimaryColorInt() {
        return Color.parseColor(getPrimaryColor()) ;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    /**
     * Decodes with RequestHandler.getGson(), while setPreferences encodes with a plain Gson. This
     * method never returns null: an absent key, an empty string or the JSON literal null all yield
     * a new ThemeInfo with the fixed color and default positions.
     */
    public static ThemeInfo getPreferences(Context context){
        String inStr = new MySharedPreferences(context).getStrFromPreferences("app_pref_theme");
        ThemeInfo themeInfo = null;
        if(inStr != null && inStr.length() != 0)
            themeInfo = RequestHandler.getGson().fromJson(inStr, ThemeInfo.class);
        return themeInfo == null ?  new ThemeInfo("#E43F3F") : themeInfo  ;
    }

    /**
     * A null argument returns false and writes nothing; otherwise the JSON overwrites the previous
     * theme and true is returned.
     */
    public static boolean setPreferences(Context context, ThemeInfo themeInfo){
        if(themeInfo == null)
            return false;
        new MySharedPreferences(context).saveStrToPreferences("app_pref_theme", new Gson().toJson(themeInfo));
        return true;
    }


    /**
     * The JSON keys are zero-based ("custom_list_0" to "custom_list_7") while the fields and
     * getters are numbered 1 to 8. Each field is null when its key is absent.
     */
    @SerializedName("custom_list_0")
    CustomListPosition custom_list_1;
    @SerializedName("custom_list_1")
    CustomListPosition custom_list_2;
    @SerializedName("custom_list_2")
    CustomListPosition custom_list_3;
    @SerializedName("custom_list_3")
    CustomListPosition custom_list_4;
    @SerializedName("custom_list_4")
    CustomListPosition custom_list_5;
    @SerializedName("custom_list_5")
    CustomListPosition custom_list_6;
    @SerializedName("custom_list_6") CustomListPosition custom_list_7;
    @SerializedName("custom_list_7") CustomListPosition custom_list_8;

    public CustomListPosition getCustom_list_1() {
        return custom_list_1;
    }

    public void setCustom_list_1(CustomListPosition custom_list_1) {
        this.custom_list_1 = custom_list_1;
    }

    public CustomListPosition getCustom_list_2() {
        return custom_list_2;
    }

    public void setCustom_list_2(CustomListPosition custom_list_2) {
        this.custom_list_2 = custom_list_2;
    }

    public CustomListPosition getCustom_list_3() {
        return custom_list_3;
    }

    public void setCustom_list_3(CustomListPosition custom_list_3) {
        this.custom_list_3 = custom_list_3;
    }

    public CustomListPosition getCustom_list_4() {
        return custom_list_4;
    }

    public void setCustom_list_4(CustomListPosition custom_list_4) {
        this.custom_list_4 = custom_list_4;
    }

    public CustomListPosition getCustom_list_5() {
        return custom_list_5;
    }

    public void setCustom_list_5(CustomListPosition custom_list_5) {
        this.custom_list_5 = custom_list_5;
    }

    public CustomListPosition getCustom_list_6() {
        return custom_list_6;
    }

    public void setCustom_list_6(CustomListPosition custom_list_6) {
        this.custom_list_6 = custom_list_6;
    }

    public CustomListPosition getCustom_list_7() {
        return custom_list_7;
    }

    public void setCustom_list_7(CustomListPosition custom_list_7) {
        this.custom_list_7 = custom_list_7;
    }

    public CustomListPosition getCustom_list_8() {
        return custom_list_8;
    }

    public void setCustom_list_8(CustomListPosition custom_list_8) {
        this.custom_list_8 = custom_list_8;
    }

    /**
     * Built-in sections are checked in the order featured, best selling, last, most visited,
     * banners, so if two share a slot the earlier one wins. A slot that matches any non-null
     * custom list returns R.layout.custom_list, and any other slot returns -1, which callers must
     * handle. With defaults, position 3 gives R.layout.best_selling, and position 6 gives
     * R.layout.custom_list only if some custom list reports 6.
     */
    public int getRes(int position){
        int id = R.layout.custom_list ;
        if(getAmazing_position() == position)
            id = R.layout.list_item_amazing ;
        else if(getBest_selling_position() == position )
            id = R.layout.best_selling ;
        else if(getLast_product_position() == position )
            id = R.layout.last ;
        else if(getMost_visited_position() == position)
            id = R.layout.most_visited ;
        else if(getBanners_position() == position)
            id = R.layout.banners_container ;
        else  if((getCustom_list_1() != null && getCustom_list_1().getPosition() == position )
                ||(getCustom_list_2() != null && getCustom_list_2().getPosition() == position )
                ||(getCustom_list_3() != null && getCustom_list_3().getPosition() == position )
                ||(getCustom_list_4() != null && getCustom_list_4().getPosition() == position )
                ||(getCustom_list_5() != null && getCustom_list_5().getPosition() == position )
                ||(getCustom_list_6() != null && getCustom_list_6().getPosition() == position )
                ||(getCustom_list_7() != null && getCustom_list_7().getPosition() == position )
                ||(getCustom_list_8() != null && getCustom_list_8().getPosition() == position )
                )
            return id ;
        else
            id = -1 ;
        return id ;
    }

    /**
     * Checks custom lists 1 to 8 in order and returns the first whose position equals pos, or null
     * if none does. Built-in slots are not consulted, so a slot held by a built-in section can
     * still return a custom list here even though getRes reports the built-in layout.
     */
    public CustomListPosition getCustomListPositionInfo(int pos){
        if(getCustom_list_1() != null && getCustom_list_1().getPosition() == pos )
            return getCustom_list_1() ;
        if(getCustom_list_2() != null && getCustom_list_2().getPosition() == pos )
            return getCustom_list_2() ;
        if(getCustom_list_3() != null && getCustom_list_3().getPosition() == pos )
            return getCustom_list_3() ;
        if(getCustom_list_4() != null && getCustom_list_4().getPosition() == pos )
            return getCustom_list_4() ;
        if(getCustom_list_5() != null && getCustom_list_5().getPosition() == pos )
            return getCustom_list_5() ;
        if(getCustom_list_6() != null && getCustom_list_6().getPosition() == pos )
            return getCustom_list_6() ;
        if(getCustom_list_7() != null && getCustom_list_7().getPosition() == pos )
            return getCustom_list_7() ;
        if(getCustom_list_8() != null && getCustom_list_8().getPosition() == pos )
            return getCustom_list_8() ;
        return null ;
    }



}
