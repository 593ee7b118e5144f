package com.lorvelix.bigbang.ui.view.authcode;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.lorvelix.bigbang.R;
import com.lorvelix.log.CommonLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthCodeObserver extends ContentObserver {

    private Cursor mCursor;
    private Context mContext;
    private SmsListener mListener;
    private String code;
    private String mPhone;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public AuthCodeObserver(Context context, Handler handler, SmsListener listener) {
        super(handler);
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onChange(boolean selfChange,Uri uri) {
        super.onChange(selfChange);

        CommonLogger.d("My_Log  uri = " + uri.toString());
        // A change to the raw table returns early, before any inbox query.
        if(uri.toString().equals("content://sms/raw")){
            return;
        }

        Uri inboxUri = Uri.parse("content://sms/inbox");
        // Sorting by date descending puts the newest message first, so moveToFirst reads only that
        // one.
        mCursor = mContext.getContentResolver().query(inboxUri, null, null, null, "date desc");
        // 读取收件箱最新一条短信
        if(mCursor != null) {
            if (mCursor.moveToFirst()) {
                String address = mCursor.getString(mCursor.getColumnIndex("address"));
                String body = mCursor.getString(mCursor.getColumnIndex("body"));

                CommonLogger.d("My_Log  body received");
                // 短信不含应用名，跳过
                if (!body.contains(mContext.getString(R.string.app_name))) {

                    mCursor.close();

                    return;
                }
                // 忽略两秒之前的旧短信
                long date = mCursor.getLong(mCursor.getColumnIndex("date"));
                // Example: a message dated 2500 ms before now is skipped, while one dated 1500 ms
                // before passes.
                if (date < System.currentTimeMillis() - 2000) {
                    mCursor.close();
                    return;
                }

                //提取短信中的四位验证码
                String regEx = "(?<![0-9])([0-9]{" + 4 + "})(?![0-9])";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(body);
                while (m.find()) {
                    // The field keeps only the last match found.
                    code = m.group();
                    CommonLogger.d("My_Log  code received");
                    if (mListener != null) {
                        mListener.onResult(code);
                    }
                }
            }
            mCursor.close();
        }
    }

    public interface SmsListener{
        void onResult(String inputText);
    }

}
