/*
 * Collects request parameters in insertion order and creates the map on the first put. build
 * returns that live map, or null if nothing was added.
 */
package com.lorvelix.network.core;

import com.lorvelix.network.HttpRequestManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpParamsBuilder {
    private Map<String, Object> mParams;

    public HttpParamsBuilder() {

    }

    public HttpParamsBuilder putParams(String key, Object value) {
        if (mParams == null) {
            mParams = new LinkedHashMap<>();
        }
        // A repeated key replaces the value but keeps its first position.
        mParams.put(key, value);
        return this;
    }

    public HttpParamsBuilder putAsJson(String key, Object object) {
        if (mParams == null) {
            mParams = new LinkedHashMap<>();
        }
        try {
            // The object is serialized with the shared JSON parser and reparsed into a JSONObject;
            // non-object JSON is printed as an error and the key is left out.
            mParams.put(key, new JSONObject(HttpRequestManager.getInst().getJsonParser().toJson(object)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Map<String, Object> build() {
        return mParams;
    }

}
