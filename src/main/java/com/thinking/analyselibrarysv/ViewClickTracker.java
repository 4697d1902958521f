/*
 * Turns a View click, received as an AspectJ join point with the clicked view as its only
 * argument, into a ta_app_click event. After the SDK switches, the activity and the view's ignore
 * rules are checked, and clicks on the same view within 500 ms of the last recorded one are
 * dropped. The event properties are built from the view path, id, activity name and title, a type
 * and text chosen by widget class, and custom properties. Errors anywhere are caught and logged so
 * none propagate to the caller.
 */
package com.thinking.analyselibrarysv;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.aspectj.lang.JoinPoint;
import org.json.JSONObject;

public class ViewClickTracker {

    public static void trackViewClick(JoinPoint joinPoint) {
        try {
            if (ThinkingAnalyticsSDKSV.sharedInstance().isAutoTrackEnabled()) {
                if (!ThinkingAnalyticsSDKSV.sharedInstance().
                        isAutoTrackEventTypeIgnored(ThinkingAnalyticsSDKSV.AutoTrackEventType.APP_CLICK)) {
                    if (joinPoint == null || joinPoint.getArgs() == null) {
                        return;
                    }
                    if (joinPoint.getArgs().length != 1) {
                        return;
                    }
                    View view = (View) joinPoint.getArgs()[0];
                    if (view == null) {
                        return;
                    }
                    Context context = view.getContext();
                    if (context == null) {
                        return;
                    }

                    // getActivityFromContext may return null; then the activity-level ignore check
                    // and the #screen_name and #title properties are skipped.
                    Activity activity = AutoTrackUtils.getActivityFromContext(context, view);
                    if (activity != null) {
                        if (ThinkingAnalyticsSDKSV.sharedInstance().isActivityAutoTrackAppClickIgnored(activity.getClass())) {
                            return;
                        }
                    }

                    if (AutoTrackUtils.isViewIgnored(view)) {
                        return;
                    }

                    //如果 2 次 onClick 时间间隔小于 500ms，视为重复点击
                    long nowMills = System.currentTimeMillis();
                    // The last accepted click time is kept on the view itself as a decimal string
                    // tag. E.g. stored 1000 and now 1300 gives 300 < 500, so this click is
                    // dropped; because the return comes before setTag, the window runs from the
                    // last sent click, not the last dropped one.
                    String lastViewOnClickTimestamp = (String) view.getTag(R.id.thinking_analytics_sv_tag_view_onclick_timestamp);
                    if (!TextUtils.isEmpty(lastViewOnClickTimestamp)) {
                        try {
                            long lastViewOnClickTimestampLong = Long.parseLong(lastViewOnClickTimestamp);
                            if (nowMills - lastViewOnClickTimestampLong < 500) {
                                TrackLog.debug("TDTrackViewOnAppClickSV", "This onClick maybe extends from super, IGNORE");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Stored before the properties are built, so a failure later still counts this
                    // click for the 500 ms check.
                    view.setTag(R.id.thinking_analytics_sv_tag_view_onclick_timestamp, String.valueOf(nowMills));

                    JSONObject properties = new JSONObject();
                    //记录 activity 的信息
                    AutoTrackUtils.addViewPathProperties(activity, view, properties);
                    String viewId = AutoTrackUtils.getViewId(view);
                    if (!TextUtils.isEmpty(viewId)) {
                        properties.put("#element_id", viewId);
                    }

                    if (activity != null) {
                        properties.put("#screen_name", activity.getClass().getCanonicalName());
                        String activityTitle = AutoTrackUtils.getActivityTitle(activity);
                        if (!TextUtils.isEmpty(activityTitle)) {
                            properties.put("#title", activityTitle);
                        }
                    }

                    // Unmatched classes keep their canonical class name as the type and send no
                    // content.
                    String viewType = view.getClass().getCanonicalName();
                    CharSequence elementContent = null;
                    // Order matters because CheckBox, RadioButton and ToggleButton are Button
                    // subclasses, Button and CheckedTextView are TextView subclasses, and
                    // ImageButton is an ImageView; testing the parent first would hide the more
                    // specific type.
                    if (view instanceof CheckBox) {
                        viewType = "CheckBox";
                        elementContent = ((CheckBox) view).getText();
                    } else if (view instanceof RadioButton) {
                        viewType = "RadioButton";
                        elementContent = ((RadioButton) view).getText();
                    } else if (view instanceof ToggleButton) {
                        ToggleButton viewToggle = (ToggleButton) view;
                        viewType = "ToggleButton";
                        // The reported text is the label for the state the toggle is in when this
                        // runs.
                        if (viewToggle.isChecked()) {
                            elementContent = viewToggle.getTextOn();
                        } else {
                            elementContent = viewToggle.getTextOff();
                        }
                    } else if (view instanceof Button) {
                        viewType = "Button";
                        elementContent = ((Button) view).getText();
                    } else if (view instanceof CheckedTextView) {
                        viewType = "CheckedTextView";
                        elementContent = ((CheckedTextView) view).getText();
                    } else if (view instanceof TextView) {
                        viewType = "TextView";
                        elementContent = ((TextView) view).getText();
                    } else if (view instanceof ImageButton) {
                        viewType = "ImageButton";
                    } else if (view instanceof ImageView) {
                        viewType = "ImageView";
                    } else if (view instanceof ViewGroup) {
                        try {
                            StringBuilder viewText = new StringBuilder();
                            elementContent = AutoTrackUtils.traverseView(viewText, (ViewGroup) view);
                            // drop the trailing separator
                            if (!TextUtils.isEmpty(elementContent)) {
                                // Removes the last character, so a 10-character result keeps its
                                // first 9.
                                elementContent = elementContent.toString().substring(0, elementContent.length() - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Null or empty text adds no #element_content key.
                    if (!TextUtils.isEmpty(elementContent)) {
                        properties.put("#element_content", elementContent.toString());
                    }
                    properties.put("#element_type", viewType);
                    //获取用户自定义属性
                    AutoTrackUtils.addViewProperties(view, properties);
                    // Properties attached to the view under this tag are combined with the event
                    // properties through mergeJSONObject before sending.
                    JSONObject p = (JSONObject) view.getTag(R.id.thinking_analytics_sv_tag_view_properties);
                    if (p != null) {
                        AutoTrackUtils.mergeJSONObject(p, properties);
                    }
                    ThinkingAnalyticsSDKSV.sharedInstance().autoTrack("ta_app_click", properties);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TrackLog.debug("TDTrackViewOnAppClickSV", "TrackViewOnClick error: " + e.getMessage());
        }
    }
}
