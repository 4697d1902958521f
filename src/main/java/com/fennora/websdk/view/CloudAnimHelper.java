/*
 * Sets up and plays a cloud-transition overlay on an Activity. Builder collects the look and
 * timing. create() builds a CloudAnimHelper, puts a new CloudView into the window and writes the
 * screen size back into the Builder. startAction() then runs the view's animation with that
 * Builder. When the animation ends in zoom mode, the listener installed by create() starts the
 * pending Intent with no transition and, 300 ms later, takes the cloud view back out of the
 * window. create() must run before startAction(), because only create() leads to mCloudView being
 * set.
 */
package com.fennora.websdk.view;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.fennora.sdk.R;

public class CloudAnimHelper {
    /**
     * Set only by addViewInWindow; startAction and removeAnim both act on this same instance.
     */
    public CloudView mCloudView;
    /**
     * Assigned by Builder.create() and passed to CloudView.start, which reads the duration,
     * interpolator, listener and measured screen size from it.
     */
    public Builder builder;
    public CloudAnimHelper(){
    }

    /**
     * Zoom mode adds the view at full size over the whole decor view, or over only the content
     * frame when isFullWindow is false. Otherwise the view is inserted at index 0 of the
     * Activity's R.id.mask layout, behind that layout's other children, and nothing is added if
     * that layout is absent. Last, the screen size is stored in the builder for start() to read.
     */
    protected void addViewInWindow(Activity mContext, boolean isZoom, int dimColor, int dimAlpha, boolean isFullWindow, int orientation, Builder builder) {
        hideSystemNavigationBar(mContext);
        Log.e("radius","addViewInWindow="+isZoom);
        this.mCloudView = new CloudView(mContext,dimColor,dimAlpha,orientation);
        if(isZoom) {
            ViewGroup decorView = isFullWindow ? (ViewGroup) mContext.getWindow().getDecorView() : (ViewGroup) mContext.getWindow().getDecorView().findViewById(android.R.id.content);
            decorView.addView(this.mCloudView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        }else{
            RelativeLayout mask = (RelativeLayout) mContext.findViewById(R.id.mask);
            if(mask!=null){
                mask.addView(this.mCloudView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        measureScreen(mContext,builder);
    }

    /**
     * Needs create() to have run first, or mCloudView is null. The flag passed here, not
     * builder.isZoom(), picks the drawing mode inside CloudView.
     */
    public void startAction(boolean isZoom){
        mCloudView.start(isZoom,builder);

    }
    /**
     * Writes the display size in pixels into the builder; a null builder is left untouched. On API
     * 19 and up, getRealSize counts the area used by system bars, while getSize below that gives
     * only the area available to the app.
     */
    private void  measureScreen(Activity activity,CloudAnimHelper.Builder builder){
        if(builder != null){
            WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();// 默认显示

            Point outPoint = new Point();
            if (Build.VERSION.SDK_INT >= 19) {
                // 可能有虚拟按键的情况
                display.getRealSize(outPoint);
            } else {
                // 不可能有虚拟按键
                display.getSize(outPoint);
            }



            int  screenWidth = outPoint.x;
            int  screenHeight = outPoint.y;

            builder.screenWidth = screenWidth;
            builder.screenHeight = screenHeight;
        }
    }

    /**
     * Must pick the same parent that addViewInWindow used, so isFullWindow has to match the value
     * given there. The removal is posted through runOnUiThread, so it runs on the UI thread
     * whichever thread calls this.
     */
    protected void removeAnim(Activity mContext,boolean isFullWindow)
    {
        ViewGroup decorView = null;
        decorView = isFullWindow ? (ViewGroup) mContext.getWindow().getDecorView() : (ViewGroup) mContext.getWindow().getDecorView().findViewById(android.R.id.content);
        if (decorView != null) {
            try {
                final ViewGroup finalDecorView = decorView;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalDecorView.removeView(mCloudView);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    public static void hideSystemNavigationBar(Activity activity) {
    }


    /**
     * Fluent settings for one overlay run. The defaults are an opaque yellow dim, 500 ms, zoom
     * mode, full window and orientation 1. screenWidth and screenHeight have no setters and are
     * filled in by measureScreen.
     */
    public static class Builder {

        private Activity mStartActivity;
        private Intent mIntent;
        private int mRequestCode;
        private boolean isFullWindow = true;
        private int dimAlpha = 255;
        private int dimColor = Color.YELLOW;
        private int duration = 500;
        private Handler handler = null;
        private int screenWidth = 0;
        private int screenHeight = 0;
        private boolean isZoom = true;
        /**
         * 1 lays the clouds out left and right of the screen; CloudView treats any other value as
         * a top-and-bottom layout.
         */
        private int orientation = 1;
        public Builder(Activity startActivity){
            this.mStartActivity = startActivity;
            // new Handler() binds to the Looper of the thread that constructs the Builder, so the
            // Builder must be built on a thread with a Looper. The delayed removal in create()
            // runs on that thread.
            handler = new Handler();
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

        public int getOrientation() {
            return orientation;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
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

        /**
         * Handed to the ValueAnimator in CloudView.startAnim, where it shapes the fraction fed to
         * the Bezier evaluator.
         */
        private  TimeInterpolator interpolator = new LinearInterpolator();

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

        public Builder setOnAnimationListener(OnAnimationListener onAnimationListener) {
            mOnAnimationListener = onAnimationListener;
            return this;
        }

        public OnAnimationListener mOnAnimationListener;
        /**
         * The builder's listener is replaced first, so any listener given earlier through
         * setOnAnimationListener is dropped. The view is added only after that. The returned
         * helper already has its view in the window but is not animating yet.
         */
        public CloudAnimHelper create() {
            final CloudAnimHelper  helper = new CloudAnimHelper();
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

                    // Only a zoom run navigates. The next Activity is started with
                    // overridePendingTransition(0,0), so no system transition plays over the
                    // clouds. The overlay is then removed from the old Activity's window 300 ms
                    // later.
                    if(isZoom()){
                        if(mIntent != null){
                            mStartActivity.startActivity(mIntent);
                            mStartActivity.overridePendingTransition(0,0);
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                helper.removeAnim(mStartActivity,isFullWindow);

                            }
                        },300);
                    }

                }
            });

            helper.addViewInWindow(mStartActivity,isZoom(),dimColor,dimAlpha,isFullWindow,orientation,helper.builder);
            return  helper;
        }

    }
    /**
     * CloudView calls onAnimationEndIn when its animator starts and onAnimationEndOut when it
     * ends; it calls neither of the other two methods.
     */
    public interface OnAnimationListener {
        void onAnimationStartIn();

        void onAnimationEndIn();

        void onAnimationStartOut();

        void onAnimationEndOut();
    }

}
