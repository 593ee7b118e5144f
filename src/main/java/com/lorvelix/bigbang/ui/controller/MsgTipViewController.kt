package com.lorvelix.bigbang.ui.controller

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SessionItemModel
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel
import com.lorvelix.bigbang.ui.listener.IShowTipListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.view.SingleMsgTipView
import com.lorvelix.log.CommonLogger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class MsgTipViewController {
    val TAG = "IMLogic#" + javaClass.simpleName
    private lateinit var mTipView: SingleMsgTipView;
    private var mHideDisposable: Disposable? = null;

    var mShowListener: IShowTipListener? = null;

    private var mSessionListened = false;
    private val mSessionUpdateListener: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, `object`: Any?) {
            CommonLogger.i(TAG, "mSessionUpdateListener receive session update obj=" + `object`)
            if (`object` is SessionItemModel) {
                val session: SessionItemModel = `object`
                if (session.mUnreadCnt <= 0) return
                showNewSession(session)
            }
        }
    }

    fun registerSessionListener() {
        if (mSessionListened) return;
        CommonLogger.i(TAG, "register session update $this")
        EventDispatcher.getInstance().observerForever("event_session_update", mSessionUpdateListener);
        mSessionListened = true;
    }

    fun unRegisterSessionListener() {
        CommonLogger.i(TAG, "unregister session update $this")
        EventDispatcher.getInstance().removeObserver("event_session_update", mSessionUpdateListener);
        mSessionListened = false;
    }

    private fun showNewSession(newSession: SessionItemModel) {
        CommonLogger.i(TAG, "showNewSession session=" + newSession)
        mShowListener?.apply {
            if (!canShow()) return
        }
        showTipView(newSession)
    }

    fun showTipView(newSession: SessionItemModel?) {
        CommonLogger.i(TAG, "showTipView mHideMsgPop=" + mHideMsgPop + ", newSession=" + newSession)
        if (!mHideMsgPop) {//立即隐藏旧的，并显示新的
            mHideDisposable?.dispose()
            hideTipView(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    //显示弹窗
                    doShowTip(newSession)
                }

                override fun onAnimationStart(p0: Animation?) {
                }
            })
        } else {
            //显示弹窗
            doShowTip(newSession)
        }
    }

    private var mHideMsgPop: Boolean = true;
    private fun doShowTip(newSession: SessionItemModel?) {
        CommonLogger.i(TAG, "doShowTip newSession=" + newSession)
        mTipView.bindData(
                newSession,
                mSessionTouchListener as View.OnTouchListener,
                null,null
        )
        mTipView.visibility = View.VISIBLE;
        mTipView.animation = getShowAnimation();
        startHidePending();
    }

    private fun getShowAnimation(): Animation {
        val anims: AnimationSet = AnimationSet(true);
        val alpha = AlphaAnimation(0f, 1f);
        val trans = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, //xfrom
                Animation.RELATIVE_TO_SELF, 0f, //xto
                Animation.RELATIVE_TO_SELF, -1f, // yfrom
                Animation.RELATIVE_TO_SELF, 0f // yto
        );
        anims.addAnimation(alpha);
        anims.addAnimation(trans);
        anims.duration = 200;
        return anims;
    }

    private fun startHidePending() {
        mHideMsgPop = false;
        mHideDisposable = Observable.just(true).delay(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Boolean> {
                    override fun accept(t: Boolean?) {
                        hideTipView(null);
                    }
                });
    }

    fun hideTipView(listener: Animation.AnimationListener?) {
        CommonLogger.i(TAG, "hideTipView listener=" + listener)
        mHideDisposable?.dispose()
        mTipView.visibility = View.GONE;
        mTipView.animation = getHideAnimation(listener);
        mHideMsgPop = true;
    }

    private val mSessionTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            val targetTag = v?.getTag(R.id.tag_tip_avatar)
            (targetTag as? SessionItemModel)?.let {
                SimpleIMManager.getInst().openChat(mTipView.context, it.mSessionId, JoinFromInfoModel())
            }
            hideTipView(null)
        }
    }

    private fun getHideAnimation(listener: Animation.AnimationListener?): Animation {
        val anims: AnimationSet = AnimationSet(true);
        val alpha = AlphaAnimation(1f, 0f);
        val trans = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, //xfrom
                Animation.RELATIVE_TO_SELF, 0f, //xto
                Animation.RELATIVE_TO_SELF, 0f, // yfrom
                Animation.RELATIVE_TO_SELF, -1f // yto
        )
        anims.addAnimation(alpha);
        anims.addAnimation(trans);
        anims.duration = 200;
        if (listener != null) anims.setAnimationListener(listener);
        return anims;
    }

    constructor(mTipView: SingleMsgTipView) {
        this.mTipView = mTipView
    }


}
