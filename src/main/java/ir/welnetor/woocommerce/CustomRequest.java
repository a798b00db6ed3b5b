/*
 * Wraps a Volley request for the shop's API: the constructor prefixes the base address, keeps the
 * form parameters and routes errors to the action. Volley calls parseNetworkResponse off the main
 * thread to turn the body into a JSON object, then deliverResponse on the main thread to hand it
 * to the action.
 */
package ir.welnetor.woocommerce;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request to the shop's API: {@link Constant#BASE_URL} followed by the action and its
 * parameters (for example "products&paged=1&sort=1"). The JSON object it answers goes to
 * {@link ResponseAction#onResponseAction}, failures to {@link ResponseAction#onErrorAction}.
 */
public class CustomRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final ResponseAction action;

    public CustomRequest(Context context, int method, String url, Map<String, String> params, final ResponseAction action) {
        super(method, Constant.BASE_URL + url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                action.onErrorAction(error);
            }
        });
        this.params = params;
        this.action = action;
        // Caching is off, so each call reaches the server.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley sends these as the form body for POST and PUT; they are not added to a GET
        // address.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from the Content-Type header, or UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that is not a JSON object ends as a ParseError, which reaches onErrorAction.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        action.onResponseAction(response);
    }

    public static abstract class ResponseAction {

        public abstract void onResponseAction(JSONObject response);

        /**
         * By default only logs the error; a subclass overrides it to react.
         */
        public void onErrorAction(VolleyError error) {
            Logger.loge(CustomRequest.class, String.valueOf(error));
        }
    }
}
