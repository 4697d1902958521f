/*
 * Builds and shows two full-screen reward dialogs on an Activity: a return dialog that reports
 * earnings and offers confirm, quit and download actions, and a no-ad dialog with close and
 * download actions. Both methods create a transparent AlertDialog and show it before inflating and
 * setting the custom view. They then fill the title, star rating and cover icon, and take their
 * texts by fixed index from string arrays read from MediationPrefs. The cover goes through
 * loadCoverImage, which prefers a cached file and records each cached use in DataBaseStorage, and
 * user actions reach callers through DialogListener.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennora.sdk.R;
import com.fennora.sdk.download.ImageDownloadTask;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.AdWallCredits;

import java.io.File;

public class DialogHelper {
    /**
     * The most recent dialog, for isDialogShowing.
     */
    private static AlertDialog dialog;

    /**
     * True only while the latest dialog is on screen; an older dialog that is still showing after
     * a newer one replaced the field does not count.
     */
    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Returns without building a dialog when the activity is null or finishing, so no listener
     * callback follows in that case.
     */
    public static void showReturnDialog(Activity activity, String title, float starScore, String icon,String clickUrl, String placementId, String campaignId, String amount, String unit, final DialogListener listener) {
        if(activity == null || activity.isFinishing()) {
            return;
        }

        // Each dialog's handlers dismiss that dialog, even after a newer one replaced the field.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        DialogHelper.dialog = dialog;
        // ColorDrawable(0) is fully transparent, so only the inflated layout is drawn, and
        // FULLSCREEN hides the status bar for this window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A dialog fresh from create() is never showing, so show() always runs here. AlertDialog
        // installs its own content on its first show, so the custom view is set after this point
        // to keep it from being replaced.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the root's layout params from the XML are dropped; the
        // window is sized to match the parent at the end instead.
        View view = inflater.inflate(R.layout.sansdk_layout_dialog_return, null);
        TextView earnInfo = (TextView)view.findViewById(R.id.tv_earn_info);
        TextView msg = (TextView)view.findViewById(R.id.tv_msg);
        TextView yesTxt = (TextView)view.findViewById(R.id.tv_yes);
        TextView quitTxt = (TextView)view.findViewById(R.id.tv_quit);

        View downloadContainer = view.findViewById(R.id.ll_download_container);
        TextView downloadTxt = (TextView)view.findViewById(R.id.tv_download);

        LinearLayout star_linear = (LinearLayout) view.findViewById(R.id.ll_star);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_star = (TextView) view.findViewById(R.id.tv_score);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_start4);

        CircleImageView cvImg = (CircleImageView) view.findViewById(R.id.iv_warning);
        loadCoverImage(activity, icon, cvImg);

        tv_title.setText(title);
        // A score of 4 or below hides the star and leaves the score text as the layout has it.
        // Example: 5.0 shows "5.0" with a full star, 4.7 shows "4.7" with a half star, and 4.2
        // shows "4.2" with the star hidden.
        if (starScore > 4) {
            tv_star.setText(starScore + "");

            if (starScore >= 5) {
                iv.setImageResource(R.drawable.sdk_star_full);
                iv.setVisibility(View.VISIBLE);
            } else if (starScore >= 4.5) {
                iv.setImageResource(R.drawable.sdk_star_half);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setImageResource(R.drawable.sdk_star_empty);
                iv.setVisibility(View.INVISIBLE);
            }
        } else {
            iv.setImageResource(R.drawable.sdk_star_empty);
            iv.setVisibility(View.INVISIBLE);
        }

        // pops must hold at least five entries: an earn format, then message, download, yes and
        // quit texts. Entry 0 takes amount and unit as its first two format arguments.
        String[] pops = MediationPrefs.getReturnPopInfo(activity);
        // A null amount or unit is formatted as the text "null".
        earnInfo.setText(String.format(pops[0], amount+"", unit+""));
        msg.setText(pops[1]);
        downloadTxt.setText(pops[2]);
        yesTxt.setText(pops[3]);
        quitTxt.setText(pops[4]);
        // Download only notifies the listener and leaves the dialog open.
        downloadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDownloadClick(v);
                }
            }
        });
        quitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClose();
                }
                dialog.dismiss();
            }
        });
        yesTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onConfirm();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // The back key can dismiss this dialog without onClose or onConfirm. Only onDismiss
        // reports that case.
        dialog.setCancelable(true);
        // This fires on every dismissal, so Quit gives onClose then onDismiss, and Yes gives
        // onConfirm then onDismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null) {
                    listener.onDismiss();
                }
            }
        });

        // The size is set after show and setContentView so that the window fills the screen
        // instead of keeping the default dialog width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Unlike the return dialog, this one has no dismiss listener, so onDismiss is never called
     * from here.
     */
    public static void showNoAdDialog(Activity activity, String icon, float starScore, String title, final DialogListener listener) {
        if(activity == null || activity.isFinishing()) {
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        DialogHelper.dialog = dialog;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.sansdk_layout_dialog_noad, null);
        TextView failInfo = (TextView)view.findViewById(R.id.tv_fail_info);
        TextView msg = (TextView)view.findViewById(R.id.tv_msg);
        TextView downloadTxt = (TextView)view.findViewById(R.id.tv_download);
        CircleImageView warningImg = (CircleImageView) view.findViewById(R.id.iv_warning);
        LinearLayout star_linear = (LinearLayout) view.findViewById(R.id.ll_star);
        TextView tv_star = (TextView) view.findViewById(R.id.tv_score);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_start4);
        View downloadContainer = view.findViewById(R.id.ll_download_container);
        tv_title.setText(title);
        // Same rating rule as the return dialog, so a score of 4.5 shows a half star here too.
        if (starScore > 4) {
            tv_star.setText(starScore + "");

            if (starScore >= 5) {
                iv.setImageResource(R.drawable.sdk_star_full);
                iv.setVisibility(View.VISIBLE);
            } else if (starScore >= 4.5) {
                iv.setImageResource(R.drawable.sdk_star_half);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setImageResource(R.drawable.sdk_star_empty);
                iv.setVisibility(View.INVISIBLE);
            }
        } else {
            iv.setImageResource(R.drawable.sdk_star_empty);
            iv.setVisibility(View.INVISIBLE);
        }

        // pops must hold at least three entries, the fail text, message and download text, and
        // none of them is formatted.
        String[] pops = MediationPrefs.getNoadPopInfo(activity);
        failInfo.setText(pops[0]);
        msg.setText(pops[1]);
        downloadTxt.setText(pops[2]);
        loadCoverImage(activity, icon, warningImg);

        ImageView closeImg = (ImageView) view.findViewById(R.id.iv_close);
        // The close icon is the only way out, because the dialog is made non-cancelable below; it
        // calls onClose before dismissing.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClose();
                }
                dialog.dismiss();
            }
        });
        // Like the return dialog, download reports the click and keeps the dialog on screen.
        downloadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDownloadClick(v);
                }
            }
        });
        dialog.setContentView(view);
        // Back presses and outside touches do nothing here, unlike the return dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    // Uses the locally cached cover if present and records its use, otherwise loads from the URL
    private static void loadCoverImage(Context context, String url, ImageView imageView) {
        // A null or empty url leaves the image view untouched.
        if (!TextUtils.isEmpty(url)) {
            // null while shared storage is unavailable; the image then loads from the URL
            File pkgDir = context.getExternalFilesDir("local_cover");
            String imgName = ImageDownloadTask.getFileName(url);
            String imgPath = pkgDir == null ? "" : pkgDir.getAbsolutePath() + File.separator + imgName;
            if (new File(imgPath).exists()) {
                ImageLoader.getInstance().displayImage("file://" + imgPath, imageView);
                // Only the cover path and use time are set on this record before it is passed to
                // insertOrUpdateCacheStatus.
                final AdWallCredits cacheStatus = new AdWallCredits();
                cacheStatus.setCoverPath(imgPath);
                // The time of this use is stored in the update-time field as a millisecond string.
                cacheStatus.setUpdateTime(System.currentTimeMillis() + "");
                DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheStatus, 2);
            } else {
                ImageLoader.getInstance().displayImage(url, imageView);
            }
        }
    }

    /**
     * Both dialogs call these from click and dismiss handlers on the UI thread, and both call
     * onClose with no arguments.
     */
    public interface DialogListener {
        void onClose(Object... params);
        void onDismiss();
        void onConfirm();
        void onDownloadClick(View view);
    }
}
