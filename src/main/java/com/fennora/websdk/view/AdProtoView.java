package com.fennora.websdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fennora.websdk.utils.Logger;

/**
 * The "AD" mark in the top-left corner of an ad screen. A click opens the privacy page in the
 * browser; without a privacy url the mark is only shown.
 */
@SuppressLint("AppCompatCustomView")
public class AdProtoView extends TextView implements View.OnClickListener {
    private String privacyUrl;

    public AdProtoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("AD");
        }
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#66000000"));
        bg.setCornerRadius(pad);
        setBackground(bg);
        setOnClickListener(this);
    }

    /**
     * @param orientation the ad screen's orientation (1 portrait, 0 landscape); the mark looks
     *                    the same in both, the value is only logged
     */
    public void setPrivacyUrl(String url, int orientation) {
        Logger.debug("privacy url=" + url + ", orientation=" + orientation);
        privacyUrl = url;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(privacyUrl)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
