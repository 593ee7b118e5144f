/*
 * Compresses an image file with the Luban library, using the context stored by init, so init must
 * run before compress is called.
 */
package com.lorvelix.common;

import android.content.Context;

import java.io.IOException;

import top.zibin.luban.Luban;

public class LubanUtils{
    private static Luban mLuban;
    private static Context mContext;

    public static void init(Context context){
        mContext = context;
    }

    public static String compress(String raw){
        try {
            return  Luban.with(mContext).
                    ignoreBy(300).load(raw).get(raw).getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the input path is handed back unchanged, so callers fall back to the
        // uncompressed file.
        return raw;
    }

    public static void setmLuban(Luban mLuban) {
        LubanUtils.mLuban = mLuban;
    }

}
