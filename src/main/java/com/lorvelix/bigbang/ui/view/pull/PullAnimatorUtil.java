/*
 * Stretches a header view as the user pulls and animates it back afterwards. pullAnimator sets the
 * height from a damped pull distance, capped at a maximum, and scales the width by the same factor
 * so the aspect ratio is kept. resetAnimator animates height, width and horizontal translation
 * back to the base values together over 100 ms with deceleration.
 */
package com.lorvelix.bigbang.ui.view.pull;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class PullAnimatorUtil {

    public static void pullAnimator(final View headerView, int baseHeight, int baseWidth, int distance, int MAX_PULL_HEIGHT) {
        if (headerView == null)
            return;
        //Compute the scale factor
        int paddingViewHeight = Math.min(baseHeight + MAX_PULL_HEIGHT, (int) Math.pow(distance, 0.8) + baseHeight);
        // With the example above the factor is 295/200 = 1.475, so a base width of 400 becomes
        // 590.
        float scaleFactor = (float) paddingViewHeight / baseHeight;
        headerView.getLayoutParams().height = paddingViewHeight;
        headerView.getLayoutParams().width = (int) (scaleFactor * baseWidth);
        headerView.requestLayout();
    }

    public static void resetAnimator(final View headerView, int baseHeight, int baseWidth) {
        if (headerView == null)
            return;
        //height
        ValueAnimator heightValueAnimator = ValueAnimator.ofInt(headerView.getLayoutParams().height, baseHeight);
        heightValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int param = (int) animation.getAnimatedValue();
                headerView.getLayoutParams().height = param;
            }
        });
        //width
        ValueAnimator widthValueAnimator = ValueAnimator.ofInt(headerView.getLayoutParams().width, baseWidth);
        widthValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int param = (int) animation.getAnimatedValue();
                headerView.getLayoutParams().width = param;
            }
        });
        //position
        ValueAnimator translationValueAnimator = ValueAnimator.ofInt((int) headerView.getTranslationX(), 0);
        translationValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int param = (int) animation.getAnimatedValue();
                headerView.setTranslationX(param);
                // Only this listener requests layout; the height and width listeners just write
                // layout params and rely on this call, made on the same frames because the set
                // plays all three together.
                headerView.requestLayout();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(100);
        // All three run at once and share the set's duration and interpolator.
        animatorSet.play(heightValueAnimator).with(widthValueAnimator).with(translationValueAnimator);
        animatorSet.start();
    }

}
