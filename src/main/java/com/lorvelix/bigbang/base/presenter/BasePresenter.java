/*
 * Base presenter that holds its view weakly and forwards data to it only while it is still
 * attached. Each constructor derives the lifecycle owner used for disposal and a Context from what
 * it is given. attachView and detachView bracket the period in which bindData reaches the view.
 */
package com.lorvelix.bigbang.base.presenter;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.lorvelix.bigbang.base.interfaces.IBaseView;
import com.lorvelix.bigbang.base.interfaces.IPresenter;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BasePresenter extends BaseLifecyclePresenter implements IPresenter {

    protected WeakReference<IBaseView> mBaseViewRef;
    public Context mContext;

    public BasePresenter() {
        super(null);
    }

    public BasePresenter(LifecycleOwner owner) {
        super(owner);
        if (owner instanceof Context) {
            // Set only when the owner is itself a Context, such as an Activity; a Fragment owner
            // leaves mContext null.
            mContext = (Context) owner;
        }
    }

    public BasePresenter(Activity activity) {
        super(activity instanceof LifecycleOwner ? (LifecycleOwner) activity : null);
        mContext = activity;
    }

    public BasePresenter(Fragment fragment) {
        super(fragment);
        // getActivity returns null before the fragment is attached, in which case mContext stays
        // null.
        mContext = fragment.getActivity();
    }

    @Override
    public void attachView(IBaseView baseView) {
        mBaseViewRef = new WeakReference<>(baseView);
    }

    @Override
    public void detachView() {
        if (mBaseViewRef != null) {
            mBaseViewRef.clear();
            mBaseViewRef = null;
        }
    }

    @Override
    public boolean isViewAttached() {
        return mBaseViewRef != null && mBaseViewRef.get() != null;
    }

    @Override
    public void loadData() {
    }

    public void bindData(String action, IBaseModel baseModel, List<IBaseModel> data) {
        // Also covers a view that was garbage collected without detachView being called.
        if (!isViewAttached()) {
            return;
        }
        mBaseViewRef.get().bind(action, baseModel, data);
    }
}
