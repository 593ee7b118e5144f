/*
 * Builds a logging interceptor whose logger treats JSON bodies differently from other log lines.
 * Lines that look like a JSON object or array are unicode-decoded, pretty-printed and buffered,
 * while every other line is logged at once under the okhttp_log tag. A line starting with "<-- END
 * HTTP" flushes the buffer as one message, split into 4000-character pieces when it is longer than
 * that.
 */
package com.lorvelix.bigbang.base.network.interceptor;

import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.interceptors.HttpLoggingInterceptor;
import com.lorvelix.utils.JsonUtils;

public class CommonLoggerInterceptor {

    public static HttpLoggingInterceptor getLoggerInterceptor(){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    // Belongs to this one logger instance, so each call to getLoggerInterceptor
                    // gets its own buffer, and bodies from consecutive exchanges stay apart only
                    // because the END line empties it.
                    private StringBuilder mBodyMessageBuilder = new StringBuilder();
                    @Override
                    public void log(String message) {
                        // Only the first and last characters are tested here; the line is not
                        // parsed before being handed to the JSON helpers.
                        if ((message.startsWith("{") && message.endsWith("}"))
                                || (message.startsWith("[") && message.endsWith("]"))) {
                            message = JsonUtils.decodeUnicode(message);
                            message =  JsonUtils.formatJson(message);
                            mBodyMessageBuilder.append(message.concat("\n"));
                        }else {
                            CommonLogger.d("okhttp_log",message);
                        }
                        if(message.startsWith("<-- END HTTP")){
                            String logMessage = mBodyMessageBuilder.toString();
                            // Reset before logging so the next exchange starts empty; an END line
                            // with nothing buffered still logs an empty string.
                            mBodyMessageBuilder.setLength(0);
                            if (logMessage.length() > 4000) {
                                // log in chunks of 4000 chars, tagged with the chunk's start offset
                                for (int i = 0; i < logMessage.length(); i += 4000) {
                                    // For a 9000-character message, i takes 0, 4000 and 8000; the
                                    // first two pieces are full and the last covers 8000 to 9000,
                                    // tagged okhttp-->8000.
                                    int max = i + 4000;
                                    if (max < logMessage.length()) {
                                        CommonLogger.i("okhttp-->" + i, logMessage.substring(i, max));
                                    } else {
                                        CommonLogger.i("okhttp-->" + i, logMessage.substring(i, logMessage.length()));
                                    }
                                }
                            } else {
                                CommonLogger.d("okhttp_log", logMessage);
                            }
                        }
                    }
                });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

}
