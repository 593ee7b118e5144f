package cn.com.chinatelecom.gateway.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the China Telecom gateway sign-in library (a carrier service that can't be had
 * here): only its shared handler, which the app clears when it leaves the code screen.
 */
public class CtAuth {
    public static final Handler mHandler = new Handler(Looper.getMainLooper());
}
