/*
 * Signs outgoing OkHttp requests with an HMAC scheme carried in headers, and tracks a clock offset
 * taken from server Date headers. init must be called first with the credentials; until then
 * getSignature returns null and requests go out unsigned. getSignature adds Date and jid headers
 * to a copy of the request. It then builds a newline-separated string from the method,
 * Content-MD5, an empty content type, the date, the sorted prefixed headers, the path and the
 * sorted query, and returns the copy with a shortened signature. The offset stored by
 * setTimeOffset shifts the signing date toward server time.
 */
package com.lorvelix.network.http;

import android.text.TextUtils;

import com.lorvelix.log.CommonLogger;
import com.lorvelix.utils.Base64Utils;
import com.lorvelix.utils.DateUtils;
import com.lorvelix.utils.DigestUtils;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class Signature4OkHttpClient {
    private static final String TAG = Signature4OkHttpClient.class.getSimpleName();
    /**
     * Credentials are static and shared by every client; they are set through init.
     */
    private static String mJid;
    private static String mPwd;

    /**
     * Updates the signer to use the specified credentials.
     */
    public static void init(String jid, String pwd) {
        mJid = jid;
        mPwd = pwd;
    }

    /**
     * Seconds by which the device clock runs ahead of the server. Every response writes it, and
     * signing reads it.
     */
    private static long mTimeOffset = 0;

    private static long getTimeOffset() {
        return mTimeOffset;
    }

    public static void setTimeOffset(Response response) {
        mTimeOffset = parseClockSkewOffset(response);
        CommonLogger.d(TAG, "setTimeOffset >>> mTimeOffset :" + mTimeOffset);
    }

    /**
     * The offset is device time minus server time in whole seconds: a device at 10:00:05 against a
     * server at 10:00:00 gives 5. Any parse or runtime failure gives 0, which disables correction.
     */
    private static int parseClockSkewOffset(Response response) {
        DateUtils parser = new DateUtils();
        Date clockDate = new Date();
        Date serverDate;
        try {
            String dataStr = response.header("Date");
            serverDate = parser.parseRfc822Date(dataStr);
            CommonLogger.d(TAG, "serverDateStr >>:" + dataStr);
            CommonLogger.d(TAG, "serverDate >>:" + serverDate);
        } catch (ParseException ignore) {
            return 0;
        } catch (RuntimeException ignore) {
            return 0;
        }
        CommonLogger.d(TAG, "deviceDate >>:" + clockDate);
        long diff = clockDate.getTime() - serverDate.getTime();
        CommonLogger.d(TAG, "diff >>:" + diff);
        // Integer division truncates toward zero, so a 1.9-second difference becomes 1.
        return (int) (diff / 1000);
    }

    public static Object[] getSignature(Request request, String secretKey) throws IOException {
        Request mRequest = null;

        if (mJid == null || mPwd == null) {
            return null;
        }

        StringBuilder stringToSign = new StringBuilder(256);

        stringToSign.append(request.method() + "\n");
        String textEntity = "";
        CommonLogger.d(TAG, "================>" + request.header("Content-MD5"));
        if (request.header("Content-MD5") != null) {
            textEntity = request.header("Content-MD5");
            CommonLogger.d(TAG, "Content-MD5:" + textEntity);
        }
        stringToSign.append(textEntity + "\n");
        // the Content-Type line of the string to sign is always left empty
        textEntity = "";
        stringToSign.append(textEntity + "\n");

        // The formatter is per thread, and its zone is forced to GMT on each call to match the
        // literal GMT in the pattern.
        rfc822DateFormat.get().setTimeZone(new SimpleTimeZone(0, "GMT"));
        Date date = getSignatureDate();
        CommonLogger.d(TAG + "date:", "Date:" + date.toGMTString());
        String expires = rfc822DateFormat.get().format(date);
        String formatDate = expires;
        CommonLogger.d(TAG + "date:", "formatDate:" + formatDate);
        // The headers are set on a copy, and the signature covers that copy, so callers must send
        // objects[0].
        mRequest = request.newBuilder()
                .header("Date", formatDate)
                .header("X-Qudian-Jid", mJid)
                .build();

        stringToSign.append(formatDate + "\n");
        // A TreeMap sorts the lowercased prefixed header names. A name that appears twice keeps
        // only the value that header() returns.
        SortedMap<String, String> qudianHeaders = new TreeMap<String, String>();
        Headers headers_ = mRequest.headers();
        for (int i = 0; i < headers_.size(); i++) {
            String key_ = headers_.name(i);
            if (key_ != null) {
                key_ = key_.toString();
                key_ = key_.toLowerCase(Locale.getDefault());
                if (key_.startsWith("x-qudian-")) {
                    qudianHeaders.put(key_, mRequest.header(key_));
                }
            }
        }
        Iterator<?> keys = qudianHeaders.entrySet().iterator();
        while (keys.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) keys.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.startsWith("x-qudian-")) {
                stringToSign.append(key);
                stringToSign.append(':');
                stringToSign.append(value);
                stringToSign.append("\n");
            }
        }

        String url = mRequest.url().toString();
        try {
            URL u = new URL(url);
            // The path is URL-encoded by HttpUtils with its second argument set to true; the query
            // is appended after it.
            stringToSign.append(HttpUtils.urlEncode(u.getPath(), true));
            String queryParams = u.getQuery();
            if (!TextUtils.isEmpty(queryParams)) {
                // "name=value" pairs go into a map, while a bare name is kept as the prefix, and
                // only the last bare name survives. For example, "acl&b=2&a=1" is signed as
                // "?acl&a=1&b=2". A value containing "=" is cut at that character.
                String[] param = queryParams.split("&");

                HashMap<String, String> paramMap = new HashMap<String, String>();
                String[] result;
                String prefix = null;
                for (String item : param) {
                    result = item.split("=");
                    if (result.length > 1) {
                        paramMap.put(result[0], result[1]);
                    } else {
                        if (!TextUtils.isEmpty(result[0])) {
                            prefix = result[0];
                        }
                    }
                }

                CommonLogger.d(TAG, paramMap.toString());
                String[] p_ = paramMap.keySet().toArray(new String[paramMap.size()]);
                Arrays.sort(p_);
                for (String ps : p_) {
                    CommonLogger.d(TAG, "after order:" + ps);
                }

                // The separator starts as '?' and switches to '&' after the first item.
                char question = '?';
                char a = '&';

                if (!TextUtils.isEmpty(prefix)) {
                    stringToSign.append(question);
                    stringToSign.append(prefix);
                    question = a;
                }

                for (String p__ : p_) {
                    stringToSign.append(question);
                    stringToSign.append(p__);

                    String value = paramMap.get(p__);
                    if (value != null) {
                        stringToSign.append("=");
                        stringToSign.append(value);
                    }
                    question = a;
                }

            }
        } catch (IOException ignore) {
            ignore.printStackTrace();
            throw ignore;
        }
        CommonLogger.d(TAG, "stringToSign: " + stringToSign.toString());
        CommonLogger.d(TAG, "expireTime:" + formatDate);
        String ssig = null;
        try {
            // The key is a two-level MD5: the inner hash covers the jid, date and password, and
            // the outer hash covers the secret key and that inner hash. The key therefore changes
            // with every signing date.
            String signKey = DigestUtils.md5String(
                    secretKey + ":"
                            + DigestUtils.md5String(mJid + ":" + formatDate + ":" + mPwd));
            // The Base64 text of the HMAC-SHA1 is cut to characters 5 through 14, a 10-character
            // signature. Any failure leaves it null, but the request is still returned.
            ssig = Base64Utils.encode(DigestUtils.getHmacSHA1("HmacSHA1", stringToSign.toString(), signKey)).substring(5, 15);
        } catch (Exception e) {
            e.printStackTrace();
            ssig = null;
        }
        CommonLogger.d(TAG, "ssig: " + ssig);

        return new Object[]{
                mRequest, ssig};
    }

    /**
     * ThreadLocal for formatter because {@link SimpleDateFormat} is not
     * thread-safe
     */
    protected static final ThreadLocal<SimpleDateFormat> rfc822DateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {

            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        }
    };

    /**
     * Subtracts the offset: if the device is 5 seconds ahead, signing uses now minus 5000 ms,
     * which approximates server time.
     */
    private static Date getSignatureDate() {
        Date now = new Date();
        long timeOffset = getTimeOffset();
        CommonLogger.d(TAG, "timeOffset >>>>:" + timeOffset);
        if (timeOffset != 0) {
            long signatureTime = now.getTime() - (timeOffset * 1000);
            now = new Date(signatureTime);
        }
        return now;
    }
}
