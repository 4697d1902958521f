/*
 * Shows a card for a promoted app: icon, title, download label, score with a five-star row and a
 * seconds countdown. Every constructor inflates the layout and binds the child views through init,
 * then setParams fills them. startCountDown runs a one-second timer that swaps the info row for
 * the countdown row once the remaining time falls to the set threshold. Clicks on the download
 * container go to the listener registered with setOnDownloadClickListener. Detaching from the
 * window cancels the timer.
 */
package com.fennora.websdk.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennora.sdk.R;
import com.fennora.sdk.download.ImageDownloadTask;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.AdWallCredits;

import java.io.File;

public class IGECountDownView extends LinearLayout {
    private ImageView ivIcon;
    private TextView tv_title;
    private TextView tv_download;
    private TextView tv_count;
    private TextView tv_score;
    private ImageView iv_star0;
    private ImageView iv_star1;
    private ImageView iv_star2;
    private ImageView iv_star3;
    private ImageView iv_star4;
    private LinearLayout ll_download_container;
    private LinearLayout ll_info;
    private LinearLayout ll_star;
    /**
     * ll_count and ll_info share a place: the timer hides the info row and shows the count row.
     */
    private LinearLayout ll_count;

    private int intervalToShowCountDown; // 剩余时间（毫秒）不超过该值时显示倒计时
    private String title;
    private String score;
    private String iconUrl;
    /**
     * Each constructor goes through init, so the child views are bound before any setter is used.
     */
    public IGECountDownView(Context context) {
        super(context);
        init(context);
    }

    public IGECountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IGECountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The click handler reads the field when the click happens, so the listener can be set at any
     * time, and null simply ignores clicks.
     */
    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        mOnDownloadClickListener = listener;
    }

    private void init(Context ctx) {
        // Inflates the layout into this view. Each findViewById below needs that id in the layout,
        // or the field stays null.
        inflate(ctx, R.layout.sdk_ige_countdown, this);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tv_download = (TextView) findViewById(R.id.tv_download);
        ll_download_container = (LinearLayout) findViewById(R.id.ll_download_container);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        ll_star = (LinearLayout) findViewById(R.id.ll_star);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_score = (TextView) findViewById(R.id.tv_score);

        iv_star0 = (ImageView) findViewById(R.id.iv_start0);
        iv_star1 = (ImageView) findViewById(R.id.iv_start1);
        iv_star2 = (ImageView) findViewById(R.id.iv_start2);
        iv_star3 = (ImageView) findViewById(R.id.iv_start3);
        iv_star4 = (ImageView) findViewById(R.id.iv_start4);

        ll_count = (LinearLayout) findViewById(R.id.ll_count);
        tv_count = (TextView) findViewById(R.id.tv_count);

        ll_download_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDownloadClickListener != null) {
                    mOnDownloadClickListener.onClickDownload(v);
                }
            }
        });
    }

    /**
     * number_of_downloads is not used here. The first four stars are always full. The fifth is
     * full from 5, half from 4.5 and otherwise empty and hidden. For example, "4.7" shows four
     * full stars and a half, and "3.2" shows four.
     */
    public void setParams(int intervalToShowCountDown, String number_of_downloads, String title, String score, String iconUrl, String download) {
        this.intervalToShowCountDown = intervalToShowCountDown;
        this.title = title;
        this.score = score;
        this.iconUrl = iconUrl;
        tv_title.setText(title);
        tv_download.setText(download);
        float scoreF = 0;
        // Null text throws NullPointerException and malformed text throws NumberFormatException.
        // Both are caught, so the score stays 0 while tv_score still shows the raw string.
        try {
            scoreF = Float.parseFloat(score);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_score.setText(score);
        // Both branches make the star row visible, so it shows whatever the score.
        if (scoreF >= 4) {
            ll_star.setVisibility(VISIBLE);
        } else {
            ll_star.setVisibility(VISIBLE);
        }
        if (scoreF >= 5) {
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setVisibility(VISIBLE);
        } else if (scoreF >= 4.5) {
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_half);
            iv_star4.setVisibility(VISIBLE);
        } else {
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_empty);
            iv_star4.setVisibility(INVISIBLE);
        }

        displayLocalOrOnlineUrl(getContext(), iconUrl, ivIcon);
    }

    private OnDownloadClickListener mOnDownloadClickListener = null;

    public interface OnDownloadClickListener {
        public void onClickDownload(View v);
    }

    private void displayLocalOrOnlineUrl(Context mContext, String imageUrl, ImageView targetImageView) {
        // A null or empty URL leaves the icon as it was.
        if (!TextUtils.isEmpty(imageUrl)) {

            // The cached copy is looked up by the file name ImageDownloadTask.getFileName
            // gives, under the "local_cover" external files directory.
            String internal_url = mContext.getExternalFilesDir("local_cover").getAbsolutePath()+
                    File.separator+ ImageDownloadTask.getFileName(imageUrl);

            File file = new File(internal_url);
            if (file.exists()) {
                // On a cache hit, the file is shown and its path is recorded in DataBaseStorage
                // with status 2. The current time in ms is stored in the update-time field.
                ImageLoader.getInstance().displayImage("file://" + internal_url, targetImageView);
                AdWallCredits coverEntry = new AdWallCredits();
                coverEntry.setCoverPath(internal_url);
                coverEntry.setUpdateTime("" + System.currentTimeMillis());
                DataBaseStorage.getInstance(mContext).insertOrUpdateCacheStatus(coverEntry, 2);
            } else {
                // On a cache miss the image is loaded straight from the URL, and nothing is
                // written to local_cover here.
                ImageLoader.getInstance().displayImage(imageUrl, targetImageView);
            }
        }
    }

    /**
     * Created only when null, and nothing here sets it back to null, so only the first
     * startCountDown call on a view starts a timer.
     */
    private CountDownTimer timer = null;

    public void startCountDown(int leftTime) {
        if (timer == null) {
            // leftTime is in seconds and is converted to ms with int math. For example, 30 gives
            // 30 000 ms with a tick every 1000 ms.
            timer = new CountDownTimer(leftTime * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Truncated to whole seconds. For example, 29 950 ms shows "29 s".
                    tv_count.setText((int) (millisUntilFinished / 1000) + " s");
                    // Both sides are in ms. With a threshold of 10 000, the swap happens at the
                    // first tick with at most 10 s left and is never undone here.
                    if (millisUntilFinished <= intervalToShowCountDown) {
                        ll_count.setVisibility(VISIBLE);
                        ll_info.setVisibility(INVISIBLE);
                    }

                }

                @Override
                public void onFinish() {

                }
            };
            timer.start();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // Stops further ticks from updating views after the view has left the window.
            timer.cancel();
        }
    }
}
