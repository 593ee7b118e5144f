/*
 * Lays out a toolbar title bar, a content area and an optional message tip for subclasses. When
 * useDefaultTitle is true, onCreate obtains a TitleHandler, lets subclasses customise it, installs
 * the toolbar as the action bar, and mounts the handler as the custom title view if it is a View.
 * initLayout swaps the placeholder in the root container for the inflated content layout, placed
 * below the toolbar by default, and then adds the tip view. The tip controller registers its
 * session listener in onResume and unregisters it in onStop.
 */
package com.lorvelix.bigbang.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.base.interfaces.TitleHandler;
import com.lorvelix.bigbang.base.widget.CommonTitleView;
import com.lorvelix.bigbang.ui.controller.MsgTipViewController;
import com.lorvelix.bigbang.ui.listener.IShowTipListener;
import com.lorvelix.bigbang.ui.view.SingleMsgTipView;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 需要配置统一处理的Title的Activity的基类
 * 处理Title的统一配置，基本布局
 */
public abstract class BaseTitleActivity extends BaseActivity {

    /**
     * 顶部消息提示
     */
    protected SingleMsgTipView mTipView;
    private MsgTipViewController mMsgTipController = null;

    /**
     * Title处理
     */
    protected TitleHandler mTitleHandler;

    /**
     * 占位的的内容区域
     */
    protected View mContentPlaceHolder;

    /**
     * toolbar
     */
    protected ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initToolbar must run before setCustomTitleView, because it assigns mActionBar, which
        // setCustomTitleView uses.
        if (useDefaultTitle()) {
            mTitleHandler = getTitleHandler();
            //按照约定统一处理title
            customTitle(mTitleHandler);
            initToolbar();
            setCustomTitleView(mTitleHandler);
        }
    }

    @Override
    protected void initContainer() {
        super.initContainer();
        // Holds the base layout's placeholder until initLayout replaces it with the real content
        // view.
        mContentPlaceHolder = findViewById(R.id.content_placeholder);
    }

    /**
     * 绑定内容布局
     */
    @Override
    protected void initLayout() {
        // With no content layout id the method returns at once, so neither the container nor the
        // tip view is set up.
        if (getContentLayoutId() <= 0) return;
        initContainer();
        if (mRootContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating with the root as parent but attachToRoot false gives the view layout
            // params of the root's type without adding it yet.
            View contentView = inflater.inflate(getContentLayoutId(), mRootContainer, false);
            // With UNDER_TITLE, or with params that are not RelativeLayout ones, no BELOW rule is
            // added and the content is not pushed below the toolbar.
            if ((getContentLevel() == LEVEL_CONTENT.BELOW_TITLE) &&
                    contentView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW,R.id.toolbar);
                contentView.setLayoutParams(lp);
            }

            // The content view takes the placeholder's place, and from here mContentPlaceHolder
            // refers to the content view.
            mRootContainer.removeView(mContentPlaceHolder);
            mContentPlaceHolder = contentView;
            mRootContainer.addView(mContentPlaceHolder);
        }
        initMsgTip();
    }

    /**
     * 初始化消息tip提示
     */
    protected void initMsgTip() {
        if (!isShowTip()) return;
        // The tip starts hidden; added after the content, it is drawn above it, centred
        // horizontally with a top margin of the d_50 dimension.
        mTipView = new SingleMsgTipView(BaseTitleActivity.this);
        mTipView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) mTipView, View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.d_50);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootContainer.addView(mTipView, params);
    }

    protected LEVEL_CONTENT getContentLevel() {
        return LEVEL_CONTENT.BELOW_TITLE;
    }

    /**
     * 是否使用统一的Title处理
     */
    protected boolean useDefaultTitle() {
        return true;
    }

    /**
     * 是否显示消息提醒tip
     */
    protected boolean isShowTip(){
        return true;
    }

    /**
     * 获得TitleHandler
     */
    protected TitleHandler getTitleHandler() {
        // Creates a CommonTitleView only once, so repeated calls return the same handler.
        if (mTitleHandler == null) {
            mTitleHandler = CommonTitleView.newInstance(this);
        }
        return mTitleHandler;
    }

    /**
     * 子类进行定制title
     */
    protected void customTitle(TitleHandler titleHandler) {
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) toolbar, View.VISIBLE);
        customizeToolbar(toolbar);
        // customizeToolbar runs before setSupportActionBar, so subclass changes are in place when
        // the toolbar becomes the action bar.
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setHomeAsUpIndicator(getHomeIndicator());
        mActionBar.setDisplayHomeAsUpEnabled(true);

        //init title
        CharSequence title = getTitleText();
        // With the default empty getTitleText this call does nothing, since setTitle ignores empty
        // text.
        setTitle(title);
    }

    /**
     * 获得Title信息，如果TitleHandler为空则自动配置标题信息
     */
    protected String getTitleText() {
        return "";
    }

    /**
     * 定制toolbar相关，如标题信息、toolbar左按钮标志位等的配置
     */
    protected void customizeToolbar(Toolbar toolbar) {
    }

    /**
     * 获得左按钮ID
     */
    @DrawableRes
    protected int getHomeIndicator() {
        return R.mipmap.ic_launcher;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_base_title_activity;
    }

    public void setLeftTitleView(View v) {
        setLeftTitleView(v, null);
    }

    public void setRightTitleView(View v) {
        setRightTitleView(v, null);
    }

    public void setRightTitleView(View v, ViewGroup.LayoutParams params) {
        if (mTitleHandler != null) {
            mTitleHandler.setTitleRight(v, params);
        }
    }

    public void setLeftTitleView(View v, ViewGroup.LayoutParams params) {
        if (mTitleHandler != null) {
            mTitleHandler.setTitleLeft(v, params);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Empty titles are ignored; otherwise the title goes to the handler when there is one, and
        // to the activity only when there is none.
        if (TextUtils.isEmpty(title)) return;
        if (mTitleHandler != null) {
            /*mTitleHandler默认为CommonTitleView*/
            mTitleHandler.setTitle(title);
        } else
            super.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        // Unlike the text overload, the resource title is given to the activity as well, even when
        // a handler exists.
        if (mTitleHandler != null) {
            mTitleHandler.setTitle(titleId);
        }
        super.setTitle(titleId);
    }

    protected void setHomeDrawable(@DrawableRes int resId){
        mActionBar.setHomeAsUpIndicator(resId);
    }

    protected <V extends TitleHandler> void setCustomTitleView(V titleView) {
        // A handler that is a View fills the action bar as a MATCH_PARENT custom view with the
        // built-in home, title and up indicator turned off, and becomes mTitleHandler.
        if (titleView instanceof View) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);

            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar
                    .LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            mActionBar.setCustomView((View) titleView, lp);
            // Zeroing the toolbar's content insets lets the custom view reach both edges.
            if(((View) titleView).getParent() instanceof Toolbar){
                Toolbar parent = (Toolbar) ((View) titleView).getParent();
                parent.setContentInsetsAbsolute(0, 0);
            }

            mTitleHandler = titleView;

        } else if (titleView == null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayShowCustomEnabled(false);
        }
    }

    public enum LEVEL_CONTENT {
        BELOW_TITLE,/*内容区域显示在标题栏之下（默认）*/
        UNDER_TITLE /*内容区域与标题栏重叠，位于标题栏下层*/
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only when a tip view exists, which initMsgTip creates when isShowTip returns
        // true.
        if (mTipView != null)
            getMsgTipController().registerSessionListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mTipView != null) {
            getMsgTipController().unRegisterSessionListener();
        }
    }

    private MsgTipViewController getMsgTipController() {
        if(mMsgTipController == null) {
            mMsgTipController = new MsgTipViewController(mTipView);
            // getShowTipListener is consulted only once, when the controller is first built.
            mMsgTipController.setMShowListener(getShowTipListener());
        }
        return mMsgTipController;
    }

    protected IShowTipListener getShowTipListener() {
        // No listener by default; subclasses may return one for the controller to use.
        return null;
    }
}
