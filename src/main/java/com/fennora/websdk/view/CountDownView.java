/*
 * Draws a square circular countdown: a full outer ring plus an arc that grows clockwise from the
 * top as time passes. setDuration starts a linear ValueAnimator, and its value currentValue feeds
 * the arc angle, the elapsed-time ticks sent to the listener and a single finish call once the
 * duration is reached. Every frame invalidates the view, so onDraw recomputes the arc from
 * currentValue. pause, resume and cancle act on whichever animator is current and do nothing while
 * it is null.
 */
package com.fennora.websdk.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CountDownView extends ImageView {

    /**
     * The animator runs for maxValue seconds, or for the duration rounded up to whole seconds when
     * that is longer, and its value rises by 10 per second whatever duration is set. With 300 that
     * is 0..3000 over 300 000 ms.
     */
    private int maxValue = 300;

    /**
     * 利用属性动画给我们提供的数值
     */
    private int currentValue;
    /**
     * Highest value already reported, so that frames repeating the same integer do not send
     * duplicate ticks. It is reset to 0 per run.
     */
    private int lastCurrentValue;
    /**
     * Null before the first setDuration and after cancle.
     */
    private ValueAnimator animator = null;

    /**
     * The value rises 10 per second, so this is whole elapsed seconds. For example, 125 gives 12.
     */
    public int getCurrentCostValue(){

        return currentValue / 10;

    }
    /**
     * 色环颜色（外部）
     */
    private int firstColor = Color.parseColor("#CC000000");
    /**
     * 色环颜色（内部）
     */
    private int secondColor = Color.parseColor("#FF727171");
    /**
     * 圆环宽度
     */
    private int circleWidth = (int) dip2px(2);

    /**
     * One paint shared by both strokes. The stroke width is fixed here at construction, while
     * color and style are set again on every draw.
     */
    private Paint circlePaint;


    public CountDownView(Context context) {

        this(context, null);
    }

    public CountDownView(Context context,AttributeSet attrs) {

        this(context,attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStrokeWidth(circleWidth);

    }

    /**
     * Takes the spec sizes regardless of mode, caps each by the screen size and uses the smaller
     * for both sides. For example, an 800x600 spec on a 1080x1920 screen measures 600x600.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int width = MeasureSpec.getSize(widthMeasureSpec );
        int height = MeasureSpec.getSize(heightMeasureSpec );
        int minWidth = Math.min(screenWidth, width);
        int minHeight = Math.min(screenHeight, height);

        setMeasuredDimension(Math.min(minWidth, minHeight), Math.min(minWidth, minHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int center = getWidth()/2;

        // Half the stroke width is pulled inward so the ring is not clipped. With width 600,
        // stroke 4 and no padding, the center is 300 and the radius 298.
        int radius = center - circleWidth / 2 - getPaddingLeft();


        drawCircle(canvas, center, radius);

        drawText(canvas, center);
    }

    private float alphaAngle;
    /**
     * 绘制内外层圆环
     * @param canvas
     * @param center
     * @param radius
     */
    private void drawCircle(Canvas canvas, int center, int radius) {
        circlePaint.setShader(null);

        circlePaint.setColor(firstColor);
        circlePaint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(center, center, radius, circlePaint);

        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);

        // The shadow and round cap stay set on the shared paint, so from the second frame on they
        // also apply to the outer ring.
        circlePaint.setShadowLayer(10, 10, 10, Color.parseColor("#CC000000"));
        circlePaint.setColor(secondColor);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        // A zero duration, as before any setDuration, keeps the sweep at 0 and avoids dividing by
        // zero.
        if(_duration != 0){
            // currentValue*1000/10 is the elapsed time in ms. With a duration of 60 000 and
            // currentValue 150, that is 15 000 ms and a 90-degree sweep. Past the duration the
            // sweep exceeds 360, which draws as a full ring.
            alphaAngle = currentValue *1000 / 10 * 360.0f / _duration *1.0f;
        }else {
            alphaAngle = 0;
        }
        // The arc starts at 12 o'clock and sweeps clockwise.
        canvas.drawArc(oval, -90, alphaAngle, false, circlePaint);

    }
    /**
     * 计算剩余时间文字（mm:ss），不绘制到画布
     * @param canvas
     * @param center
     */
    private void drawText(Canvas canvas, int center) {

        // Integer math scaled by maxValue. With a duration of 60 000, currentValue 150 and
        // maxValue 300, this gives 60*150/300 = 30 seconds.
        int leftSeconds = (_duration / 1000 * (maxValue - currentValue) / maxValue );

        int showMinute = leftSeconds / 60;
        int showSeconds = leftSeconds % 60;

        String showTime = "";

        // When currentValue equals maxValue the text stays empty.
        if(maxValue == currentValue){
        }else{
            // Each part is padded to two digits. For example, 75 seconds becomes "01:15".
            showTime += showMinute < 10? ("0"+showMinute) : showMinute;
            showTime += ":";
            showTime += showSeconds < 10? ("0"+showSeconds):showSeconds;

        }


    }
    private OnFinishListener listener;
    /**
     * Set on the first frame that reaches the duration, so onFinish fires only once per run.
     */
    private boolean isOnFinish;
    /**
     * Total time in ms, read by both draw steps.
     */
    private int _duration;
    /**
     * 设置进度，此为进行倒计时
     * @param duration  毫秒
     */
    public void setDuration(final int duration, final OnFinishListener finishListener){

        // Every call cancels the running animator, builds and starts a new one from zero and sets
        // the listener and duration used by drawing.
        cancle();
        this.listener = finishListener;
        _duration = duration;
        lastCurrentValue = 0;
        isOnFinish = false;
        // With linear timing over seconds*1000 ms, each unit is 100 ms, so currentValue*1000/10
        // is elapsed milliseconds.
        int seconds = Math.max(maxValue, (duration + 999) / 1000);
        // A duration of 400 500 ms rounds up to 401 s, which is above 300, so this run counts
        // 0..4010 over 401 000 ms.
        animator = ValueAnimator.ofInt(0, seconds * 10);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                currentValue = (int)animation.getAnimatedValue();

                if(currentValue > lastCurrentValue) {
                    lastCurrentValue = currentValue;
                    if(finishListener != null){
                        // The first argument is elapsed ms in 100 ms steps, not remaining time.
                        // For example, currentValue 25 gives 2500.
                        finishListener.onTick(currentValue*1000 / 10, duration);
                    }
                }


                // Redraws on every frame, even when the value has not changed.
                invalidate();

                // isOnFinish is cleared only by setDuration, so onFinish fires once per run. The
                // animator keeps running to its own end after this.
                if( currentValue *1000 / 10 >= duration ){

                    if(!isOnFinish){
                        isOnFinish = true;
                        if(finishListener != null){
                            finishListener.onFinish();
                        }
                    }
                }
            }

        });

        // Linear timing keeps the value proportional to time. Any other interpolator breaks the
        // rule that one unit equals 100 ms.
        animator.setInterpolator(new LinearInterpolator());
        // The long multiplication keeps long runs from overflowing int milliseconds.
        animator.setDuration(seconds * 1000L);

        animator.start();
    }

    public void pause(){

        if(animator != null){

            animator.pause();

        }

    }

    public void resume(){

        if(animator != null){

            animator.resume();

        }

    }

    /**
     * Stops the run without calling onFinish. currentValue keeps its last value, so the arc stays
     * where it stopped until the next setDuration.
     */
    public void cancle(){

        if(animator != null){

            animator.cancel();

            animator = null;

        }

    }

    /**
     * onFinish is called once per setDuration, and onTick receives elapsed ms with the total
     * duration.
     */
    public interface OnFinishListener{
        void onFinish();
        void onTick(int leftTime, int duration);
    }

    /**
     * The running animator uses the listener passed to setDuration, so setting a listener here
     * does not change who receives the current run's callbacks.
     */
    public void setOnFinishListener(OnFinishListener listener){
        this.listener = listener;
    }

    /**
     * px转dp
     */
    public static int px2dip(int pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * dp转px
     */
    public static float dip2px(float dipValue){
        // Returns a float with 0.5 already added, so a caller's int cast rounds to the nearest
        // pixel. For example, 2 dp at density 2 gives 4.5, which casts to 4.
        final float scale = Resources.getSystem().getDisplayMetrics().density;

        return dipValue * scale + 0.5f;
    }


}
