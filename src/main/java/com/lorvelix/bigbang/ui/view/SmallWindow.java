/*
 * Frame animation of the voice indicator. voiceAnimate hands the live voice frames and the value
 * 80 to FrameAnimView and starts it. stopAnim stops the frames and shows the first one.
 */
package com.lorvelix.bigbang.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvelix.bigbang.utils.AnimationUtil;

/**
 * Voice indicator of the floating small window: the live voice frames run while someone speaks
 * in the room, and rest on the first frame otherwise.
 */
public class SmallWindow extends FrameAnimView {

    public SmallWindow(Context context) {
        super(context);
    }

    public SmallWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void voiceAnimate() {
        setResIds(AnimationUtil.INSTANCE.getLIVE_VOICE_ANIM(), 80);
        startAnim();
    }

    @Override
    public void stopAnim() {
        super.stopAnim();
        // Set after super.stopAnim, so the view always rests on the first frame, whatever the stop
        // left showing.
        setImageResource(AnimationUtil.INSTANCE.getLIVE_VOICE_ANIM()[0]);
    }
}
