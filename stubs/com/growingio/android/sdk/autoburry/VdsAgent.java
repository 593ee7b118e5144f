/*
 * Every hook has an empty body and ignores its arguments, whereas the GrowingIO SDK's VdsAgent
 * reports these calls as analytics events.
 */
package com.growingio.android.sdk.autoburry;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

/**
 * Stand-in for GrowingIO's VdsAgent (the analytics SDK is not served): the tracking hooks that the
 * code calls beside the real action; each records nothing.
 */
public final class VdsAgent {
    private VdsAgent() {
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void lambdaOnClick(View view) {
    }

    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onCheckedChanged(Object listener, RadioGroup group, int checkedId) {
    }

    public static void onCheckedChanged(Object listener, CompoundButton button, boolean isChecked) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void onBroadcastReceiver(Object receiver, Context context, Intent intent) {
    }

    public static void onNewIntent(Object owner, Intent intent) {
    }

    public static void onReceiveLocation(Object listener, Object location) {
    }

    public static void onFragmentShow(Object transaction, Object fragment, Object result) {
    }

    public static void onFragmentTransactionAdd(Object transaction, int containerViewId, Object fragment, String tag,
                                                Object result) {
    }

    public static void onFragmentTransactionReplace(Object transaction, int containerViewId, Object fragment,
                                                    Object result) {
    }

    public static void onFragmentTransactionReplace(Object transaction, int containerViewId, Object fragment, String tag,
                                                    Object result) {
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor) {
    }

    public static void showDialog(Object dialog) {
    }

    public static void showDialogFragment(Object dialogFragment, Object fragmentManager, String tag) {
    }

    public static void showToast(Toast toast) {
    }
}
