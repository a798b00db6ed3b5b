/*
 * Wraps each server action of the shop app in a static method that builds a query fragment such as
 * "product&id=42", pairs it with a parameter map and an anonymous response handler in a
 * CustomRequest, and hands that to the AppController queue. A JSON reply is turned back into text
 * and parsed by the Gson from getGson, whose IntegerTypeAdapter tolerates odd integer values, then
 * split on statusIsOk into the caller's success or error callback. Each request method returns the
 * fragment it queued, the same string given to addToRequestQueue. Strings such as search text,
 * emails and coupon codes pass through utf8url before concatenation.
 */
package ir.welnetor.woocommerce;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import ir.welnetor.woocommerce.callback.CheckoutCallBack;
import ir.welnetor.woocommerce.callback.CopmRegisterCallBack;
import ir.welnetor.woocommerce.callback.CountryCallBack;
import ir.welnetor.woocommerce.callback.GetAmazingCallBack;
import ir.welnetor.woocommerce.callback.GetAppPreferencesCallBack;
import ir.welnetor.woocommerce.callback.GetAttrInfoCallBack;
import ir.welnetor.woocommerce.callback.GetBannerCallBack;
import ir.welnetor.woocommerce.callback.GetBestSellingCallBack;
import ir.welnetor.woocommerce.callback.GetCategoryCallBack;
import ir.welnetor.woocommerce.callback.GetCommentsCallBack;
import ir.welnetor.woocommerce.callback.GetCustomListCallBack;
import ir.welnetor.woocommerce.callback.GetMostVisitedCallBack;
import ir.welnetor.woocommerce.callback.GetNonceCallBack;
import ir.welnetor.woocommerce.callback.GetPaymentGetwayCallBack;
import ir.welnetor.woocommerce.callback.GetPostCallBack;
import ir.welnetor.woocommerce.callback.GetPostsCallBack;
import ir.welnetor.woocommerce.callback.GetProductCallBack;
import ir.welnetor.woocommerce.callback.GetProductsCallBack;
import ir.welnetor.woocommerce.callback.GetShippingMethodCallBack;
import ir.welnetor.woocommerce.callback.GetShoppingCardCountCallback;
import ir.welnetor.woocommerce.callback.GetShoppingCardListCallBack;
import ir.welnetor.woocommerce.callback.GetShoppingHistoryListCallBack;
import ir.welnetor.woocommerce.callback.GetSliderCallBack;
import ir.welnetor.woocommerce.callback.LoginCallBack;
import ir.welnetor.woocommerce.callback.RegisterCallBack;
import ir.welnetor.woocommerce.callback.SeenProductCallBack;
import ir.welnetor.woocommerce.callback.SimpleCallbsck;
import ir.welnetor.woocommerce.callback.StateCallBack;
import ir.welnetor.woocommerce.callback.SubmitCommentCallBack;
import ir.welnetor.woocommerce.database_models.Comment;
import ir.welnetor.woocommerce.database_models.ShoppingCartItem;
import ir.welnetor.woocommerce.database_models.ShoppingHistory;
import ir.welnetor.woocommerce.models.Country;
import ir.welnetor.woocommerce.models.PaymentGetway;
import ir.welnetor.woocommerce.models.ShippingMethod;
import ir.welnetor.woocommerce.models.State;
import ir.welnetor.woocommerce.models.User;
import ir.welnetor.woocommerce.responses.AppPreferencesResponse;
import ir.welnetor.woocommerce.responses.AttrInfoResponse;
import ir.welnetor.woocommerce.responses.BannerResponse;
import ir.welnetor.woocommerce.responses.BestSellingResponse;
import ir.welnetor.woocommerce.responses.CategoriesResponse;
import ir.welnetor.woocommerce.responses.CheckOutResponse;
import ir.welnetor.woocommerce.responses.CommentsResponse;
import ir.welnetor.woocommerce.responses.CustomListResponse;
import ir.welnetor.woocommerce.responses.GetCartCountResponse;
import ir.welnetor.woocommerce.responses.GetNonceResponse;
import ir.welnetor.woocommerce.responses.GetUserMetaResponse;
import ir.welnetor.woocommerce.responses.LoginResponse;
import ir.welnetor.woocommerce.responses.MostVisitedResponse;
import ir.welnetor.woocommerce.responses.PaymentGetwayResponse;
import ir.welnetor.woocommerce.responses.PostResponse;
import ir.welnetor.woocommerce.responses.PostsResponse;
import ir.welnetor.woocommerce.responses.ProductResponse;
import ir.welnetor.woocommerce.responses.ProductsResponse;
import ir.welnetor.woocommerce.responses.Response;
import ir.welnetor.woocommerce.responses.SeenProductResponse;
import ir.welnetor.woocommerce.responses.ShippingMethodResponse;
import ir.welnetor.woocommerce.responses.ShoppingCartListResponse;
import ir.welnetor.woocommerce.responses.ShoppingHistoryListResponse;
import ir.welnetor.woocommerce.responses.SliderPostsResponse;
import ir.welnetor.woocommerce.responses.SubmitCommentResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, and all its members are static, so request methods can be called from anywhere
 * with a Context. Calls are independent of each other, except that login, Register, SubmitComment
 * and copmRegister take a nonce argument that the caller must already hold, for example from one
 * of the nonce methods below.
 */
public class RequestHandler {


    /**
     * Fetches the app-wide settings from the "info" fragment with an empty parameter map. On an ok
     * status the callback gets only getPreferencesInfo, not the whole response object; otherwise
     * it gets the message the server put in the response.
     */
    public static String getAppPreferences(Context context, final GetAppPreferencesCallBack callBack) {

        String url = "info";
        Map<String, String> params = new HashMap<>();

        // Request.Method.GET with an empty params map: everything the server needs is already in
        // the fragment, a pattern nearly every method here repeats.
        CustomRequest appPreferencesRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                // The JSONObject is converted back to a string so Gson can map it onto the typed
                // response class; a body whose fields don't fit that class will make fromJson
                // throw here, before any callback runs.
                AppPreferencesResponse appPreferencesResponse = getGson().fromJson(response.toString(), AppPreferencesResponse.class);
                if (appPreferencesResponse.statusIsOk())
                    callBack.onResponseAction(appPreferencesResponse.getPreferencesInfo());
                else
                    callBack.onErrorAction(appPreferencesResponse.getMessage());

            }

            // Called for failures reported by the request layer rather than by the server's status
            // field, so the caller sees both kinds through the same onErrorAction.
            @Override
            public void onErrorAction(VolleyError error) {
                // The base ResponseAction handling runs before the caller's callback, so whatever
                // it does with the error has already happened when the callback fires.
                super.onErrorAction(error);
                // Uses the error's toString text when an error object exists; only a null error
                // falls back to the localized R.string.error text, which needs a usable context at
                // callback time.
                callBack.onErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });
        // The fragment doubles as the second argument here and as the return value, so a caller
        // that keeps the returned string holds exactly what the queue was given.
        AppController.getInstance().addToRequestQueue(appPreferencesRequest, url);
        return url;

    }

    /**
     * Passing -1 as id means no parent filter and sends plain "category"; any other id is
     * appended, so id 5 gives "category&parent=5". Zero is not treated specially and is sent as
     * "&parent=0".
     */
    public static String getCategories(Context context, long id, final GetCategoryCallBack callBack) {

        String url = "category";
        if (id != -1) {
            url += "&parent=" + id;
        }
        Map<String, String> params = new HashMap<>();

        CustomRequest getCategoryRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                CategoriesResponse categoriesResponse = getGson().fromJson(response.toString(), CategoriesResponse.class);
                // Only the list from getCategories reaches the success callback; the rest of the
                // response object is dropped.
                if (categoriesResponse.statusIsOk())
                    callBack.onGetCategoriesSuccessAction(categoriesResponse.getCategories());
                else
                    callBack.onGetCategoriesErrorAction(categoriesResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetCategoriesErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });
        AppController.getInstance().addToRequestQueue(getCategoryRequest, url);
        return url;

    }


    /**
     * Lists one page of products in the chosen order. The sort contributes its numeric value, so
     * page 2 with CHEAPEST gives "products&paged=2&sort=4". The success callback also receives
     * getCat_title, which this overload passes on just like the category overload does.
     */
    public static String getProducts(Context context, int page, final SortItem sort, final GetProductsCallBack callBack) {
        String url = "products&paged=" + page + "&sort=" + sort.value;
        Map<String, String> params = new HashMap<>();

        CustomRequest getProductsRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                ProductsResponse productsResponse = getGson().fromJson(response.toString(), ProductsResponse.class);
                // All three getProducts overloads share this handling, so a change to how products
                // are delivered has to be made in each of them.
                if (productsResponse.statusIsOk())
                    callBack.onGetProductsSuccessAction(productsResponse.getProducts(), productsResponse.getCat_title());
                else
                    callBack.onGetProductsErrorAction(productsResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetProductsErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getProductsRequest, url);
        return url;
    }


    /**
     * Same listing restricted to one category: page 1, category 12 and NEWEST give
     * "products&paged=1&cat=12&sort=1". Because categoryID is a long, a call with an integer id
     * resolves to this overload rather than the String search one.
     */
    public static String getProducts(Context context, int page, final SortItem sort, final long categoryID, final GetProductsCallBack callBack) {
        String url = "products&paged=" + page + "&cat=" + categoryID + "&sort=" + sort.value;
        Map<String, String> params = new HashMap<>();

        CustomRequest getProductsRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                ProductsResponse productsResponse = getGson().fromJson(response.toString(), ProductsResponse.class);
                if (productsResponse.statusIsOk())
                    callBack.onGetProductsSuccessAction(productsResponse.getProducts(), productsResponse.getCat_title());
                else
                    callBack.onGetProductsErrorAction(productsResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetProductsErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getProductsRequest, url);
        return url;
    }


    /**
     * Search variant: the text is form-encoded, so "red shoes" with MOST_EXPENSIVE on page 1
     * becomes "products&paged=1&s=red+shoes&sort=3". Overload choice depends only on the static
     * type of the fourth argument, long versus String.
     */
    public static String getProducts(Context context, int page, final SortItem sort, final String text, final GetProductsCallBack callBack) {
        String url = "products&paged=" + page + "&s=" + utf8url(text) + "&sort=" + sort.value;
        Map<String, String> params = new HashMap<>();

        CustomRequest getProductsRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                ProductsResponse productsResponse = getGson().fromJson(response.toString(), ProductsResponse.class);
                if (productsResponse.statusIsOk())
                    callBack.onGetProductsSuccessAction(productsResponse.getProducts(), productsResponse.getCat_title());
                else
                    callBack.onGetProductsErrorAction(productsResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetProductsErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getProductsRequest, url);
        return url;
    }


    /**
     * Loads the home slider from "slider". Only getSliders is forwarded on success, while the
     * banner, best-selling and most-visited requests below forward their whole response objects.
     */
    public static String getSlider(Context context, final GetSliderCallBack callBack) {
        String url = "slider";
        Map<String, String> params = new HashMap<>();

        CustomRequest getSlidersRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                SliderPostsResponse slidersResponse = getGson().fromJson(response.toString(), SliderPostsResponse.class);
                if (slidersResponse.statusIsOk())
                    callBack.onGetSlidersSuccessAction(slidersResponse.getSliders());
                else
                    callBack.onGetSlidersErrorAction(slidersResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetSlidersErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getSlidersRequest, url);
        return url;
    }


    /**
     * Loads banners from "banner" and hands the full BannerResponse to the callback, so the caller
     * reads whatever fields it needs from it.
     */
    public static String getBanners(Context context, final GetBannerCallBack callBack) {
        String url = "banner";
        Map<String, String> params = new HashMap<>();

        CustomRequest getBannersRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                BannerResponse bannerResponse = getGson().fromJson(response.toString(), BannerResponse.class);
                if (bannerResponse.statusIsOk())
                    callBack.onGetBannersSuccessAction(bannerResponse);
                else
                    callBack.onGetBannersErrorAction(bannerResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetBannersErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getBannersRequest, url);
        return url;
    }


    /**
     * Loads best sellers from the "selling" fragment; the callback receives the whole
     * BestSellingResponse on an ok status.
     */
    public static String getBestSelling(Context context, final GetBestSellingCallBack callBack) {
        String url = "selling";
        Map<String, String> params = new HashMap<>();

        CustomRequest bestSellingRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                BestSellingResponse bestSellingResponse = getGson().fromJson(response.toString(), BestSellingResponse.class);
                if (bestSellingResponse.statusIsOk())
                    callBack.onGetBestSellingSuccessAction(bestSellingResponse);
                else
                    callBack.onGetBestSellingErrorAction(bestSellingResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetBestSellingErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(bestSellingRequest, url);
        return url;
    }


    /**
     * Loads featured products from "featured" but reuses ProductsResponse, forwarding the product
     * list together with getStartDate and getFinishDate, so that class must carry the date fields
     * as well as the list.
     */
    public static String getAmazing(Context context, final GetAmazingCallBack callBack) {
        String url = "featured";
        Map<String, String> params = new HashMap<>();

        CustomRequest amazingRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                ProductsResponse productsResponse = getGson().fromJson(response.toString(), ProductsResponse.class);
                if (productsResponse.statusIsOk())
                    callBack.onGetAmazingSuccessAction(productsResponse.getProducts(), productsResponse.getStartDate(), productsResponse.getFinishDate());
                else
                    callBack.onGetAmazingErrorAction(productsResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetAmazingErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(amazingRequest, url);
        return url;
    }


    /**
     * Loads the most viewed products from "most_viewed"; like banners, the whole response object
     * is forwarded on success.
     */
    public static String getMostVisited(Context context, final GetMostVisitedCallBack callBack) {
        String url = "most_viewed";
        Map<String, String> params = new HashMap<>();

        CustomRequest mostVisitedRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                MostVisitedResponse mostVisitedResponse = getGson().fromJson(response.toString(), MostVisitedResponse.class);
                if (mostVisitedResponse.statusIsOk())
                    callBack.onGetMostVisitedSuccessAction(mostVisitedResponse);
                else
                    callBack.onGetMostVisitedErrorAction(mostVisitedResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetMostVisitedErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(mostVisitedRequest, url);
        return url;
    }


    /**
     * Requests "products&cat=" with no paged or sort values, for example id 9 gives
     * "products&cat=9", and parses the reply as CustomListResponse instead of ProductsResponse.
     * The id here is an int, unlike the long ids used elsewhere.
     */
    public static String getCustomList(Context context, int id, final GetCustomListCallBack callBack) {
        String url = "products&cat=" + id;
        Map<String, String> params = new HashMap<>();

        CustomRequest customListRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                CustomListResponse customListResponse = getGson().fromJson(response.toString(), CustomListResponse.class);
                if (customListResponse.statusIsOk())
                    callBack.onGetCustomListSuccessAction(customListResponse);
                else
                    callBack.onGetCustomListErrorAction(customListResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetCustomListErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(customListRequest, url);
        return url;
    }


    /**
     * Fetches one product by id, for example 42 gives "product&id=42"; the success callback
     * receives only getProduct.
     */
    public static String getProduct(Context context, long productId, final GetProductCallBack callBack) {

        String url = "product&id=" + productId;
        Map<String, String> params = new HashMap<>();

        CustomRequest getProductRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {
                ProductResponse productResponse = getGson().fromJson(response.toString(), ProductResponse.class);
                if (productResponse.statusIsOk())
                    callBack.onGetProductSuccessAction(productResponse.getProduct());
                else
                    callBack.onGetProductErrorAction(productResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetProductErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getProductRequest, url);
        return url;

    }


    /**
     * Asks the server about one product variation: each attribute pair is form-encoded and
     * appended, so id 7 with {pa_color=red} becomes "check_att&id=7&pa_color=red". Unlike most
     * handlers, this one catches parse failures itself and reports them through the error
     * callback.
     */
    public static String getAttrInfo(Context context, long productId, Map<String, String> attrs, final GetAttrInfoCallBack callBack) {

        String url = "check_att&id=" + productId;
        // These Log.e calls write the URL and every attribute pair to the error log level on each
        // call.
        Log.e("url befor for", url);
        // Pairs are appended in the HashMap's iteration order, which is not the insertion order,
        // so the fragment's parameter order can vary; an empty map leaves just "check_att&id=…".
        for (String key : attrs.keySet()) {
            Log.e("key is: " + key, "attrs.get(key) is: " + attrs.get(key));
            url += "&" + utf8url(key) + "=" + utf8url(attrs.get(key));
        }
        Log.e("url after for", url);
        Map<String, String> params = new HashMap<>();
        CustomRequest attrInfoRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {
                Log.e("urlCheckAttrs", response.toString());
                // Starts as null so a body that Gson cannot parse, caught and ignored just below,
                // still falls through to the error branch.
                AttrInfoResponse attrInfoResponse=null;
                try {
                    attrInfoResponse = getGson().fromJson(response.toString(), AttrInfoResponse.class);
                }catch (Exception ex){

                }
                // Two cases reach the error callback: a parse failure leaves the response null and
                // sends R.string.error, while a parsed response with a bad status sends its own
                // message.
                if (attrInfoResponse!=null && attrInfoResponse.statusIsOk())
                    callBack.onGetAttrInfoSuccessAction(attrInfoResponse.getAttributeDetail());
                else
                    callBack.onGetAttrInfoErrorAction(attrInfoResponse != null ? attrInfoResponse.getMessage() : context.getString(R.string.error));

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetAttrInfoErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(attrInfoRequest, url);
        return url;

    }


    /**
     * Gets a nonce for the action "login"; login takes a nonce argument and sends it as its nonce
     * query value. All five nonce methods share GetNonceCallBack and differ only in the action
     * string.
     */
    public static String getLoginNonce(Context context, final GetNonceCallBack callBack) {

        String url = "nonce&action=login";
        Map<String, String> params = new HashMap<>();

        CustomRequest nonceRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                // On success only the nonce string is passed on, so the caller must keep it until
                // the follow-up call.
                GetNonceResponse nonceResponse = getGson().fromJson(response.toString(), GetNonceResponse.class);
                if (nonceResponse.statusIsOk())
                    callBack.onGetNonceSuccessAction(nonceResponse.getNonce());
                else
                    callBack.onGetNonceErrorAction(nonceResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetNonceErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(nonceRequest, url);
        return url;

    }


    /**
     * Gets a nonce for action "register"; Register takes a nonce argument and sends it ahead of
     * the email and username.
     */
    public static String getRegisterNonce(Context context, final GetNonceCallBack callBack) {

        String url = "nonce&action=register";
        Map<String, String> params = new HashMap<>();

        CustomRequest nonceRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                GetNonceResponse nonceResponse = getGson().fromJson(response.toString(), GetNonceResponse.class);
                if (nonceResponse.statusIsOk())
                    callBack.onGetNonceSuccessAction(nonceResponse.getNonce());
                else
                    callBack.onGetNonceErrorAction(nonceResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetNonceErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(nonceRequest, url);
        return url;

    }


    /**
     * Gets a nonce for action "update_meta", the same word that starts the fragment built by
     * copmRegister, which takes a nonce argument.
     */
    public static String getUpdateUserNonce(Context context, final GetNonceCallBack callBack) {

        String url = "nonce&action=update_meta";
        Map<String, String> params = new HashMap<>();

        CustomRequest nonceRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                GetNonceResponse nonceResponse = getGson().fromJson(response.toString(), GetNonceResponse.class);
                if (nonceResponse.statusIsOk())
                    callBack.onGetNonceSuccessAction(nonceResponse.getNonce());
                else
                    callBack.onGetNonceErrorAction(nonceResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetNonceErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(nonceRequest, url);
        return url;

    }


    /**
     * Gets a nonce for action "comment_new"; SubmitComment sends its nonce argument as the last
     * query value.
     */
    public static String getCommentsNonce(Context context, final GetNonceCallBack callBack) {

        String url = "nonce&action=comment_new";
        Map<String, String> params = new HashMap<>();

        CustomRequest nonceRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                GetNonceResponse nonceResponse = getGson().fromJson(response.toString(), GetNonceResponse.class);
                if (nonceResponse.statusIsOk())
                    callBack.onGetNonceSuccessAction(nonceResponse.getNonce());
                else
                    callBack.onGetNonceErrorAction(nonceResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetNonceErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(nonceRequest, url);
        return url;

    }


    /**
     * Gets a nonce for action "get_meta", the name of the fragment getUserMeta sends, though
     * getUserMeta itself takes no nonce argument.
     */
    public static String getUserMetaNonce(Context context, final GetNonceCallBack callBack) {

        String url = "nonce&action=get_meta";
        Map<String, String> params = new HashMap<>();

        CustomRequest nonceRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                GetNonceResponse nonceResponse = getGson().fromJson(response.toString(), GetNonceResponse.class);
                if (nonceResponse.statusIsOk())
                    callBack.onGetNonceSuccessAction(nonceResponse.getNonce());
                else
                    callBack.onGetNonceErrorAction(nonceResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetNonceErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(nonceRequest, url);
        return url;

    }


    /**
     * Loads the signed-in user's profile from "get_meta". It reuses RegisterCallBack, so a
     * successful profile load arrives through onRegisterSuccessAction with the User parsed by
     * GetUserMetaResponse, and callers cannot tell it from a registration by the callback alone.
     */
    public static String getUserMeta(Context context, final RegisterCallBack callBack) {

        String url = "get_meta";
        Map<String, String> params = new HashMap<>();

        CustomRequest userMetaRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                GetUserMetaResponse metaResponse = getGson().fromJson(response.toString(), GetUserMetaResponse.class);
                if (metaResponse.statusIsOk())
                    callBack.onRegisterSuccessAction(metaResponse.getUser());
                else
                    callBack.onRegisterErrorAction(metaResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onRegisterErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(userMetaRequest, url);
        return url;

    }


    /**
     * Signs in with the username taken from email and the given nonce, both form-encoded into the
     * fragment.
     */
    public static String login(Context context, String nonce, final String email, final String password, final LoginCallBack callBack) {

        // The password goes in the POST body, so it stays out of the URL, server logs and the request tag.
        String url = "applogin&username=" + utf8url(email) + "&nonce=" + utf8url(nonce);
        Map<String, String> params = new HashMap<>();
        params.put("password", password);

        // One of the two POST requests in this class, alongside Register; the other methods send
        // everything through GET fragments.
        CustomRequest loginRequest = new CustomRequest(context, Request.Method.POST, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                LoginResponse loginResponse = getGson().fromJson(response.toString(), LoginResponse.class);
                // On success a fresh User is built with only the email and username read from the
                // response; every other User field stays at its default, so callers needing
                // billing data must load it separately.
                if (loginResponse.statusIsOk()) {
                    User user = new User();
                    user.setEmail(loginResponse.getEmail());
                    user.setUsername(loginResponse.getUsername());
                    callBack.onLoginSuccessAction(user);
                } else
                    callBack.onLoginErrorAction(loginResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onLoginErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(loginRequest, url);
        return url;

    }


    /**
     * Loads the country list from "billing_country". Unlike the other handlers, the reply has no
     * status envelope: every top-level key is a country code mapped to a display name, so
     * {"IR":"Iran","DE":"Germany"} yields two Country objects built as (key, value).
     */
    public static String getCountry(Context context, final CountryCallBack callBack) {

        String url = "billing_country";
        Map<String, String> params = new HashMap<>();

        CustomRequest getCountryRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                // The error branch here is only for a null response; an empty object {} takes the
                // success path and delivers an empty list.
                if (response != null && response.toString().length() != 0) {
                    // List order follows the JSONObject's key iteration, so callers that need
                    // sorted names must sort the list themselves.
                    Iterator<?> iterator = response.keys();
                    List<Country> countries = new ArrayList<>();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = null;
                        try {
                            // A key whose value cannot be read leaves value null and is skipped
                            // with a stack trace, so one bad entry does not drop the whole list.
                            value = response.getString(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (value != null) {
                            Country country = new Country(key, value);
                            countries.add(country);
                        }
                    }
                    callBack.onGetCountryListSuccessAction(countries);
                } else {
                    // A fixed Persian message is used here instead of a string resource, so it
                    // does not follow the app's locale.
                    callBack.onGetCountryListErrorAction("خطا در دریافت لیست کشور ها.");
                }

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetCountryListErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getCountryRequest, url);
        return url;

    }

    /**
     * Loads the states of one country from "billing_state"; the country code is form-encoded, for
     * example "IR" gives "billing_state&country=IR". Parsing mirrors getCountry: each key and
     * value pair becomes a State, and keys that cannot be read are skipped.
     */
    public static String getState(Context context, String country, final StateCallBack callBack) {

        String url = "billing_state&country=" + utf8url(country);
        Map<String, String> params = new HashMap<>();

        CustomRequest stateRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                if (response != null && response.toString().length() != 0) {
                    Iterator<?> iterator = response.keys();
                    List<State> states = new ArrayList<>();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = null;
                        try {
                            value = response.getString(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (value != null) {
                            State state = new State(key, value);
                            states.add(state);
                        }
                    }
                    callBack.onGetStateListSuccessAction(states);
                } else {
                    // Reuses the same fixed Persian text as the country list error.
                    callBack.onGetStateListErrorAction("خطا در دریافت لیست کشور ها.");
                }

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetStateListErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(stateRequest, url);
        return url;

    }


    /**
     * Creates an account; nonce, email and username are form-encoded into the fragment and the
     * password rides in params of this POST request. The reply is parsed as LoginResponse, since
     * only its status and message are read here.
     */
    public static String Register(Context context, String nonce, final String email, final String username, final String password, final RegisterCallBack callBack) {

        String url = "appregister&nonce=" + utf8url(nonce) + "&email=" + utf8url(email) + "&username=" + utf8url(username);
        Map<String, String> params = new HashMap<>();
        params.put("password", password);

        CustomRequest registerRequest = new CustomRequest(context, Request.Method.POST, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                LoginResponse loginResponse = getGson().fromJson(response.toString(), LoginResponse.class);
                // On success the User is built from the arguments passed in, not from the
                // response, so it holds exactly the email and username the caller sent and nothing
                // else.
                if (loginResponse.statusIsOk()) {
                    User user = new User();
                    user.setEmail(email);
                    user.setUsername(username);
                    callBack.onRegisterSuccessAction(user);
                } else {
                    callBack.onRegisterErrorAction(loginResponse.getMessage());
                }

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onRegisterErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(registerRequest, url);
        return url;

    }


    /**
     * Loads one page of blog posts, for example page 3 gives "blog&paged=3"; only getPosts reaches
     * the success callback.
     */
    public static String getPosts(Context context, int page, final GetPostsCallBack callBack) {
        String url = "blog&paged=" + page;
        Map<String, String> params = new HashMap<>();

        CustomRequest getPostsRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                PostsResponse postsResponse = getGson().fromJson(response.toString(), PostsResponse.class);
                if (postsResponse.statusIsOk()) {
                    callBack.onGetPostsSuccessAction(postsResponse.getPosts());
                } else
                    callBack.onGetPostsErrorAction(postsResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetPostsErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getPostsRequest, url);
        return url;

    }


    /**
     * Loads a single blog post by id, for example "single_blog&id=15"; the value passed on is
     * PostResponse's getPosts.
     */
    public static String getPost(Context context, long id, final GetPostCallBack callBack) {
        String url = "single_blog&id=" + id;
        Map<String, String> params = new HashMap<>();

        CustomRequest getPostRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                PostResponse postResponse = getGson().fromJson(response.toString(), PostResponse.class);
                if (postResponse.statusIsOk()) {
                    callBack.onGetPostSuccessAction(postResponse.getPosts());
                } else
                    callBack.onGetPostErrorAction(postResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetPostErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getPostRequest, url);
        return url;

    }

    /**
     * Loads one page of a product's comments: product 42, page 2 gives "comments&id=42&paged=2".
     * Only the comment list is forwarded on success.
     */
    public static String getComments(Context context, long productId, int page, final GetCommentsCallBack callBack) {

        String url = "comments&id=" + productId + "&paged=" + page;
        Map<String, String> params = new HashMap<>();

        CustomRequest getCommentsRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                CommentsResponse commentsResponse = getGson().fromJson(response.toString(), CommentsResponse.class);
                if (commentsResponse.statusIsOk())
                    callBack.onGetCommentsSuccessAction(commentsResponse.getComments());
                else
                    callBack.onGetCommentsErrorAction(commentsResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetCommentsErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getCommentsRequest, url);
        return url;


    }


    /**
     * Loads the available shipping methods from "shipping_method"; a ShippingMethod chosen from
     * this list is later passed to CheckOut, which sends its getId.
     */
    public static String getShippingMethod(Context context, final GetShippingMethodCallBack callBack) {
        String url = "shipping_method";

        Map<String, String> params = new HashMap<>();

        CustomRequest getShippingMethodRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                ShippingMethodResponse shippingMethodResponse = getGson().fromJson(response.toString(), ShippingMethodResponse.class);
                if (shippingMethodResponse.statusIsOk())
                    callBack.onGetShippingMethodSuccessAction(shippingMethodResponse.getShippingMethods());
                else
                    callBack.onGetShippingMethodErrorAction(shippingMethodResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetShippingMethodErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(getShippingMethodRequest, url);
        return url;

    }


    /**
     * Loads the payment gateways from "payment_gateways"; CheckOut takes one of them and sends its
     * getId as the "p" value.
     */
    public static String getPaymentGatway(Context context, final GetPaymentGetwayCallBack callBack) {

        String url = "payment_gateways";
        Map<String, String> params = new HashMap<>();

        CustomRequest paymentGatewayRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                PaymentGetwayResponse paymentGatewayResponse = getGson().fromJson(response.toString(), PaymentGetwayResponse.class);
                if (paymentGatewayResponse.statusIsOk())
                    callBack.onGetPaymentGetwaySuccessAction(paymentGatewayResponse.getPaymentGetways());
                else
                    callBack.onGetPaymentGetwayErrorAction(paymentGatewayResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetPaymentGetwayErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(paymentGatewayRequest, url);
        return url;

    }

    /**
     * Loads the cart from "get_cart". An ok status alone is not enough for success: the items
     * array must also be present and non-empty.
     */
    public static String getShoppingCart(Context context, final GetShoppingCardListCallBack callBack) {
        String url = "get_cart";

        Map<String, String> params = new HashMap<>();

        CustomRequest shoppingCartRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                ShoppingCartListResponse cartListResponse = getGson().fromJson(response.toString(), ShoppingCartListResponse.class);
                // Logs the status at debug level before it is checked; the two "~~" logs below
                // mark which branch was taken.
                Log.d("~!!status", cartListResponse.getStatus());
                if (cartListResponse.statusIsOk()) {
                    Log.d("~~", "1");
                    // An ok reply with a null or zero-length items array is turned into an error
                    // carrying a fixed Persian message, so callers show an empty cart through
                    // their error path, not with an empty list.
                    if (cartListResponse != null && cartListResponse.getShoppingCartItems() != null && cartListResponse.getShoppingCartItems().length > 0) {
                        Log.d("~~", "2");
                        callBack.onGetShoppingCardListSuccessAction(cartListResponse);
                    } else {
                        callBack.onGetShoppingCardListErrorAction("سبد خرید خالی است.");
                    }
                } else {
                    callBack.onGetShoppingCardListErrorAction(cartListResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetShoppingCardListErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }
        });

        AppController.getInstance().addToRequestQueue(shoppingCartRequest, url);
        return url;
    }


    /**
     * Adds a product to the server-side cart: product 42 with qty 3 gives
     * "add_cart&id=42&number=3". The qty is sent as given, with no range check on this side.
     */
    public static String addToCard(Context context, long productID, int qty, final SimpleCallbsck callBack) {

        String url = "add_cart&id=" + productID + "&number=" + qty;

        Map<String, String> params = new HashMap<>();


        CustomRequest cartRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                // The base Response class is enough here because only the status and message are
                // read; SimpleCallbsck's success takes no arguments.
                Response simpleResponse = getGson().fromJson(response.toString(), Response.class);
                if (simpleResponse.statusIsOk()) {
                    callBack.onResponseAction();
                } else {
                    callBack.onErrorAction(simpleResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(cartRequest, url);
        return url;
    }


    /**
     * Removes one cart line by the key the server gave the item, read through getKey and appended
     * to "remove_cart&key=", so the item must come from a cart reply to have a usable key.
     */
    public static String removeFromCard(Context context, ShoppingCartItem shoppingCartItem, final SimpleCallbsck callBack) {

        String url = "remove_cart&key=" + shoppingCartItem.getKey();

        Map<String, String> params = new HashMap<>();


        CustomRequest cartRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                Response simpleResponse = getGson().fromJson(response.toString(), Response.class);
                if (simpleResponse.statusIsOk()) {
                    callBack.onResponseAction();
                } else {
                    callBack.onErrorAction(simpleResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(cartRequest, url);
        return url;
    }


    /**
     * Changes the quantity of an existing cart line by its key: key "abc" and qty 2 give
     * "update_cart&key=abc&number=2".
     */
    public static String editonCard(Context context, ShoppingCartItem shoppingCartItem, int qty, final SimpleCallbsck callBack) {

        String url = "update_cart&key=" + shoppingCartItem.getKey() + "&number=" + qty;

        Map<String, String> params = new HashMap<>();


        CustomRequest cartRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                Response simpleResponse = getGson().fromJson(response.toString(), Response.class);
                if (simpleResponse.statusIsOk()) {
                    callBack.onResponseAction();
                } else {
                    callBack.onErrorAction(simpleResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(cartRequest, url);
        return url;

    }

    /**
     * Applies a coupon code, form-encoded into the "cod" value, so "SALE 10" is sent as
     * "add_coupon&cod=SALE+10". The server's message explains a rejected code through
     * onErrorAction.
     */
    public static String addCoupon(Context context, String coupun, final SimpleCallbsck callBack) {

        String url = "add_coupon&cod=" + utf8url(coupun);

        Map<String, String> params = new HashMap<>();


        CustomRequest couponRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                Response simpleResponse = getGson().fromJson(response.toString(), Response.class);
                if (simpleResponse.statusIsOk()) {
                    callBack.onResponseAction();
                } else {
                    callBack.onErrorAction(simpleResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(couponRequest, url);
        return url;
    }

    /**
     * Removes a coupon with the same "cod" encoding as addCoupon, so the code string should match
     * the one that was applied.
     */
    public static String removeCoupon(Context context, String coupun, final SimpleCallbsck callBack) {

        String url = "remove_coupon&cod=" + utf8url(coupun);

        Map<String, String> params = new HashMap<>();


        CustomRequest couponRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                Response simpleResponse = getGson().fromJson(response.toString(), Response.class);
                if (simpleResponse.statusIsOk()) {
                    callBack.onResponseAction();
                } else {
                    callBack.onErrorAction(simpleResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });

        AppController.getInstance().addToRequestQueue(couponRequest, url);
        return url;
    }


    /**
     * Loads the user's past orders from "history_order"; the ShoppingHistory entries it returns
     * feed CheckOutHistory, which reads getId from one of them.
     */
    public static String getShoppingHistory(Context context, final GetShoppingHistoryListCallBack callBack) {
        String url = "history_order";

        Map<String, String> params = new HashMap<>();

        CustomRequest shoppingHistoryRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                ShoppingHistoryListResponse historyResponse = getGson().fromJson(response.toString(), ShoppingHistoryListResponse.class);
                if (historyResponse.statusIsOk()) {
                    callBack.onGetShoppingHistoryListSuccessAction(historyResponse.getShoppingHistories());
                } else {
                    callBack.onGetShoppingHistoryListErrorAction(historyResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onGetShoppingHistoryListErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }
        });

        AppController.getInstance().addToRequestQueue(shoppingHistoryRequest, url);
        return url;
    }


    /**
     * Posts a product review as a GET fragment: author, email, content and nonce are form-encoded
     * while id and rating are appended as they are, so product 42 with rating 5 gives a fragment
     * beginning "comment&id=42" and carrying "&rating=5".
     */
    public static String SubmitComment(Context context, final String nonce, long productId, final Comment comment, final SubmitCommentCallBack callBack) {
        String url = "comment&id=" + productId + "&author=" + utf8url(comment.getAuthor()) + "&email=" + utf8url(comment.getEmail()) + "&content=" + utf8url(comment.getContent()) + "&rating=" + comment.getRate() + "&nonce=" + utf8url(nonce);

        Map<String, String> params = new HashMap<>();


        CustomRequest commentRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                SubmitCommentResponse submitCommentResponse = getGson().fromJson(response.toString(), SubmitCommentResponse.class);
                // Success carries no data; the caller has to reload comments with getComments to
                // show the new one.
                if (submitCommentResponse.statusIsOk())
                    callBack.onSubmitCommentSuccessAction();
                else
                    callBack.onSubmitCommentErrorAction(submitCommentResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onSubmitCommentErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });


        AppController.getInstance().addToRequestQueue(commentRequest, url);
        return url;
    }


    /**
     * Reports a product view to "set_view" with the given id, for example "set_view&id=42";
     * success carries no data.
     */
    public static String SeenProduct(Context context, long postId, final SeenProductCallBack callBack) {
        String url = "set_view&id=" + postId;

        Map<String, String> params = new HashMap<>();


        CustomRequest seenProductRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                SeenProductResponse seenProductResponse = getGson().fromJson(response.toString(), SeenProductResponse.class);
                if (seenProductResponse.statusIsOk())
                    callBack.onSeenProductSuccessAction();
                else
                    callBack.onSeenProductErrorAction(seenProductResponse.getMessage());

            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onSeenProductErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });


        AppController.getInstance().addToRequestQueue(seenProductRequest, url);
        return url;
    }


    /**
     * Places the order for the current cart: the note is form-encoded, and the gateway and
     * shipping ids are appended as "p" and "s", for example "check_out&note=hi&p=bacs&s=3" if
     * those are the ids. Both objects must be non-null because their getId is read while the
     * fragment is built.
     */
    public static String CheckOut(Context context, String userNode, PaymentGetway paymentGetway, ShippingMethod shippingMethod, final CheckoutCallBack callBack) {
        String url = "check_out&note=" + utf8url(userNode) + "&p=" + paymentGetway.getId() + "&s=" + shippingMethod.getId();

        Map<String, String> params = new HashMap<>();


        CustomRequest checkoutRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                CheckOutResponse checkOutResponse = getGson().fromJson(response.toString(), CheckOutResponse.class);
                if (checkOutResponse.statusIsOk()) {
                    // On success only the URL from getUrl is handed on, so the next step of
                    // checkout is driven by that address.
                    callBack.onCheckoutSuccessAction(checkOutResponse.getUrl());
                } else {
                    callBack.onCheckoutErrorAction(checkOutResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onCheckoutErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });


        AppController.getInstance().addToRequestQueue(checkoutRequest, url);
        return url;
    }


    /**
     * Restarts payment for an order from the history list by its id, for example
     * "check_out_order&id=310"; the callback and URL handling match CheckOut.
     */
    public static String CheckOutHistory(Context context, ShoppingHistory shoppingHistory, final CheckoutCallBack callBack) {
        String url = "check_out_order&id=" + shoppingHistory.getId();

        Map<String, String> params = new HashMap<>();


        CustomRequest checkoutRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                CheckOutResponse checkOutResponse = getGson().fromJson(response.toString(), CheckOutResponse.class);
                if (checkOutResponse.statusIsOk()) {
                    callBack.onCheckoutSuccessAction(checkOutResponse.getUrl());
                } else {
                    callBack.onCheckoutErrorAction(checkOutResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                callBack.onCheckoutErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });


        AppController.getInstance().addToRequestQueue(checkoutRequest, url);
        return url;
    }

    /**
     * Reads the number of items in the cart from "get_count_cart" and passes getNumber to the
     * count callback on success.
     */
    public static String getCartCount(Context context, final GetShoppingCardCountCallback countCallback) {
        String url = "get_count_cart";

        Map<String, String> params = new HashMap<>();


        CustomRequest cartCountRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                GetCartCountResponse cartCountResponse = getGson().fromJson(response.toString(), GetCartCountResponse.class);
                if (cartCountResponse.statusIsOk()) {
                    countCallback.onGetShoppingCardCountSuccessAction(cartCountResponse.getNumber());
                } else {
                    countCallback.onGetShoppingCardCountErrorAction(cartCountResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                countCallback.onGetShoppingCardCountErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });


        AppController.getInstance().addToRequestQueue(cartCountRequest, url);
        return url;

    }


    /**
     * Saves the profile and billing details: first and last names are sent twice, once as plain
     * fields and once as billing fields, and billing_address_2 is always sent empty. The reply is
     * parsed as LoginResponse because only its status and message are read.
     */
    public static String copmRegister(Context context, final String first_name, final String last_name, final String billing_email, final String billing_country, final String billing_address_1, final String billing_city, final String billing_phone, final String billing_state, final String billing_postcode, final String nonce, final CopmRegisterCallBack registerCallBack) {
        String url = "update_meta&first_name=" + utf8url(first_name) + "&billing_first_name=" + utf8url(first_name) + "&last_name=" + utf8url(last_name) + "&billing_last_name=" + utf8url(last_name) + "&billing_email=" + utf8url(billing_email) + "&billing_phone=" + utf8url(billing_phone) + "&billing_country=" + utf8url(billing_country) + "&billing_state=" + utf8url(billing_state) + "&billing_address_1=" + utf8url(billing_address_1) + "&billing_address_2=" + "&billing_city=" + utf8url(billing_city) + "&billing_postcode=" + utf8url(billing_postcode) + "&nonce=" + nonce;

        Map<String, String> params = new HashMap<>();


        CustomRequest updateMetaRequest = new CustomRequest(context, Request.Method.GET, url, params, new CustomRequest.ResponseAction() {
            @Override
            public void onResponseAction(JSONObject response) {

                LoginResponse loginResponse = getGson().fromJson(response.toString(), LoginResponse.class);
                // As with Register, the User handed back on success is built from the arguments
                // sent, not from the server's reply, and fields not passed here stay at their
                // defaults.
                if (loginResponse.statusIsOk()) {
                    User user = new User();
                    user.setFirst_name(first_name);
                    user.setLast_name(last_name);
                    user.setBilling_email(billing_email);
                    user.setBilling_country(billing_country);
                    user.setBilling_address_1(billing_address_1);
                    user.setBilling_city(billing_city);
                    user.setBilling_phone(billing_phone);
                    user.setBilling_state(billing_state);
                    user.setBilling_postcode(billing_postcode);
                    registerCallBack.onCopmRegisterSuccessAction(user);
                } else {
                    registerCallBack.onCopmRegisterErrorAction(loginResponse.getMessage());
                }
            }

            @Override
            public void onErrorAction(VolleyError error) {
                super.onErrorAction(error);
                registerCallBack.onCopmRegisterErrorAction(error != null ? error.toString() : context.getString(R.string.error));
            }

        });


        AppController.getInstance().addToRequestQueue(updateMetaRequest, url);
        return url;

    }


    /**
     * Form-encodes a value with URLEncoder so it can sit inside the fragment: spaces become "+",
     * "&" becomes "%26" and non-ASCII text becomes percent-encoded UTF-8 bytes, so a value cannot
     * split the query into extra parameters. If UTF-8 were reported unsupported it would return
     * null.
     */
    private static String utf8url(String url) {

        String string = null;
        try {
            string = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }


    /**
     * Builds a new Gson on every call. The adapter is registered for the boxed Integer class only,
     * so response fields typed Integer go through IntegerTypeAdapter while primitive int fields
     * keep Gson's default parsing.
     */
    public static Gson getGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
        return builder.create();
    }


    /**
     * Sort orders for the product listings; each constant's number is what getProducts appends
     * after "&sort=".
     */
    public enum SortItem {
        NEWEST(1), OLDEST(2), MOST_EXPENSIVE(3), CHEAPEST(4), BEST_SELLERS(5);

        SortItem(int sortValue) {
            value = sortValue;
        }

        /**
         * Package-private and set once in the constructor; getProducts reads it directly, so the
         * numbers 1 to 5 are the codes actually sent to the server.
         */
        int value;
    }


    /**
     * Reads Integer fields leniently: a value that cannot be parsed becomes null instead of making
     * the whole response fail to parse.
     */
    public static class IntegerTypeAdapter extends TypeAdapter<Integer> {
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            // Null is written as JSON null so round-tripping a missing value keeps it missing.
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            Integer result = null;
            // A JSON null must be consumed with nextNull, otherwise the reader would stay on that
            // token and the next read would fail.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else {
                // nextString accepts both string and number tokens, so "15" in quotes and a bare
                // 15 both become 15; other tokens such as true or an object still make nextString
                // throw.
                String stringValue = in.nextString();
                try {
                    // Integer.valueOf accepts only whole numbers in int range, so "3.0", "abc", ""
                    // and "3000000000" all leave the result null, and the exception is dropped.
                    result = Integer.valueOf(stringValue);
                } catch (NumberFormatException e) {
                }
            }
            return result;
        }
    }


}
