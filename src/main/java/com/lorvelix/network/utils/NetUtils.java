/*
 * Helpers for handling response models and building requests: a success test, an error-message
 * lookup, and conversion of a parameter map into a JSON request body.
 */
package com.lorvelix.network.utils;

import com.lorvelix.network.model.BaseNetModel;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

    public static boolean isRequestSuccess(BaseNetModel model) {
        if (model == null) {
            return false;
        }
        // Any one of three conditions suffices: ret equal to "succ", code 200, or code 0. For
        // example, code 500 with ret "fail" gives false.
        if ("succ".equals(model.getRet()) || model.getCode() == HttpConstants.STATE_SUCCESS || model.getCode() == HttpConstants.STATE_SUCCESS_TOO) {
            return true;
        }
        return false;
    }

    public static String getErrMsgByCode(int code) {
        // Returns an empty string for every code.
        return "";
    }


    public static RequestBody mapToRequestBody(Map<String, Object> params) {
        JSONObject object = new JSONObject();
        // A null map yields the body {}.
        if (params != null) {
            try {
                // A JSONException ends the loop, so the body keeps only the keys put before the
                // failing one; the exception is printed, not thrown.
                for (String key : params.keySet()) {
                    object.put(key, params.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // OkHttp encodes the string as UTF-8 because the media type names no charset.
        return RequestBody.create(MediaType.parse("application/json"), object.toString());
    }


}
