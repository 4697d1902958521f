/*
 * Builder collects the settings, and create() posts a task to the UI thread that adds a RectView
 * over the whole decor view and starts a ValueAnimator. The animator writes each value into the
 * view's fraction and invalidates it. Its end listener then removes the view again. Each create()
 * call builds a new view and animator, and the builder keeps no reference to them, so one builder
 * can run the transition more than once.
 */
package com.fennora.websdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * 方形转场: a full-window block of dimColor over the activity that is scaled along one axis
 * (horizontally for orientation 1, vertically otherwise) around the window's centre and removed
 * when the animation ends. Zoom grows it from nothing to the full window; otherwise it shrinks
 * from the full window to nothing and uncovers the page. Counterpart of CircleZoomAnimHelper.
 */
public class RectAnimHelper {

    /**
     * Draws one filled rect centred in the view. Its half-extent on the animated axis is scaled by
     * fraction, while the other axis keeps the full size.
     */
    private static class RectView extends View {
        private final Paint paint = new Paint();
        private final int orientation;
        private float fraction;

        RectView(Context context, int color, int alpha, int orientation, float fraction) {
            super(context);
            paint.setColor(color);
            // setAlpha after setColor replaces the colour's own alpha, so dimAlpha decides the
            // opacity; the default yellow with alpha 255 is opaque.
            paint.setAlpha(alpha);
            paint.setStyle(Paint.Style.FILL);
            this.orientation = orientation;
            this.fraction = fraction;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // For a 1080x1920 view with orientation 1 and fraction 0.5, halfW becomes 540*0.5=270.
            // The rect then spans x 270..810 over the full height 0..1920.
            float halfW = getWidth() / 2f, halfH = getHeight() / 2f;
            if (orientation == 1) {
                halfW *= fraction;
            } else {
                halfH *= fraction;
            }
            canvas.drawRect(getWidth() / 2f - halfW, getHeight() / 2f - halfH, getWidth() / 2f + halfW, getHeight() / 2f + halfH, paint);
        }
    }

    public static class Builder {
        private final Activity mStartActivity;
        private int dimAlpha = 255;
        private int dimColor = Color.YELLOW;
        private int duration = 500;
        private boolean isZoom = true;
        /**
         * Only 1 selects the horizontal axis; any other value scales vertically.
         */
        private int orientation = 1;
        private TimeInterpolator interpolator = new LinearInterpolator();

        public Builder(Activity startActivity) {
            this.mStartActivity = startActivity;
        }

        /**
         * Every setter returns the builder for chaining. The values are read only when create()'s
         * UI-thread task runs.
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setDimAlpha(int dimAlpha) {
            this.dimAlpha = dimAlpha;
            return this;
        }

        public Builder setDimColor(int dimColor) {
            this.dimColor = dimColor;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setZoom(boolean zoom) {
            isZoom = zoom;
            return this;
        }

        public Builder setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /**
         * Adds the block to the window and starts the animation on the UI thread.
         */
        public void create() {
            mStartActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ViewGroup decorView = (ViewGroup) mStartActivity.getWindow().getDecorView();
                    // The start fraction equals the animator's first value, so a frame drawn
                    // before the first update already has the right size: empty when zooming, full
                    // when shrinking.
                    final RectView rectView = new RectView(mStartActivity, dimColor, dimAlpha, orientation, isZoom ? 0f : 1f);
                    // Added last to the decor view, the block draws on top of the activity's
                    // content.
                    decorView.addView(rectView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ValueAnimator animator = ValueAnimator.ofFloat(isZoom ? 0f : 1f, isZoom ? 1f : 0f);
                    animator.setDuration(duration);
                    animator.setInterpolator(interpolator);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Invalidating each frame makes onDraw pick up the new fraction.
                            rectView.fraction = (float) animation.getAnimatedValue();
                            rectView.invalidate();
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removing the view gives the window back its content; without this
                            // the final full block of a zoom would stay over the page.
                            decorView.removeView(rectView);
                        }
                    });
                    animator.start();
                }
            });
        }
    }
}
