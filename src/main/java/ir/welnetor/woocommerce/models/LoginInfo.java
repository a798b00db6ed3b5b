/*
 * Holds the signed-in user together with remember-me, user type and login time, and stores it all
 * as one JSON string under the "APP_PREF_LOGIN_INFO" preference key. The static helpers read that
 * string back, clear it on logout, and check whether a user is logged in and whether the stored
 * profile has every required field. Each check reads the preference again, so it reflects the
 * latest setPreferences or logout call.
 */
package ir.welnetor.woocommerce.models;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.UserType;
import ir.welnetor.woocommerce.my_views.MySharedPreferences;

public class LoginInfo {

    public LoginInfo(User user, @NonNull boolean mRememberMe, @NonNull UserType mUserType, @NonNull long mLoginDateInMilli) {
        this.user = user;
        this.mRememberMe = mRememberMe;
        this.mUserType = mUserType;
        this.mLoginDateInMilli = mLoginDateInMilli;
    }

    @SerializedName("user")
    @Nullable
    User user;

    @SerializedName("remember_me")
    @NonNull
    boolean mRememberMe;

    @SerializedName("user_type")
    @NonNull
    UserType mUserType;

    @SerializedName("login_date")
    @NonNull
    long mLoginDateInMilli;

    /**
     * Leaves remember-me false, user type null and login time 0.
     */
    public LoginInfo(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean ismRememberMe() {
        return mRememberMe;
    }

    public void setmRememberMe(boolean mRememberMe) {
        this.mRememberMe = mRememberMe;
    }

    public UserType getmUserType() {
        return mUserType;
    }

    public void setmUserType(UserType mUserType) {
        this.mUserType = mUserType;
    }

    public long getmLoginDateInMilli() {
        return mLoginDateInMilli;
    }

    public void setmLoginDateInMilli(long mLoginDateInMilli) {
        this.mLoginDateInMilli = mLoginDateInMilli;
    }

    /**
     * Returns null when the key is missing or empty, which is also the state after logout.
     */
    public static LoginInfo getPreferences(Context context) {
        LoginInfo loginInfo = null;
        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        String json = mySharedPreferences.getStrFromPreferences("APP_PREF_LOGIN_INFO");

        if (json != null && json.length() != 0) {
            Gson gson = new Gson();
            loginInfo = gson.fromJson(json, LoginInfo.class);
        }

        return loginInfo;
    }

    public static boolean setPreferences(Context context, LoginInfo loginInfo) {
        Log.e("~@~@~@sfdsf", "dfgdfgsd");
        if (loginInfo == null)
            return false;
        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(loginInfo);
        mySharedPreferences.saveStrToPreferences("APP_PREF_LOGIN_INFO", json);
        return true;
    }

    /**
     * Writes an empty string instead of removing the key; getPreferences treats that as no stored
     * login.
     */
    public static void logout(Context context) {
        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        mySharedPreferences.saveStrToPreferences("APP_PREF_LOGIN_INFO", "");
    }

    /**
     * True only when a stored user has a non-null username; a user object without a username
     * counts as logged out.
     */
    public static boolean isLogeddIn(Context context) {
        LoginInfo loginInfo = getPreferences(context);
        if (loginInfo == null || loginInfo.getUser() == null || loginInfo.getUser().getUsername() == null)
            return false;
        return true;
    }

    /**
     * False when no login is stored or any of the ten name and billing fields is null. The single
     * | evaluates every getter, and only null fails, so an empty string counts as filled. Example:
     * a user with every field set except a null billing_address_2 returns false.
     */
    public static boolean registerationBeCompleted(Context context) {
        LoginInfo loginInfo = getPreferences(context);
        if (loginInfo == null || loginInfo.getUser() == null)
            return false;
        User user = loginInfo.getUser();
        if (user.getFirst_name() == null
                | user.getLast_name() == null
                | user.getBilling_state() == null
                | user.getBilling_city() == null
                | user.getBilling_country() == null
                | user.getBilling_address_1() == null
                | user.getBilling_address_2() == null
                | user.getBilling_postcode() == null
                | user.getBilling_phone() == null
                | user.getBilling_email() == null)
            return false;
        return true;

    }
}
