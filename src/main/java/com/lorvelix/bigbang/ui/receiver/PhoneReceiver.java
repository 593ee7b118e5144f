/*
 * Turns phone broadcasts into an "event_dial_state" event on the EventDispatcher: 1 while a call
 * is being dialed, ringing or off-hook, and 0 once the line is idle. An outgoing-call action is
 * handled from its own intent. Any other action is classified by asking TelephonyManager for the
 * current call state, so the result reflects the phone at the moment of receipt rather than an
 * extra in the intent.
 */
package com.lorvelix.bigbang.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.log.CommonLogger;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PhoneReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneReceiver";
    /**
     * These are static so the number and flag outlive the receiver instance that handles a single
     * broadcast.
     */
    private static String mIncomingNumber = null;
    private static boolean mIncomingFlag = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);

        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // An outgoing call resets the flag so that later OFFHOOK and IDLE broadcasts are not
            // logged as an incoming call.
            mIncomingFlag = false;
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            CommonLogger.i(TAG, "call OUT:" + phoneNumber);
            EventDispatcher.getInstance().postEvent("event_dial_state", 1);
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // The caller's number comes from the intent's "incoming_number" extra and is
                    // kept for the later accept log.
                    mIncomingNumber = intent.getStringExtra("incoming_number");
                    CommonLogger.i(TAG, "RINGING :" + mIncomingNumber);
                    CommonLogger.d(TAG, "**********************CALL_STATE_IDLE!!!!**********************");
                    EventDispatcher.getInstance().postEvent("event_dial_state", 1);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (mIncomingFlag) {
                        CommonLogger.i(TAG, "incoming ACCEPT :" + mIncomingNumber);
                    }
                    Log.d(TAG, "**********************CALL_STATE_OFFHOOK!!!!**********************");
                    EventDispatcher.getInstance().postEvent("event_dial_state", 1);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (mIncomingFlag) {
                        CommonLogger.i(TAG, "incoming IDLE");
                    }
                    System.out.println("挂断");
                    Log.d(TAG, "**********************CALL_STATE_IDLE!!!!**********************");
                    EventDispatcher.getInstance().postEvent("event_dial_state", 0);
                    break;
            }
        }
    }

}
