/*
 * A ProgressBar that moves its progress to a target value through one reusable linear
 * ObjectAnimator on the "progress" property, created in every constructor.
 */
package com.jallelor.sdk.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

public class ProgressView extends ProgressBar {

    private ObjectAnimator animator;

    public ProgressView(Context context) {
        super(context);
        animator = ObjectAnimator.ofInt(this, "progress", 0);
        configureAnimator();
    }

    private void configureAnimator() {
        // With auto-cancel on, starting this animator cancels any other ObjectAnimator running on
        // the same target and property.
        animator.setAutoCancel(true);
        animator.setInterpolator(new LinearInterpolator());
    }

    public void animateProgress(int progress, long durationMs) {
        // Given a single value, the animator reads the current progress at start and animates from
        // there, so each call continues from wherever the bar is.
        animator.setIntValues(progress);
        animator.setDuration(durationMs);
        animator.start();
    }

    public void cancelAnimation() {
        // Cancelling leaves the progress at its current intermediate value.
        animator.cancel();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ObjectAnimator.ofInt(this, "progress", 0);
        configureAnimator();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator = ObjectAnimator.ofInt(this, "progress", 0);
        configureAnimator();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        animator = ObjectAnimator.ofInt(this, "progress", 0);
        configureAnimator();
    }
}
