/*
 * Lets one activity collapse into a floating bubble and later expand back, with all state held in
 * a lazily created singleton. zoomInActivity stores the group, member and owner info and a weak
 * reference to the activity. It then collapses the window, hooks the room mic listener and posts
 * "event_show_floating". show displays the held float view, first building one through setZoomView
 * when none is alive. Clicking the bubble runs zoomOutActivity, which destroys it and restores the
 * window. showFloatViewTop is a separate path that places a view at the top of an activity over a
 * dimmed backdrop.
 */
package com.lorvelix.bigbang.ui.view.floating;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.base.utils.ActivityUtils;
import com.lorvelix.bigbang.base.utils.CommonViewUtils;
import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.im.model.GroupInfoModel;
import com.lorvelix.bigbang.im.model.MemberInfo;
import com.lorvelix.bigbang.im.model.OwnerInfo;
import com.lorvelix.bigbang.ui.activity.HomeActivity;
import com.lorvelix.bigbang.ui.activity.group.GroupChatActivity;
import com.lorvelix.bigbang.ui.listener.IRoomMicListener;
import com.lorvelix.bigbang.ui.ugc.browse.extension.MixExtensionKt;
import com.lorvelix.bigbang.ui.view.SmallWindow;
import com.lorvelix.bigbang.ui.view.SmallWindowAnim;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.utils.SystemTool;

import java.lang.ref.WeakReference;
import java.util.List;

public class FloatViewManager {

    private static final String TAG = "IMLogic#" + FloatViewManager.class.getSimpleName();

    private volatile static FloatViewManager sInst;
    /**
     * Held weakly so the manager never keeps the bubble alive. A cleared reference fails every "!=
     * null && get() != null" check below, just as a null field does.
     */
    private WeakReference<IFloatView> mFloatViewRef;
    /**
     * The collapsed activity, also held weakly. setFloatingIcon dereferences it without a check,
     * so it must be set before a bubble is built.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * Set only by zoomInActivity. show may pass it to setZoomView, which reads its avatar, so it
     * must be non-null by then.
     */
    private GroupInfoModel mGroupInfo;
    private MemberInfo mMineInfo;
    private OwnerInfo mOwnerInfo;

    /**
     * Registered on the room handler by zoomInActivity. It forwards mic on and off to the bubble's
     * voice view, and does nothing while no float view is alive.
     */
    private IRoomMicListener mRoomMicListener = new IRoomMicListener() {
        @Override
        public void onVoiceOnState() {
            if (mFloatViewRef != null && mFloatViewRef.get() != null) {
                setZoomContentByMicState(mFloatViewRef.get().getView(), true);
            }
        }

        @Override
        public void onVoiceOffState() {
            if (mFloatViewRef != null && mFloatViewRef.get() != null) {
                setZoomContentByMicState(mFloatViewRef.get().getView(), false);
            }
        }
    };

    /**
     * Logs the current state and accepts a root view only when it belongs to an activity whose
     * simple class name equals HomeActivity's. A root with no findable activity is rejected.
     */
    private IFloatingVerifier mVerifier = new IFloatingVerifier() {
        @Override
        public boolean isValid(ViewGroup rootView) {
            CommonLogger.i(TAG, "FloatingVerifier isValid activity=" + (mActivityRef == null ? null : mActivityRef.get())
                    + ", floatView=" + (mFloatViewRef == null ? null : mFloatViewRef.get()));
            Activity activity = ActivityUtils.findActivity(rootView);
            return activity != null && TextUtils.equals(activity.getClass().getSimpleName(), HomeActivity.class.getSimpleName());
        }
    };

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check skip the lock
     * once the instance exists, and the second check stops two threads from both creating one.
     */
    public static FloatViewManager getInstance() {
        if (sInst == null) {
            synchronized (FloatViewManager.class) {
                if (sInst == null) {
                    sInst = new FloatViewManager();
                }
            }
        }

        return sInst;
    }

    /**
     * Replaces the held reference without hiding or destroying any previous view.
     */
    public void setView(IFloatView view) {
        CommonLogger.i(TAG, "setView view=" + view
                + ", activity=" + (mActivityRef == null ? null : mActivityRef.get())
                + ", floatView=" + (mFloatViewRef == null ? null : mFloatViewRef.get()));
        mFloatViewRef = new WeakReference<IFloatView>(view);
    }

    /**
     * When no float view is alive, builds one from the stored group info and calls itself again to
     * show it.
     */
    public void show(Activity activity) {
        CommonLogger.i(TAG, "show activity=" + activity
                + ", floatView=" + (mFloatViewRef == null ? null : mFloatViewRef.get()));
        if (mFloatViewRef != null && mFloatViewRef.get() != null) {
            IFloatView view = mFloatViewRef.get();
            view.show(activity);
        } else {
            setZoomView(activity, mGroupInfo, 0, 0);
            show(activity);
        }
    }

    /**
     * Does nothing when no float view is alive. The reference is kept, so show can reuse the view.
     */
    public void hideView() {
        CommonLogger.i(TAG, "hideView activity=" + (mActivityRef == null ? null : mActivityRef.get())
                + ", floatView=" + (mFloatViewRef == null ? null : mFloatViewRef.get()));
        if (mFloatViewRef != null && mFloatViewRef.get() != null) {
            IFloatView view = mFloatViewRef.get();
            view.hide();
        }
    }

    /**
     * Unlike hideView, this drops the reference after destroying, so the next show builds a new
     * bubble.
     */
    public void destroyView() {
        CommonLogger.i(TAG, "destroyView activity=" + (mActivityRef == null ? null : mActivityRef.get())
                + ", floatView=" + (mFloatViewRef == null ? null : mFloatViewRef.get()));
        if (mFloatViewRef != null && mFloatViewRef.get() != null) {
            IFloatView view = mFloatViewRef.get();
            view.destroy();
            mFloatViewRef = null;
        }
    }

    /**
     * Finishes the collapsed activity and forgets it, leaving any bubble in place.
     */
    public void destroyWindow() {
        CommonLogger.i(TAG, "destroyWindow activity=" + (mActivityRef == null ? null : mActivityRef.get())
                + ", floatView=" + (mFloatViewRef == null ? null : mFloatViewRef.get()));
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
            mActivityRef = null;
        }
    }

    /**
     * True only while both the bubble and the collapsed activity are still reachable.
     */
    public boolean isFloatingMode() {
        CommonLogger.i(TAG, "isFloatingMode activity=" + (mActivityRef == null ? null : mActivityRef.get())
                + ", floatView=" + (mFloatViewRef == null ? null : mFloatViewRef.get()));
        return mFloatViewRef != null
                && mFloatViewRef.get() != null
                && mActivityRef != null
                && mActivityRef.get() != null;
    }

    public boolean isSameRoom(String roomId) {
        if (mGroupInfo == null) {
            return false;
        } else {//判断是否同一房间
            // TextUtils.equals treats two nulls as equal, so a null roomId matches a group whose
            // group_id is null.
            if (TextUtils.equals(roomId, mGroupInfo.group_id)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reverses zoomInActivity's window change: full size, opaque, and FLAG_NOT_TOUCH_MODAL cleared
     * so the window again takes every touch. It does nothing if the activity is gone.
     */
    public void zoomOutActivity() {
        CommonLogger.i(TAG, "zoomOutActivity activity=" + (mActivityRef == null ? null : mActivityRef.get())
                + ", floatView=" + (mFloatViewRef == null ? null : mFloatViewRef.get()));
        if (mActivityRef != null && mActivityRef.get() != null) {
            destroyView();

            //恢复窗口状态
            Window window = mActivityRef.get().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.alpha = 1.0f;
            window.setAttributes(params);
        }
    }

    private void moveToFront() {
        Intent intent = new Intent(mActivityRef.get(), GroupChatActivity.class);
        mActivityRef.get().startActivity(intent);
    }


    /**
     * Overwrites any earlier activity and info, so only the most recent collapsed activity is
     * tracked.
     */
    public void zoomInActivity(Activity newActivity, GroupInfoModel groupInfo, MemberInfo minInfo, OwnerInfo ownerInfo) {
        CommonLogger.i(TAG, "zoomInActivity"
                + " OldActivity=" + (mActivityRef == null ? null : mActivityRef.get())
                + ", newActivity=" + newActivity
                + ", floatView=" + (mFloatViewRef == null ? null : mFloatViewRef.get()));
        mGroupInfo = groupInfo;
        mMineInfo = minInfo;
        mOwnerInfo = ownerInfo;
        mActivityRef = new WeakReference<Activity>(newActivity);

        //改变窗口大小 透明度 状态
        final Window window = newActivity.getWindow();
        // Posted to the decor view, so it runs on the UI thread after a 10 ms delay. The window
        // becomes a fully transparent 5x5 px window. FLAG_NOT_TOUCH_MODAL lets touches outside it
        // reach the windows behind.
        window.getDecorView().postDelayed(() -> {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = 5;
            params.width = 5;
            params.alpha = 0.0f;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            window.setAttributes(params);
        }, 10);

        SimpleIMManager.getInst().getRoomHandler().setRoomMicListener(mRoomMicListener);
        EventDispatcher.getInstance().postEvent("event_show_floating", null);
    }


    /**
     * role and chatId are not read. groupId must be non-null because its avatar is loaded.
     */
    public void setZoomView(final Activity activity, GroupInfoModel groupId, int role, int chatId) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_floating_view, null);
        // Tapping anywhere on the bubble expands the activity again.
        view.setOnClickListener(v -> zoomOutActivity());
        // Starts the voice view in step with the current mic state, rather than waiting for the
        // listener's next callback.
        setZoomContentByMicState(view,SimpleIMManager.getInst().getRoomHandler().isVoiceState());

        SimpleFloatView.Builder builder = new SimpleFloatView.Builder(activity);
        builder.setContentView(view);
        builder.setGravity(Gravity.RIGHT, 0, 0);
        builder.setVerifier(mVerifier).build();

        setFloatingIcon(view, groupId.getAvatar());
    }

    /**
     * Applies the state after 500 ms: true starts the voice animation, false stops it. parent must
     * contain R.id.sw_voice.
     */
    private void setZoomContentByMicState(View parent, Boolean state) {
            final SmallWindow smallWindow = parent.findViewById(R.id.sw_voice);
        smallWindow.postDelayed(() -> {
            if (state) {
                smallWindow.voiceAnimate();
            } else {
                smallWindow.stopAnim();
            }
        },500);
    }

    /**
     * 悬浮窗icon ：截图执行动画
     */
    private void setFloatingIcon(View view, String str) {
        // Snapshots the collapsed activity's whole decor view and hands it to the shrink animation
        // view at 260.
        Bitmap bitmap = MixExtensionKt.getViewBitmap(mActivityRef.get().getWindow().getDecorView());

        ImageView imageView = view.findViewById(R.id.iv_small_group_avatar);
        SmallWindowAnim smallWindow = view.findViewById(R.id.sw_anim);
        RelativeLayout windowLayout = view.findViewById(R.id.rl_small_window);
        View animBac = view.findViewById(R.id.anim_bac);

        MixExtensionKt.setNoColorUrl(str, imageView);
        smallWindow.smallBitmap(bitmap);
        // After 300 ms, hides the animation and its backdrop. The bubble is then resized to the
        // measured size of rl_small_window, 300 dp from the top, and the inner margins are
        // cleared. By then the bubble must have FrameLayout.LayoutParams, or the cast at 264
        // fails.
        smallWindow.postDelayed(() -> {
            smallWindow.setVisibility(View.GONE);
            animBac.setVisibility(View.GONE);
            FrameLayout.LayoutParams oldLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            oldLayoutParams.height = windowLayout.getMeasuredHeight();
            oldLayoutParams.width = windowLayout.getMeasuredWidth();
            oldLayoutParams.topMargin = MixExtensionKt.dp2px(view, 300);
            view.setLayoutParams(oldLayoutParams);

            RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) windowLayout.getLayoutParams();
            newLayoutParams.setMargins(0, 0, 0, 0);
            windowLayout.setLayoutParams(newLayoutParams);
        }, 300);
    }


    /**
     * TOP
     */
    public void showFloatViewTop(Activity activity, View view) {
        // Uses a 0.6 dim and the application panel window type. Passing -1 as flagType adds no
        // extra flags.
        View bottomView = CommonViewUtils.newInstance(activity, R.layout.layout_view_back);
        showFloatViewTop(activity, view, bottomView, 0.6f, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, -1,
                R.style.top_slide_animation);
    }

    /**
     * 悬浮窗 View:底部填充父布局
     *
     * @param bottomView   底部填充父布局
     * @param topView      悬浮View
     * @param dimAmount    背景遮罩范围
     * @param flagType     WindowManager.LayoutParams.FLAG_* 聚焦
     * @param typeValue    WindowManager.LayoutParams.TYPE_* 悬浮集中自定义
     * @param styleXmlName AnimationDialog动画
     */
    public void showFloatViewTop(Activity activity, View topView, View bottomView, float dimAmount, int
            typeValue, int flagType, int styleXmlName) {
        // Adjusts the top view's padding for a display cutout once the activity's decor view has
        // been laid out.
        setPaddingTop(activity, topView);

        final WindowManager window = activity.getWindowManager();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Full-screen, laid out in screen coordinates. flagType, typeValue, dimAmount and
        // styleXmlName are applied only when positive, so zero or -1 keeps the defaults.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams
                .FLAG_LAYOUT_IN_SCREEN;
        if (flagType > 0)
            params.flags = flagType | params.flags;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP;
        if (typeValue > 0)
            params.type = typeValue;
        if (dimAmount > 0)
            params.dimAmount = dimAmount;

        if (styleXmlName > 0)
            params.windowAnimations = styleXmlName;

        // Consumes every touch on the top view. A press whose raw Y lies below the top view's
        // height removes it, unless the activity is finishing.
        topView.setOnTouchListener((v, event) -> {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (event.getRawY() > topView.getHeight() && !activity.isFinishing()) {
                        activity.getWindowManager().removeView(topView);
                    }
                    break;
            }
            return true;
        });
        // Detaching the top view, by the touch handler or by hideFloatingView, also removes the
        // backdrop, so both leave together.
        topView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                activity.getWindowManager().removeView(bottomView);
            }
        });
        // One params object serves both windows. The backdrop is added first, filling the screen
        // with the alpha animation. The fields are then reset so the top view wraps its content
        // and uses the caller's animation.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.alpha_animation;
        window.addView(bottomView, params);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = styleXmlName;
        window.addView(topView, params);
    }

    /**
     * Skipped once the activity is finishing.
     */
    public void hideFloatingView(Activity activity, View topView) {
        if (activity != null && !activity.isFinishing())
            activity.getWindowManager().removeView(topView);
    }

    public void setPaddingTop(Activity activity, View dialog) {
        View contentView = activity.getWindow().getDecorView();
        // Posted so the root window insets can be read after layout. Without a cutout, or below
        // API 28, the padding is left as it was.
        contentView.post(() -> {
            if (Build.VERSION.SDK_INT >= 28) {
                DisplayCutout displayCutout = contentView.getRootWindowInsets().getDisplayCutout();
                int top = 0;
                if (displayCutout != null) {
                    top = displayCutout.getSafeInsetTop();
                }

                List<Rect> rectList = null;
                if (displayCutout != null) {
                    rectList = displayCutout.getBoundingRects();
                }

                if (rectList != null && rectList.size() > 0) {
                    // Top padding is 40 dp minus the cutout's safe inset. For example, if dip2px
                    // gives 120 px and the inset is 90 px, the padding is 30 px.
                    dialog.setPadding(0, (int) SystemTool.dip2px(activity, 40) - top, 0, 0);
                }

            }

        });
    }
}
