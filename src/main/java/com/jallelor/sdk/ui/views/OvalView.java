/*
 * Tints the whole view with a translucent version of the stroke color, cuts a 3:4 oval hole in the
 * tint and outlines the oval, acting as a framing mask. onSizeChanged computes the oval bounds
 * that onDraw and onLayout both read, so they need a measured size first. Children are stretched
 * to the oval's bounding box. An attached ReticleView is shown or hidden with the hole and is
 * repainted with the same stroke Paint.
 */
package com.jallelor.sdk.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jallelor.sdk.R;

public class OvalView extends ViewGroup {

    private boolean reticleHidden;

    /**
     * Field initializers run after the super constructor, so getContext() is already available
     * here; the default color is the white resource.
     */
    private int strokeColor = getContext().getResources().getColor(R.color.jallelor__white);
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint clearPaint = new Paint();

    private RectF ovalRect, insetRect;
    private ReticleView reticleView;

    public OvalView(Context context) {
        super(context);
        setupPaints();
    }

    private void setupPaints() {
        // A ViewGroup skips onDraw by default; without this call the overlay would never be
        // painted.
        setWillNotDraw(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(8);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(strokeColor);
        // setColor resets alpha, so alpha 50 out of 255 must follow every color change, as
        // setStrokeColor also does.
        fillPaint.setAlpha(50);

        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private RectF getRectForOval() {
        float[] oval = computeOvalSize(getWidth(), getHeight());
        float left = (getWidth() - oval[0]) / 2;
        float top = (getHeight() - oval[1]) / 2;
        return new RectF(left, top, left + oval[0], top + oval[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the overlay
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        // Erase the oval hole
        if (!reticleHidden) {
            // The CLEAR xfermode writes transparent pixels and removes the tint inside the oval.
            // When the reticle is hidden, the tint stays and only the outline is drawn over it.
            canvas.drawOval(insetRect, clearPaint);
        }
        // Draw the oval outline
        canvas.drawOval(insetRect, strokePaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children get the full oval box, not the 20-pixel inset rectangle used for drawing.
            child.layout((int) ovalRect.left, (int) ovalRect.top, (int) ovalRect.right, (int) ovalRect.bottom);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ovalRect = getRectForOval();
        insetRect = new RectF(ovalRect);
        // The inset shrinks each side by 20 pixels, so a box spanning 54 to 1026 horizontally
        // becomes 74 to 1006.
        insetRect.inset(20, 20);
    }

    public void setReticleHidden(boolean hidden) {
        reticleHidden = hidden;
        int reticleVisibility = reticleHidden ? View.GONE : View.VISIBLE;
        if (null != reticleView) {
            reticleView.setVisibility(reticleVisibility);
        }
    }

    public void setReticleView(ReticleView reticleView) {
        this.reticleView = reticleView;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);

        fillPaint.setColor(strokeColor);
        fillPaint.setAlpha(50);

        if (null != reticleView) {
            // The same Paint instance is handed over, so the reticle follows any later change to
            // it.
            reticleView.setPaint(strokePaint);
        }

        invalidate();
    }

    public OvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaints();
    }

    public OvalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaints();
    }

    public OvalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupPaints();
    }

    /**
     * Keeps width to height at 3:4, sized at 75% of the view height, and shrinks it to 90% of the
     * width if it is too wide. For a 1080x1920 view: h=1440 and w=1080, which exceeds 972, so
     * w=972 and h=1296. getRectForOval then centers it at left 54, top 312.
     */
    private static float[] computeOvalSize(float width, float height) {
        float H_RATIO = 0.75f;  // oval height relative to the view height
        float W_MAX = 0.9f;     // maximum oval width relative to the view width

        float h = H_RATIO * height;
        float w = 0.75f * h;

        if (w > W_MAX * width) {
            w = W_MAX * width;
            h = w / 0.75f;
        }
        return new float[]{w, h};
    }
}
