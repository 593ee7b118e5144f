/*
 * Serves as a base for dialogs whose subclass supplies the content view, which each constructor
 * sets right after caching the screen size and an inflater. The show overloads size the window
 * after calling super.show(), either as fractions of the screen size captured at construction or
 * in pixels. The gravity setters move the window to the bottom or top and return the dialog for
 * chaining.
 */
package com.lorvelix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lorvelix.base.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public abstract class BaseDialog extends Dialog {

    protected LayoutInflater mInflater;

    protected abstract View getContentView();

    private int mWidth,mHeight;

    private static final float DEFAULT_WIDTH_PERCENT  = 0.75f;
    private static final float DEFAULT_HEIGHT_PERCENT = 0.0f;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
        // init runs before getContentView so that subclasses can use mInflater there; subclass
        // field initializers have not run yet at this point.
        init(context);
        setContentView(getContentView());
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
        setContentView(getContentView());
    }

    private void init(Context context) {
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
        mHeight = context.getResources().getDisplayMetrics().heightPixels;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void show() {
        // With the defaults on a screen 1080 pixels wide, the width becomes 810 and the height
        // stays as the window already had it.
        show(DEFAULT_WIDTH_PERCENT, DEFAULT_HEIGHT_PERCENT);
    }

    /**
     * 显示对话框
     * @param widthPercent 0.0~1.0之间，相对屏幕宽度的百分比
     * @param heightPercent 0.0~1.0之间，相对屏幕高度的百分比，0表示高度自适应
     */
    public void show(float widthPercent, float heightPercent) {
        super.show();
        VdsAgent.showDialog(this);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = (int)(mWidth * widthPercent);
        if(heightPercent != 0.0f) lp.height = (int)(mHeight * heightPercent);
        getWindow().setAttributes(lp);
    }

    /**
     * 显示对话框
     * @param width 宽度，0表示自适应
     * @param height 高度，0表示自适应
     */
    public void show(int width, int height) {
        super.show();
        VdsAgent.showDialog(this);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // A value of zero or less leaves that dimension as the window already had it.
        if(width > 0) lp.width = width;
        if(height > 0) lp.height = height;
        getWindow().setAttributes(lp);
    }

    public BaseDialog setShowFromBottom() {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        return this;
    }

    public BaseDialog setShowAtTop() {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        getWindow().setAttributes(lp);
        return this;
    }
}
