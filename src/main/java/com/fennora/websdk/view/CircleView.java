/*
 * Full-window view that draws one filled circle whose radius is driven by a ValueAnimator. For a
 * zoom-in the radius grows from 0 to just past the farthest screen corner; for a zoom-out it
 * shrinks back to 0. start takes its center, screen size, duration, interpolator and listener from
 * a CircleZoomAnimHelper.Builder, or falls back to the display size and its center when none is
 * given. Each frame stores the radius and calls invalidate, and onDraw paints the circle with it.
 */
package com.fennora.websdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.View;

import com.fennora.sdk.utils.DensityUtil;

public class CircleView extends View {
    /**
     * Current radius in pixels, written by the animator on each frame and read by onDraw; it is 0
     * before start.
     */
    private float radius = 0;
    private boolean isZoom = true;
    private Point startPoint;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CircleZoomAnimHelper.Builder builder;
    private CircleZoomAnimHelper.OnAnimationListener mAnimationListener;

    public CircleView(Context context, int color, int dimAlpha) {
        super(context);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(10f);
        // setAlpha replaces the alpha of the color set above, so dimAlpha alone decides the
        // circle's opacity.
        mPaint.setAlpha(dimAlpha);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startPoint != null) {
            if (!isZoom) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            canvas.drawCircle(startPoint.x, startPoint.y, radius, mPaint);
        } else {
            // Before start sets startPoint, the circle is centered on the view itself.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
        }
    }

    public void start(boolean isZoom, CircleZoomAnimHelper.Builder builder) {
        int duration = 200;
        if (builder != null) {
            this.builder = builder;
            mAnimationListener = builder.getOnAnimationListener();
            duration = builder.getDuration();
            screenWidth = builder.getScreenWidth();
            screenHeight = builder.getScreenHeight();
            // Fills in a missing point on the caller's builder itself, so the center stays set for
            // anyone reading the builder later.
            if (builder.getPoint() == null)
                builder.setPoint(new Point(screenWidth / 2, screenHeight / 2));
            startPoint = builder.getPoint();
        } else {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            startPoint = new Point(screenWidth / 2, screenHeight / 2);
        }
        this.isZoom = isZoom;
        // Computed only after the point and screen size are known, because it measures from
        // startPoint to the screen corners.
        float endValue = getMaxLine();
        if (this.isZoom) {
            //进入效果，从小到大
            startAnim(0, endValue, duration);
        } else {
            //退出效果，从大到小
            startAnim(endValue, 0, duration);
        }
    }

    /**
     * 获取最远半径
     */
    private float getMaxLine() {
        // 获取到四个点的数字，分别是左上、右上、右下、左下
        float xLT = startPoint.x;
        float yLT = startPoint.y;
        float line1 = (float) Math.sqrt(xLT * xLT + yLT * yLT);

        float xRT = screenWidth - startPoint.x;
        float yRT = startPoint.y;
        float line2 = (float) Math.sqrt(xRT * xRT + yRT * yRT);

        float xRD = screenWidth - startPoint.x;
        float yRD = screenHeight - startPoint.y;
        float line3 = (float) Math.sqrt(xRD * xRD + yRD * yRD);

        float xLD = startPoint.x;
        float yLD = screenHeight - startPoint.y;
        float line4 = (float) Math.sqrt(xLD * xLD + yLD * yLD);

        // Example: on a 1080×1920 screen with the center at (540, 960), each corner is
        // √(540²+960²) ≈ 1101.5 px away, so the radius ends at about 1101.5 px plus 100 dp.
        float result = Math.max(Math.max(line1, line2), Math.max(line3, line4));

        // 最后再加上一段余量，让宽一些
        result = result + DensityUtil.dp2px(100L);

        return result;
    }

    /**
     * 执行动画
     */
    private void startAnim(float start, float end, int duration) {
        // Duration is in milliseconds: 200 without a builder, otherwise the builder's value.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat delivers Float values, so the cast unboxes them; invalidate then
                // schedules onDraw with the new radius.
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both directions report through the same two calls: onAnimationEndIn when the
                // animator starts and onAnimationEndOut when it ends. The StartIn and StartOut
                // methods are never called here.
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndIn();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndOut();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (builder != null) {
            // Without a builder the animator keeps ValueAnimator's default interpolator.
            valueAnimator.setInterpolator(builder.getInterpolator());
        }
        valueAnimator.start();
    }
}
