/*
 * Plays a circular reveal over an activity and can launch another activity when it finishes. A
 * Builder collects the activity, intent, colors, point, duration and interpolator. create makes a
 * helper, installs the helper's own listener on the builder and, on the UI thread, adds a
 * CircleView over either the whole decor view or just the content area. The real screen size is
 * written into the builder before the view starts animating, since the view reads it from there.
 * When the animation ends, the listener starts the intent, if any, with no transition, and 300 ms
 * later removes the overlay from the same kind of parent it was added to.
 */
package com.fennora.websdk.view;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

public class CircleZoomAnimHelper {
    /**
     * Set in addViewInWindow and read by removeAnim, so removal only has an effect after the view
     * was added.
     */
    public CircleView mCircleView;
    public  Builder builder;

    protected void addViewInWindow(Activity activity, boolean isZoom, int dimColor, int dimAlpha, boolean isFullWindow, Builder builder) {
        hideSystemNavigationBar(activity);
        ViewGroup decorView;
        // true attaches to the decor view and covers the whole window; false attaches only to
        // android.R.id.content.
        if (isFullWindow) {
            decorView = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        mCircleView = new CircleView(activity, dimColor, dimAlpha);
        decorView.addView(mCircleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 获取屏幕尺寸
        measureScreen(activity, builder);
        // Must follow measureScreen: start reads the builder's screen size, which otherwise stays
        // 0 and would center a builder without a point at (0, 0).
        mCircleView.start(isZoom, builder);
    }

    private void measureScreen(Activity activity, Builder builder) {
        if (builder != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            // 获取屏幕的分辨率
            if (Build.VERSION.SDK_INT >= 19) {
                display.getRealSize(point);
            } else {
                display.getSize(point);
            }
            builder.screenWidth = point.x;
            builder.screenHeight = point.y;
        }
    }

    protected void removeAnim(Activity activity, boolean isFullWindow) {
        // 将View从window中移除
        ViewGroup decorView = null;
        // Must receive the same isFullWindow value as addViewInWindow, otherwise removeView
        // targets a parent that does not hold the view and nothing is removed.
        if (isFullWindow) {
            decorView = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        ViewGroup finalDecorView = decorView;
        if (finalDecorView != null)
            try {
                // The removal is posted to the UI thread, since view changes must happen there
                // whichever thread calls this.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalDecorView.removeView(mCircleView);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static void hideSystemNavigationBar(Activity activity) {
    }

    public interface OnAnimationListener {
        void onAnimationStartIn();

        void onAnimationEndIn();

        void onAnimationStartOut();

        void onAnimationEndOut();
    }

    public static class Builder {

        private Intent mIntent;
        private int mRequestCode;
        private Activity mStartActivity;
        private boolean isFullWindow = true;
        private int dimAlpha = 255;
        private int dimColor = 0xFFFFFF00;
        private Point mPoint;
        /**
         * Milliseconds; CircleView uses 200 instead when started without a builder.
         */
        private int duration = 500;
        /**
         * Written by measureScreen just before the animation starts, and 0 until then.
         */
        private int screenWidth = 0;
        private int screenHeight = 0;
        private boolean isZoom = true;
        /**
         * The no-argument Handler binds to the Looper of the thread that constructs the Builder,
         * so a Builder must be created on a thread with a Looper; the 300 ms removal runs there.
         */
        private Handler handler = new Handler();
        /**
         * create replaces this with the helper's own listener, so a listener set before create is
         * not kept.
         */
        public OnAnimationListener mOnAnimationListener;
        private TimeInterpolator interpolator = new LinearInterpolator();

        public Builder(Activity mStartActivity) {
            this.mStartActivity = mStartActivity;
        }

        public Point getPoint() {
            return mPoint;
        }

        public Builder setPoint(Point mPoint) {
            this.mPoint = mPoint;
            return this;
        }

        public Activity getStartActivity() {
            return mStartActivity;
        }

        public Builder setStartActivity(Activity mStartActivity) {
            this.mStartActivity = mStartActivity;
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public Builder setIntent(Intent mIntent) {
            this.mIntent = mIntent;
            return this;
        }

        public Builder setRequestCode(int mRequestCode) {
            this.mRequestCode = mRequestCode;
            return this;
        }

        public boolean isFullWindow() {
            return isFullWindow;
        }

        public Builder setFullWindow(boolean fullWindow) {
            isFullWindow = fullWindow;
            return this;
        }

        public int getDimAlpha() {
            return dimAlpha;
        }

        public Builder setDimAlpha(int dimAlpha) {
            this.dimAlpha = dimAlpha;
            return this;
        }

        public int getDimColor() {
            return dimColor;
        }

        public Builder setDimColor(int dimColor) {
            this.dimColor = dimColor;
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public boolean isZoom() {
            return isZoom;
        }

        public Builder setZoom(boolean zoom) {
            isZoom = zoom;
            return this;
        }

        public TimeInterpolator getInterpolator() {
            return interpolator;
        }

        public Builder setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public OnAnimationListener getOnAnimationListener() {
            return mOnAnimationListener;
        }

        public Builder setOnAnimationListener(OnAnimationListener listener) {
            mOnAnimationListener = listener;
            return this;
        }

        public void create() {
            final CircleZoomAnimHelper helper = new CircleZoomAnimHelper();
            helper.builder = this;
            helper.builder.setOnAnimationListener(new OnAnimationListener() {
                @Override
                public void onAnimationStartIn() {

                }

                @Override
                public void onAnimationEndIn() {

                }

                @Override
                public void onAnimationStartOut() {

                }

                @Override
                public void onAnimationEndOut() {
                    // CircleView calls this when either the zoom-in or the zoom-out animator ends,
                    // and it is the only listener method that acts.
                    if (mIntent != null) {
                        // 开始转场
                        mStartActivity.startActivity(mIntent);
                        // Passing 0 for both animations turns off the default activity switch
                        // animation, so the circle is the only visible transition.
                        mStartActivity.overridePendingTransition(0, 0);
                    }
                    // The overlay stays for 300 ms after the animation ends, then removeAnim takes
                    // it off the parent chosen by isFullWindow.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            helper.removeAnim(mStartActivity, isFullWindow);
                        }
                    }, 300);
                }
            });
            // Posting to the UI thread lets create be called from any thread; isZoom() decides
            // whether the circle grows or shrinks.
            mStartActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    helper.addViewInWindow(mStartActivity, isZoom(), dimColor, dimAlpha, isFullWindow, helper.builder);
                }
            });
        }
    }
}
