/*
 * Draws two mirrored sets of nine cloud bitmaps on a transparent layer and slides them by an
 * animated offset. The constructor decodes the bitmaps at half size and precomputes, for the
 * chosen orientation, an outer and an inner position for each cloud. start() copies timing and the
 * listener from the builder and runs a ValueAnimator whose Bezier-shaped value is stored in
 * radius; each update invalidates the view so onDraw redraws it. In zoom mode the clouds travel
 * inward from the outer positions; otherwise they travel outward from the inner ones.
 */
package com.fennora.websdk.view;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.fennora.sdk.R;

public class CloudView extends View{
    /**
     * Measured in init and used to build the right and bottom position tables; start() later
     * overwrites these fields from the builder, after the tables already exist.
     */
    private int screenWidth;
    private int screenHeight;
    // 云朵的偏移量,由动画驱动
    private float radius = 0.0f;
    // 用于控制动画的状态,是回缩还是扩散
    private boolean isZoom = false;
    // 画笔
    private Paint mPaint;
    private Path path;
    /**
     * 1 selects the left/right bitmaps and tables in init, and any other value selects top/bottom.
     */
    private int orientation = 1;
    /**
     * Kept so startAnim can read the interpolator; it stays null when start() received no builder.
     */
    private CloudAnimHelper.Builder builder;
    private CloudAnimHelper.OnAnimationListener mAnimationListener;
    /**
     * Set to dip2px(282) by start(); radius runs from 0 up to this value.
     */
    private  float maxRadio ;
    public CloudView(Context context) {
        super(context);
        init(context, Color.RED, 255, this.orientation);
    }

    public CloudView(Context context, int dimColor, int dimAlpha, int orientation) {
        super(context);
        init(context, dimColor, dimAlpha,orientation);
        isZoom = false;
    }
    /**
     * Layout-inflation constructor: reads the orientation from the cloudview styleable, defaulting
     * to 1, and uses an opaque red paint.
     */
    public CloudView(Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.cloudview);
            this.orientation = typedArray.getInt(R.styleable.cloudview_ori, 1);
            typedArray.recycle();
        }
        init(context, Color.RED, 255,this.orientation);
    }
    /**
     * Converts dp to pixels with the system display density and adds 0.5 without truncating, so
     * the result stays fractional; at density 3, 282 dp gives 846.5. The 0.5 cancels in a
     * difference, so dip2px(244) - dip2px(-29) is exactly 273 dp in pixels.
     */
    public static float dip2px(float dp){
        //获取手机屏幕密度
        float density= Resources.getSystem().getDisplayMetrics().density;
        return dp*density + 0.5f;

    }
    /**
     * Both bitmaps are decoded in init and freed by releaseBitmaps; onDraw draws no clouds while
     * either one is null.
     */
    Bitmap cloudBmp = null;
    Bitmap cloudBmp_right = null;
    /**
     * Nine rows each, laid out as {outerX, outerY, innerX, innerY}. Columns 0-1 put a cloud at or
     * beyond the screen edge, and columns 2-3 put the same cloud moved toward the centre.
     */
    float [][] leftCloudPos = null;
    float [][] rightCloudPos = null;

    @SuppressLint("ResourceType")
    private void init(Context context, int dimColor, int dimAlpha, int orientation) {

        this.orientation = orientation;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dimColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(10f);
        // Calling setAlpha after setColor replaces the colour's own alpha, so dimAlpha wins. The
        // paint's alpha is then applied to every bitmap drawn with it.
        mPaint.setAlpha(dimAlpha);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();// 默认显示

        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= 19) {
            // 可能有虚拟按键的情况
            display.getRealSize(outPoint);
        } else {
            // 不可能有虚拟按键
            display.getSize(outPoint);
        }
        this.screenWidth = outPoint.x;
        this.screenHeight = outPoint.y;

        BitmapFactory.Options options = new BitmapFactory.Options();//使用new BitmapFactory.Options()将对象实例化。
        // inSampleSize 2 decodes at half the width and half the height, so getWidth() and
        // getHeight() below return the halved sizes.
        options.inSampleSize = 2;//对分辨率进行压缩
        options.inJustDecodeBounds = false;//为false时解码并返回完整的图片对象
        if(orientation == 1) {
             cloudBmp = BitmapFactory.decodeResource(getResources(), R.drawable.sdk_cloud, options);//通过bitmapfactory获得资源文件
             cloudBmp_right = BitmapFactory.decodeResource(getResources(), R.drawable.sdk_cloud_right, options);//通过bitmapfactory获得资源文件

            // Both the outer and inner x of a left cloud subtract the bitmap width, so the row
            // with dip2px(0) - width ends about at the left edge. Each inner x lies 273 dp right
            // of its outer x (282 dp in the second row), and y does not change.
            int left_offset = cloudBmp.getWidth();
             leftCloudPos = new float[][]{
                    {dip2px(-29) - left_offset, dip2px(211), dip2px(244) - left_offset, dip2px(211)},
                    {dip2px(0) - left_offset, dip2px(-60), dip2px(282) - left_offset, dip2px(-60)},
                    {dip2px(-24) - left_offset, dip2px(442), dip2px(249) - left_offset, dip2px(442)},
                    {dip2px(-125) - left_offset, dip2px(180), dip2px(148) - left_offset, dip2px(180)},
                    {dip2px(-93) - left_offset, dip2px(-46), dip2px(180) - left_offset, dip2px(-46)},
                 {dip2px(-102) - left_offset, dip2px(410), dip2px(171) - left_offset, dip2px(410)},
                 {dip2px(-231) - left_offset, dip2px(172), dip2px(42) - left_offset, dip2px(172)},
                 {dip2px(-182) - left_offset, dip2px(-41), dip2px(91) - left_offset, dip2px(-41)},
                 {dip2px(-182) - left_offset, dip2px(392), dip2px(91) - left_offset, dip2px(392)},
            };
            // Mirror of the left table: the outer x sits at or past the right edge by the same dp
            // amounts, and the inner x sits that many dp inside it. Both are measured to the
            // bitmap's left side, with no width subtracted.
            rightCloudPos = new float[][]{
                    {screenWidth + dip2px(29), dip2px(211), screenWidth - dip2px(244), dip2px(211)},
                    {screenWidth + 0, dip2px(-60), screenWidth - dip2px(282), dip2px(-60)},
                    {screenWidth + dip2px(24), dip2px(442), screenWidth - dip2px(249), dip2px(442)},
                    {screenWidth + dip2px(125), dip2px(180), screenWidth - dip2px(148), dip2px(180)},
                    {screenWidth + dip2px(93), dip2px(-46), screenWidth - dip2px(180), dip2px(-46)},
                    {screenWidth + dip2px(102), dip2px(410), screenWidth - dip2px(171), dip2px(410)},
                    {screenWidth + dip2px(231), dip2px(172), screenWidth - dip2px(42), dip2px(172)},
                    {screenWidth + dip2px(182), dip2px(-41), screenWidth - dip2px(91), dip2px(-41)},
                    {screenWidth + dip2px(182), dip2px(392), screenWidth - dip2px(91), dip2px(392)},
            };
        }else{
            cloudBmp = BitmapFactory.decodeResource(getResources(), R.drawable.sdk_cloud_top, options);//通过bitmapfactory获得资源文件
            cloudBmp_right = BitmapFactory.decodeResource(getResources(), R.drawable.sdk_cloud_bottom, options);//通过bitmapfactory获得资源文件

            // Same dp values with x and y swapped, so rows hold {x, outerY, x, innerY}. The top
            // clouds are shifted up by the bitmap height instead of its width.
            int left_offset = cloudBmp.getHeight();
            leftCloudPos = new float[][]{
                    {dip2px(211), -dip2px(29) - left_offset, dip2px(211), dip2px(244) - left_offset},
                    {dip2px(-60), -dip2px(0) - left_offset, dip2px(-60), dip2px(282) - left_offset},
                    {dip2px(442), -dip2px(24) - left_offset, dip2px(442), dip2px(249) - left_offset},
                    {dip2px(180), -dip2px(125) - left_offset, dip2px(180), dip2px(148) - left_offset},
                    {dip2px(-46), -dip2px(93) - left_offset, dip2px(-46), dip2px(180) - left_offset},
                    {dip2px(410), -dip2px(102) - left_offset, dip2px(410), dip2px(171) - left_offset},
                    {dip2px(172), -dip2px(231) - left_offset, dip2px(172), dip2px(42) - left_offset},
                    {dip2px(-41), -dip2px(182) - left_offset, dip2px(-41), dip2px(91) - left_offset},
                    {dip2px(392), -dip2px(182) - left_offset, dip2px(392), dip2px(91) - left_offset}
            };
            // screenHeight - dip2px(-29) places the bottom cloud's outer y 29 dp below the bottom
            // edge, less 0.5 px, because dip2px adds 0.5 to negative inputs as well.
            rightCloudPos = new float[][]{
                    {dip2px(211), screenHeight - dip2px(-29), dip2px(211), screenHeight - dip2px(244)},
                    {dip2px(-60), screenHeight - dip2px(0), dip2px(-60), screenHeight - dip2px(282)},
                    {dip2px(442), screenHeight - dip2px(-24), dip2px(442), screenHeight - dip2px(249)},
                    {dip2px(180), screenHeight - dip2px(-125), dip2px(180), screenHeight - dip2px(148)},
                    {dip2px(-46), screenHeight - dip2px(-93), dip2px(-46), screenHeight - dip2px(180)},
                    {dip2px(410), screenHeight - dip2px(-102), dip2px(410), screenHeight - dip2px(171)},
                    {dip2px(172), screenHeight - dip2px(-231), dip2px(172), screenHeight - dip2px(42)},
                    {dip2px(-41), screenHeight - dip2px(-182), dip2px(-41), screenHeight - dip2px(91)},
                    {dip2px(392), screenHeight - dip2px(-182), dip2px(392), screenHeight - dip2px(91)}
            };
        }
        Log.e("radius","oncreate");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 清空画布颜色
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Zoom mode moves the clouds toward the centre by radius from their start columns: left
        // clouds right and right clouds left for orientation 1, top clouds down and bottom clouds
        // up otherwise.
        if (isZoom) {
            if(cloudBmp != null && cloudBmp_right != null) {
                Log.e("radius","isZoom = "+isZoom);
                // radius is truncated to int. At density 3 it ends at 846, which moves each cloud
                // 282 dp inward from its outer column: the second row lands exactly on its inner
                // column and the other rows 9 dp past theirs.
                int dx = orientation == 1 ? calculateCloudRight((int) radius) : 0;
                int dy = orientation == 1 ? 0 : calculateCloudRight((int) radius);
                for (int i = 0; i < leftCloudPos.length; i++) {
                    canvas.drawBitmap(cloudBmp, leftCloudPos[i][0]+dx, leftCloudPos[i][1]+dy, mPaint);
                }
                for (int i = 0; i < rightCloudPos.length; i++) {
                    canvas.drawBitmap(cloudBmp_right, rightCloudPos[i][0]-dx, rightCloudPos[i][1]-dy, mPaint);

                }
            }

        } else {
            // Outward mode starts from the inner columns and pushes the clouds back by radius. For
            // orientation 1, left clouds move left and right clouds move right; otherwise top
            // clouds move up and bottom clouds move down. Because radius stays 0 until start(),
            // any draw before then shows the clouds at their inner positions.
            Log.e("radius p","maxRadio = "+maxRadio+", radius="+(int)radius+", left="+(maxRadio - calculateCloudRight((int) radius)));
            if(cloudBmp != null && cloudBmp_right != null) {
                if (orientation == 1) {
                    for (int i = 0; i < leftCloudPos.length; i++) {
                        canvas.drawBitmap(cloudBmp, leftCloudPos[i][2]-calculateCloudRight((int) radius), leftCloudPos[i][3], mPaint);
                    }
                    for (int i = 0; i < rightCloudPos.length; i++) {
                        canvas.drawBitmap(cloudBmp_right, rightCloudPos[i][2]+calculateCloudRight((int) radius), rightCloudPos[i][3], mPaint);

                    }
                } else {
                    for (int i = 0; i < rightCloudPos.length; i++) {
                        canvas.drawBitmap(cloudBmp_right, rightCloudPos[i][2], rightCloudPos[i][3]+calculateCloudRight((int) radius), mPaint);

                    }

                    for (int i = 0; i < leftCloudPos.length; i++) {
                        canvas.drawBitmap(cloudBmp, leftCloudPos[i][2], leftCloudPos[i][3]-calculateCloudRight((int) radius), mPaint);
                    }
                }
            }
        }
    }
    /**
     * Copies duration, listener, screen size and orientation from the builder; with a null builder
     * it falls back to 2000 ms and no listener. The 282 dp target is the largest inward distance
     * in the tables. isZoom is set before the animator starts, so the first update already redraws
     * in the chosen mode.
     */
    public void start(boolean isZoom,CloudAnimHelper.Builder builder){
        int duration = 2000;
        if(builder!= null){
            this.builder = builder;
            mAnimationListener = builder.getOnAnimationListener();
            duration = builder.getDuration();
            this.screenWidth = builder.getScreenWidth();
            this.screenHeight = builder.getScreenHeight();
            this.orientation = builder.getOrientation();
        }
        this.isZoom = isZoom;
        maxRadio = dip2px(282);
        startAnim(0, maxRadio,duration);
    }

    /**
     * Returns its input unchanged; every offset in onDraw passes through it.
     */
    private  int calculateCloudRight(int radius){
        return radius;
    }

    /**
     * 通过属性动画,改变半径,执行自定义估值器
     *
     * @param startValue 初始半径(未使用)
     * @param maxRadius  最大半径
     */
    private void startAnim(float startValue, float maxRadius,int millisecond) {
        // Animates a PointF from (max, 0) to (0, max). Only y is used, as radius, so the offset
        // rises from 0 to max while x is ignored.
        final ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(),new PointF(maxRadius,0),new PointF(0,maxRadius));
        animator.setDuration(millisecond);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF value = (PointF) animator.getAnimatedValue();
                radius = value.y;
                Log.e("radius","radius update notify");
                invalidate();
            }
        });

        // The animator's start calls the listener's onAnimationEndIn, and its end calls
        // onAnimationEndOut. In CloudAnimHelper's listener, onAnimationEndOut launches the next
        // Activity and schedules removal of this view.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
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
        // Uses the builder's interpolator, which is linear by default, or a new LinearInterpolator
        // when there is no builder.
        animator.setInterpolator(this.builder != null ? this.builder.getInterpolator():new LinearInterpolator());
        animator.start();
    }

    /**
     * Cubic Bezier from startValue to endValue with fixed control points (320, 0) and (0, 320),
     * given in raw pixels rather than dp. For y running from 0 to 846.5, fraction 0.5 gives
     * 3*0.5*0.25*320 = 120 plus 0.125*846.5 ≈ 105.8, about 225.8, so the offset stays behind the
     * linear midpoint of 423.
     */
    class BezierEvaluator implements TypeEvaluator<PointF> {//实现TypeEvaluator<PointF>,指定泛型为PointF
        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {//fraction相当于ValueAnimator中的的value,就是0到1
            Log.d("ee","fraction:"+fraction+"  startValue:("+startValue.x+"."+startValue.y+")   endValue:("+endValue.x+"."+endValue.y+")");
            float oneMinusT = 1.0f - fraction;
            PointF point = new PointF();//最终的贝塞尔点
            PointF controlPoint1 = new PointF(); //第一个控制点
            controlPoint1.set(320, 0);
            PointF controlPoint2 = new PointF();//第二个控制点
            controlPoint2.set(0, 320);
            point.x = oneMinusT * oneMinusT * oneMinusT * (startValue.x)
                    + 3 * oneMinusT * oneMinusT * fraction * (controlPoint1.x)
                    + 3 * oneMinusT * fraction * fraction * (controlPoint2.x)
                    + fraction * fraction * fraction * (endValue.x);

            point.y = oneMinusT * oneMinusT * oneMinusT * (startValue.y)
                    + 3 * oneMinusT * oneMinusT * fraction * (controlPoint1.y)
                    + 3 * oneMinusT * fraction * fraction * (controlPoint2.y)
                    + fraction * fraction * fraction * (endValue.y);
            return point;
        }
    }

    /**
     * Finds a resource id by reflection. Among the nested classes of packName.R it picks the one
     * whose inner name equals className, then reads that class's static int field resName. It
     * prints the stack trace and returns 0 when the R class or the field is missing or cannot be
     * read; it also returns 0 when no nested class matches.
     */
    public int getResourseIdByName(String packName, String className, String resName) {
        int retid = 0;
        try {
            Class[] classes = Class.forName(packName + ".R").getClasses();
            Class desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                // getName() of a nested class has the form Outer$Inner, so index 1 of the split is
                // the inner name, for example "drawable" from R$drawable.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            // The argument passed to getInt is ignored for a static field, so passing the class
            // object works.
            if (desireClass != null)
                retid = desireClass.getField(resName).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return retid;
    }

    /**
     * Recycles both cloud bitmaps and nulls the fields, so onDraw skips drawing clouds afterwards.
     * The isRecycled checks let this be called more than once.
     */
    public void releaseBitmaps() {
        // 释放图片资源
        if (cloudBmp != null && !cloudBmp.isRecycled()) {
            cloudBmp.recycle();
        }
        cloudBmp = null;
        if (cloudBmp_right != null && !cloudBmp_right.isRecycled()) {
            cloudBmp_right.recycle();
        }
        cloudBmp_right = null;
    }
}
