/*
 * Hosts one visible Fragment at a time in the content_placeholder container. initLayout runs
 * parseIntent and may pass the subclass's fragment to addFragment, which hides the fragment under
 * the current tag and then adds, replaces or shows the target. replaceFragment and
 * performAddFragment each build and commit their own transaction with commitAllowingStateLoss, and
 * do nothing once the activity is finishing. mFragment tracks the latest target so that new
 * intents and key presses can reach it when it is a BaseFragment.
 */
package com.lorvelix.bigbang.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.base.fragment.BaseFragment;
import com.lorvelix.log.CommonLogger;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 带有Fragment的Activity
 */
public abstract class BaseFragmentActivity extends BaseTitleActivity {

    /**
     * 当前显示的Fragment
     */
    protected Fragment mFragment;

    /**
     * 当前显示Fragment的TAG
     */
    private String mCurFragmentTag;

    @Override
    protected void initLayout() {
        super.initLayout();
        parseIntent();
        // The fragment is added only when parseIntent or earlier code has left mFragment non-null;
        // the null tag makes addFragment fall back to the fragment's class name.
        if (mFragment != null) {
            addFragment(getFragment(), getFragmentArguments(), null, isAddStack());
        }
    }

    /**
     * 解析Intent获得必要的信息
     */
    protected abstract void parseIntent();

    /**
     * get fragment
     */
    protected abstract BaseFragment getFragment();

    /**
     * get fragment arguments
     */
    protected abstract Bundle getFragmentArguments();

    /**
     * isAddStack, default is false
     */
    protected boolean isAddStack() {
        return false;
    }

    /**
     * 替换Fragment
     * @param newFragment 要替换的目标Fragment
     */
    public void replaceFragment(Fragment newFragment) {
        replaceFragment(newFragment, null, newFragment.getClass().getName(), false);
    }

    /**
     * 替换Fragment
     * @param newFragment 要替换的目标Fragment
     * @param args Fragment的构造参数（参见{@link androidx.fragment.app.Fragment#setArguments(android.os.Bundle)}）
     * @param tag FragmentTag
     * @param addToStack 标志位，是否添加到堆栈中
     */
    public void replaceFragment(Fragment newFragment, Bundle args, String tag, boolean addToStack){
        CommonLogger.i(getClass().getSimpleName(), "Call replaceFragment newFragment=" + newFragment + ", tag=" + tag);
        if (isFinishing()) return;
        if(TextUtils.isEmpty(tag)){
            tag = newFragment.getClass().getName();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (args != null) {
            newFragment.setArguments(args);
        }
        // ft.replace is evaluated as the last argument, so it is applied to the transaction before
        // VdsAgent.onFragmentTransactionReplace receives its result.
        VdsAgent.onFragmentTransactionReplace(ft, R.id.content_placeholder, newFragment, tag,
                ft.replace(R.id.content_placeholder, newFragment, tag));
        if (addToStack)
            ft.addToBackStack(null);
        // Checked again just before committing; commitAllowingStateLoss commits even after state
        // has been saved, but this transaction may then be lost if the activity is restored.
        if (!isFinishing()) {
            ft.commitAllowingStateLoss();
        }
        // Only mFragment is updated here; mCurFragmentTag keeps its old value, since only
        // addFragment sets it.
        mFragment = newFragment;
    }

    /**
     * 添加Fragment
     */
    protected void addFragment(Fragment fragment) {
        addFragment(fragment, null, fragment.getClass().getName(), false);
    }


    /**
     * 添加Fragment
     */
    protected void addFragment(Fragment targetFragment, Bundle args, String fragmentTag, boolean isAddToBackStack) {
        CommonLogger.i(getClass().getSimpleName(), "Call addFragment targetFragment=" + targetFragment + ", tag=" + fragmentTag);
        if (isFinishing()) return;
        if (args != null)
            targetFragment.setArguments(args);
        if(TextUtils.isEmpty(fragmentTag)){
            fragmentTag = targetFragment.getClass().getName();
        }

        boolean toExecuteFragmentTrans = false;

        // On the first call no fragment is tracked, so nothing needs hiding and the target is
        // added in its own transaction, skipping the steps below.
        if (TextUtils.isEmpty(mCurFragmentTag)) {//没有添加过fragment。直接add 当前fragment
            CommonLogger.i(getClass().getSimpleName(), "addFragment first add");
            performAddFragment(targetFragment, fragmentTag, isAddToBackStack);
            mCurFragmentTag = fragmentTag;
            mFragment = targetFragment;
            return;
        }

        // Example: after addFragment(A, "a") and addFragment(B, "b"), this transaction hides A
        // while B is added separately; a later addFragment(A, "a") hides B and shows the same A
        // instance here.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        //hide old fragment
        Fragment oldFragment = fm.findFragmentByTag(mCurFragmentTag);
        if (oldFragment != null) {//hide old frag
            CommonLogger.i(getClass().getSimpleName(), "addFragment hide old one");
            fragmentTransaction.hide(oldFragment);
            toExecuteFragmentTrans = true;
        }

        Fragment newFragment = fm.findFragmentByTag(fragmentTag);
        if (newFragment == null) {// new one not added  , add it
            CommonLogger.i(getClass().getSimpleName(), "addFragment add new one");
            performAddFragment(targetFragment, fragmentTag, isAddToBackStack);
            mFragment = targetFragment;
        } else if (targetFragment != newFragment) {//this tag with other object, can not show, replace it
            replaceFragment(targetFragment, null, fragmentTag, isAddToBackStack);
        } else {//has been added , so show it
            CommonLogger.i(getClass().getSimpleName(), "addFragment show exists");
            VdsAgent.onFragmentShow(fragmentTransaction, newFragment, fragmentTransaction.show(newFragment));
            toExecuteFragmentTrans = true;
        }

        // Committed only when a hide or show was queued; in the add and replace branches the
        // target already went through its own transaction.
        if (toExecuteFragmentTrans)
            fragmentTransaction.commitAllowingStateLoss();
        mCurFragmentTag = fragmentTag;
        mFragment = targetFragment;
    }

    /**
     * Builds an add transaction separate from any hide or show transaction the caller holds, and
     * commits it unless the activity is finishing.
     */
    protected void performAddFragment(Fragment targetFragment, String fragmentTag, boolean isAddToBackStack) {
        CommonLogger.i(getClass().getSimpleName(), "Call performAddFragment targetFragment=" + targetFragment + ", tag=" + fragmentTag);
        if (isFinishing()) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        VdsAgent.onFragmentTransactionAdd(fragmentTransaction, R.id.content_placeholder, targetFragment, fragmentTag,
                fragmentTransaction.add(R.id.content_placeholder, targetFragment, fragmentTag));
        if (isAddToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }

        if (!isFinishing()) {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // The fragment receives the new intent after the activity has handled it.
        if (mFragment instanceof BaseFragment)
            ((BaseFragment) mFragment).onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current fragment sees the key event first; if it returns true, the activity's
        // default handling, such as Back, is skipped.
        if (mFragment instanceof BaseFragment && ((BaseFragment) mFragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
