/*
 * Holds six configurable menu slots, each a type, a name and a value, and persists the whole set
 * as one JSON string under the "app_pref_menus" preference key. getPreferences and setPreferences
 * convert between that string and this object with Gson. getCustomMenuList flattens the six slots
 * into a list, and CustomMenu.open starts the browser, web view or screen its type names. The list
 * is built only from data stored earlier by setPreferences.
 */
package ir.welnetor.woocommerce.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.ActivityShow;
import ir.welnetor.woocommerce.ActivitySubCategories;
import ir.welnetor.woocommerce.WebViewActivity;
import ir.welnetor.woocommerce.my_views.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class CustomMenusInfo {

    /**
     * Each slot stays null when its key is missing from the JSON.
     */
    @SerializedName("custom_menu_1")
    CustomMenu customMenu1;

    @SerializedName("custom_menu_2")
    CustomMenu customMenu2;

    @SerializedName("custom_menu_3")
    CustomMenu customMenu3;

    @SerializedName("custom_menu_4")
    CustomMenu customMenu4;

    @SerializedName("custom_menu_5")
    CustomMenu customMenu5;

    @SerializedName("custom_menu_6")
    CustomMenu customMenu6;


    public CustomMenu getCustomMenu1() {
        return customMenu1;
    }

    public void setCustomMenu1(CustomMenu customMenu1) {
        this.customMenu1 = customMenu1;
    }

    public CustomMenu getCustomMenu2() {
        return customMenu2;
    }

    public void setCustomMenu2(CustomMenu customMenu2) {
        this.customMenu2 = customMenu2;
    }

    public CustomMenu getCustomMenu3() {
        return customMenu3;
    }

    public void setCustomMenu3(CustomMenu customMenu3) {
        this.customMenu3 = customMenu3;
    }

    public CustomMenu getCustomMenu4() {
        return customMenu4;
    }

    public void setCustomMenu4(CustomMenu customMenu4) {
        this.customMenu4 = customMenu4;
    }

    public CustomMenu getCustomMenu5() {
        return customMenu5;
    }

    public void setCustomMenu5(CustomMenu customMenu5) {
        this.customMenu5 = customMenu5;
    }

    public CustomMenu getCustomMenu6() {
        return customMenu6;
    }

    public void setCustomMenu6(CustomMenu customMenu6) {
        this.customMenu6 = customMenu6;
    }


    /**
     * A non-static inner class, so creating one in code needs an enclosing CustomMenusInfo
     * instance.
     */
    public class CustomMenu {

        public CustomMenu(String type, String name, String value) {
            this.type = type;
            this.name = name;
            this.value = value;
        }

        @SerializedName("type")
        public String type;

        @SerializedName("name")
        public String name;

        @SerializedName("value")
        public String value;

        /**
         * Opens the URL with an implicit ACTION_VIEW intent. A failed start, such as no app
         * handling the URI, is caught and shown as a long toast. The result is true whether or not
         * the start worked.
         */
        public boolean goToWebSite(Context context, String url) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                context.startActivity(browserIntent);
            } catch (Exception e) {
                Toast.makeText(context, "آدرس معتبر نیست.", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        /**
         * Starts WebViewActivity with the value in the "url" extra. Unlike goToWebSite, nothing is
         * caught here, so a failed start propagates.
         */
        public boolean goToWebView(Context context, String url) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
            return true;
        }

        /**
         * Does nothing when value is null or empty. Otherwise type is compared with each name in
         * turn, so a null type throws NullPointerException and an unknown type does nothing.
         * Category and product parse value as a long id: "12" opens id 12, while "abc" throws
         * NumberFormatException. Post and page both open value in the web view.
         */
        public void open(Context context) {
            if (!TextUtils.isEmpty(value)) {
                if (type.equals("link"))
                    goToWebSite(context, value);
                if (type.equals("category"))
                    ActivitySubCategories.start(context, Long.parseLong(value), null);
                if (type.equals("product"))
                    ActivityShow.startNewInstance(context, Long.parseLong(value));
                if (type.equals("post"))
                    goToWebView(context, value);
                if (type.equals("page"))
                    goToWebView(context, value);
            }
        }
    }


    /**
     * Returns null when the key holds nothing or an empty string, so callers must check before
     * using the result.
     */
    public static CustomMenusInfo getPreferences(Context context) {
        CustomMenusInfo customMenusInfo = null;
        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        String menusJson = mySharedPreferences.getStrFromPreferences("app_pref_menus");
        if (menusJson != null && menusJson.length() != 0) {
            Gson gson = new Gson();
            customMenusInfo = gson.fromJson(menusJson, CustomMenusInfo.class);
        }
        return customMenusInfo;
    }

    /**
     * Returns an empty list when nothing is stored. Otherwise it holds six entries in slot order,
     * and a slot missing from the JSON appears as null.
     */
    public static List<CustomMenu> getCustomMenuList(Context context) {

        CustomMenusInfo customMenusInfo = getPreferences(context);
        List<CustomMenu> customMenus = new ArrayList<>();

        if (customMenusInfo != null) {
            customMenus.add(customMenusInfo.getCustomMenu1());
            customMenus.add(customMenusInfo.getCustomMenu2());
            customMenus.add(customMenusInfo.getCustomMenu3());
            customMenus.add(customMenusInfo.getCustomMenu4());
            customMenus.add(customMenusInfo.getCustomMenu5());
            customMenus.add(customMenusInfo.getCustomMenu6());
        }

        return customMenus;
    }

    /**
     * A null argument returns false and leaves the stored JSON unchanged; otherwise the whole set
     * replaces any earlier value.
     */
    public static boolean setPreferences(Context context, CustomMenusInfo customMenusInfo) {
        if (customMenusInfo == null)
            return false;
        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        Gson gson = new Gson();
        String menusJson = gson.toJson(customMenusInfo);
        mySharedPreferences.saveStrToPreferences("app_pref_menus", menusJson);
        return true;
    }
}
