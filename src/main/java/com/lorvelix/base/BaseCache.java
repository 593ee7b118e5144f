/*
 * Stores values in one named SharedPreferences file, writing primitives directly and turning
 * objects into JSON with the Gson parser from HttpRequestManager. The object helpers use the class
 * name as the key, so saveCache(obj) and getCache(Type.class) find the same entry only when the
 * runtime class equals Type.
 */
package com.lorvelix.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorvelix.network.HttpRequestManager;
import com.google.gson.Gson;

public abstract class BaseCache {

    /**
     * Stays null when init gets a null context or an empty module name, and every read and write
     * then fails, so subclasses must pass both.
     */
    protected SharedPreferences mCacheOperator;

    public BaseCache(Context context, String module){
        init(context, module);
    }

    public void init(Context context, String module){
        if(context != null && !TextUtils.isEmpty(module)){
            mCacheOperator = context.getSharedPreferences(module, Context.MODE_PRIVATE);
        }
    }

    public <T> T getCache(Class<T> clz){
        return getCache(clz.getName(), clz);
    }

    public void saveCache(Object obj){
        // The key is the runtime class: an instance of a subclass is stored under the subclass's
        // name, not the declared type's.
        saveCache(obj.getClass().getName(), obj);
    }

    public void removeCache(Object obj){
        removeCache(obj.getClass().getName());
    }

    public void removeCache(Class<?> clz){
        removeCache(clz.getName());
    }

    public <T> T getCache(String key, Class<T> clz){
        String content = getStringCache(key);
        // A missing key reads back as an empty string, so an absent entry returns null here
        // instead of reaching Gson with empty text.
        if(!TextUtils.isEmpty(content)){
            Gson gson = HttpRequestManager.getInst().getJsonParser();
            return gson.fromJson(content, clz);
        }
        return null;
    }

    public void saveCache(String key, Object obj) {
        // A null object writes nothing and leaves any earlier value under the key in place.
        if(obj != null) {
            Gson gson = HttpRequestManager.getInst().getJsonParser();
            // apply() updates the in-memory copy at once and writes to disk in the background.
            mCacheOperator.edit().putString(key, gson.toJson(obj)).apply();
        }
    }

    public void removeCache(String key) {
        mCacheOperator.edit().remove(key).apply();
    }

    public void saveIntCache(String key, int value) {
        mCacheOperator.edit().putInt(key, value).apply();
    }

    public int getIntCache(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return mCacheOperator.getInt(key, 0);
    }

    public void saveLongCache(String key, long value) {
        mCacheOperator.edit().putLong(key, value).apply();
    }

    public long getLongCache(String key) {
        return mCacheOperator.getLong(key, 0);
    }

    public void saveBooleanCache(String key, boolean value) {
        mCacheOperator.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanCache(String key) {
        return mCacheOperator.getBoolean(key, false);
    }

    public boolean getBooleanCache(String key, boolean defValue) {
        return mCacheOperator.getBoolean(key, defValue);
    }

    public void saveFloatCache(String key, float value) {
        mCacheOperator.edit().putFloat(key, value).apply();
    }

    public float getFloatCache(String key) {
        return mCacheOperator.getFloat(key, 0);
    }

    public void saveStringCache(String key, String value) {
        mCacheOperator.edit().putString(key, value).apply();
    }

    public String getStringCache(String key) {
        return mCacheOperator.getString(key,"");
    }

    public void clearCache() {
        mCacheOperator.edit().clear().apply();
    }
}
