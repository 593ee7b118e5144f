/*
 * Base fragment that inflates the subclass layout, attaches its presenter and runs a one-time lazy
 * load once the view exists and the fragment is marked visible. onCreateView sets the prepared
 * flag and setUserVisibleHint sets the visible flag; either may come first, and whichever
 * completes the pair calls loadingData, after which isLoaded blocks repeats. onInflated runs
 * later, in onActivityCreated, so loadingData may already have run before the subclass sets up its
 * views.
 */
package com.lorvelix.bigbang.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.base.activity.BaseTitleActivity;
import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.lorvelix.bigbang.base.interfaces.IBaseView;
import com.lorvelix.bigbang.base.interfaces.IPresenter;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 碎片的基类
 */
public abstract class BaseFragment extends Fragment implements IBaseView<IBaseModel> {

    /**
     * 当前view是否初始化好
     */
    protected boolean mIsInflated;
    /**
     * isVisible and isPrepared are the two conditions checkLazyLoad needs; isLoaded is never
     * reset, so loadingData runs at most once per instance, even if the view is recreated.
     */
    private boolean isVisible;
    private boolean isPrepared;
    private boolean isLoaded;
    protected View mContentView;

    protected IPresenter<IBaseView> mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(getLayoutResId(), container, false);
        isPrepared = true;
        // The presenter is attached before the lazy load check, so loadingData can already use it.
        initPresenter();
        checkLazyLoad();
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mContentView != null) {
            onInflated(mContentView, savedInstanceState);
            mIsInflated = true;
        }
    }

    protected void initPresenter() {
        mPresenter = getPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    public void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * 仅限带TitleView的子类使用
     */
    public void setTitle(CharSequence title) {
        FragmentActivity activity = getActivity();
        // Only a BaseTitleActivity host receives the title; any other host ignores the call.
        if (activity instanceof BaseTitleActivity)
            activity.setTitle(title);
    }

    /**
     * 设置布局ID
     *
     * @return 布局ID
     */
    protected abstract int getLayoutResId();


    /**
     * 初始化视图和设置监听
     */
    protected abstract void onInflated(View contentView, Bundle savedInstanceState);

    protected abstract IPresenter<IBaseView> getPresenter();

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        this.isVisible = isVisible;
        checkLazyLoad();
        super.setUserVisibleHint(isVisible);
    }

    private void checkLazyLoad() {
        if (isVisible && isPrepared && !isLoaded) {
            loadingData();
            isLoaded = true;
        }
    }

    protected void loadingData() {

    }

    @Override
    public void bind(String viewType, IBaseModel mainData, List<Object> subData) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 处理back键事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 切换碎片
     */
    protected void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, null, false);
    }

    protected void replaceFragment(Fragment fragment, Bundle args, boolean addToBackStack) {
        // Returns without doing anything when the fragment is not added, so the arguments are not
        // applied either.
        if (!isAdded()) return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (args != null) fragment.setArguments(args);
        // The replace call is evaluated as the last argument, so it runs before VdsAgent receives
        // the transaction, the container id and the fragment.
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.content_placeholder, fragment,
                transaction.replace(R.id.content_placeholder, fragment));
        if (addToBackStack) transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the commit go through after the host has saved its state,
        // although the change can then be lost on restore; a detached fragment skips the commit.
        if (!isDetached()) transaction.commitAllowingStateLoss();
    }


    protected boolean isValid() {
        // Because && binds tighter than ||, this is true when added, or otherwise when an activity
        // exists and is not finishing.
        return isAdded() || getActivity() != null && !getActivity().isFinishing();
    }
}
