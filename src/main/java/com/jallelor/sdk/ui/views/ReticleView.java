/*
 * Draws four L-shaped corner brackets just inside its bounds, using a Paint supplied from outside,
 * and animates them inward or outward as zoom feedback. onSizeChanged sets the padded base
 * rectangle and the bracket length. The two animators derive cornerRect from that base on every
 * frame. onDraw draws nothing until both a size and a paint exist.
 */
package com.jallelor.sdk.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ReticleView extends View {
    private Paint paint;

    private RectF baseRect;
    private RectF cornerRect;
    private float cornerLength = 120f;

    /**
     * Records the requested state rather than the animation progress, so repeated zoomIn or
     * zoomOut calls are ignored.
     */
    private ZoomState zoomState = ZoomState.ZOOMED_OUT;

    /**
     * Zooming in moves the inset from 0 to 20 pixels over 200 ms after a 50 ms delay; zooming out
     * returns over 100 ms with no delay. These initializers run after the super constructor, so
     * the listener can reference this view.
     */
    private ValueAnimator zoomInAnimator = createZoomAnimator(0, 20, 200, 50);
    private ValueAnimator zoomOutAnimator = createZoomAnimator(20, 0, 100, 0);

    private void updateCornerLength() {
        if (baseRect == null || baseRect.height() == 0) {
            // The bracket length is 10% of the padded height. A 1000-pixel-high view pads to 992,
            // giving 99.2; before any size is known the length is 120.
            cornerLength = 120;
        } else cornerLength = baseRect.height() * 0.1f;
    }

    public void zoomIn() {
        if (zoomState == ZoomState.ZOOMED_IN) return;
        zoomState = ZoomState.ZOOMED_IN;
        // end() jumps the opposite animation to its final inset, so the new animation starts from
        // a settled rectangle.
        if (zoomOutAnimator.isRunning()) zoomOutAnimator.end();
        zoomInAnimator.start();
    }

    public void zoomOut() {
        if (zoomState == ZoomState.ZOOMED_OUT) return;
        zoomState = ZoomState.ZOOMED_OUT;
        if (zoomInAnimator.isRunning()) zoomInAnimator.end();
        zoomOutAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRect == null || paint == null) return;

        // Left top
        canvas.drawLine(cornerRect.left, cornerRect.top, cornerRect.left, cornerRect.top + cornerLength, paint);
        canvas.drawLine(cornerRect.left, cornerRect.top, cornerRect.left + cornerLength, cornerRect.top, paint);

        // Bottom left
        canvas.drawLine(cornerRect.left, cornerRect.bottom, cornerRect.left, cornerRect.bottom - cornerLength, paint);
        canvas.drawLine(cornerRect.left, cornerRect.bottom, cornerRect.left + cornerLength, cornerRect.bottom, paint);

        // Right top
        canvas.drawLine(cornerRect.right, cornerRect.top, cornerRect.right, cornerRect.top + cornerLength, paint);
        canvas.drawLine(cornerRect.right, cornerRect.top, cornerRect.right - cornerLength, cornerRect.top, paint);

        // Bottom right
        canvas.drawLine(cornerRect.right, cornerRect.bottom, cornerRect.right, cornerRect.bottom - cornerLength, paint);
        canvas.drawLine(cornerRect.right, cornerRect.bottom, cornerRect.right - cornerLength, cornerRect.bottom, paint);
    }

    public ReticleView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float padding = 4f;
        cornerRect = new RectF(0, 0, w, h);
        cornerRect.inset(padding, padding);
        // baseRect shares this object only until the first animation frame. applyAnimatedInset
        // then replaces cornerRect with a copy, so baseRect keeps the padded bounds.
        baseRect = cornerRect;
        updateCornerLength();
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
        invalidate();
    }

    public ReticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ValueAnimator createZoomAnimator(int fromInset, int toInset, int duration, int delay) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromInset, toInset)
                .setDuration(duration);
        animator.addUpdateListener(this::applyAnimatedInset);
        animator.setStartDelay(delay);
        return animator;
    }

    public ReticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReticleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAnimatedInset(ValueAnimator animator) {
        float inset = (float) animator.getAnimatedValue();
        // Copying the base on every frame keeps insets from accumulating. An inset of 20 applied
        // to 4..996 gives 24..976.
        RectF newRect = new RectF(baseRect);
        newRect.inset(inset, inset);
        cornerRect = newRect;
        invalidate();
    }

    private enum ZoomState {
        ZOOMED_OUT, ZOOMED_IN
    }
}
