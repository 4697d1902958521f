/*
 * Turns a call to a click method taking one View, received as an AspectJ join point, into a
 * ta_app_click event. Beyond the SDK switches it skips methods annotated with AppClickIgnore,
 * activities and views set to be ignored, and repeat clicks on the same view within 500 ms of the
 * last recorded one. It then builds properties from the view path, id, activity name and title, a
 * type and text picked by widget class (including SwitchCompat), and custom view properties, and
 * passes them to the shared SDK's autoTrack; any exception is caught and logged.
 */
package com.thinking.analyselibrarysv;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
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

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.json.JSONObject;

public class ViewOnClickMethodTracker {

    public static void trackViewOnClickMethod(JoinPoint joinPoint) {
        try {
            // The argument count is checked before the auto-track switch, so a call with other
            // than one argument returns without touching the SDK.
            if (joinPoint.getArgs() == null || joinPoint.getArgs().length != 1) {
                return;
            }
            if (ThinkingAnalyticsSDKSV.sharedInstance().isAutoTrackEnabled()) {
                // The cast assumes the join point is on a method; the resulting Method is read so
                // its annotations can be inspected.
                MethodSignature signature = (MethodSignature) joinPoint.getSignature();
                if (signature == null) {
                    return;
                }
                Method method = signature.getMethod();
                if (method != null) {
                    // An AppClickIgnore annotation on the intercepted method suppresses the event
                    // regardless of the view.
                    AppClickIgnore ignore = method.getAnnotation(AppClickIgnore.class);
                    if (ignore != null) {
                        return;
                    }
                }
                if (!ThinkingAnalyticsSDKSV.sharedInstance().isAutoTrackEventTypeIgnored(ThinkingAnalyticsSDKSV.AutoTrackEventType.APP_CLICK)) {
                    // A non-View argument fails this cast and is caught by the outer catch.
                    View view = (View) joinPoint.getArgs()[0];
                    if (view == null) {
                        return;
                    }

                    // A null result skips the activity ignore check here and the #screen_name and
                    // #title properties below.
                    Activity activity = AutoTrackUtils.getActivityFromContext(view.getContext(), view);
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
                    // The last accepted click time lives on the view as a decimal string tag. E.g.
                    // stored 5000 and now 5450 gives 450 < 500 and the click is dropped without
                    // updating the tag, so a click at 5600 is measured against 5000 and sent.
                    String lastViewOnClickTimestamp = (String) view.getTag(R.id.thinking_analytics_sv_tag_view_onclick_timestamp);
                    if (!TextUtils.isEmpty(lastViewOnClickTimestamp)) {
                        try {
                            long lastViewOnClickTimestampLong = Long.parseLong(lastViewOnClickTimestamp);
                            if (nowMills - lastViewOnClickTimestampLong < 500) {
                                TrackLog.debug("TDViewOnClickAppClickSV", "This onClick maybe extends from super, IGNORE");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Written before the properties are built, so this click sets the 500 ms
                    // window even if building fails later.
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

                    // Classes that match no branch keep their canonical class name and add no
                    // content.
                    String viewType = view.getClass().getCanonicalName();
                    CharSequence elementContent = null;
                    // Subclasses come before their parents: CheckBox, RadioButton and ToggleButton
                    // before Button, Button and CheckedTextView before TextView, ImageButton
                    // before ImageView.
                    if (view instanceof CheckBox) {
                        viewType = "CheckBox";
                        elementContent = ((CheckBox) view).getText();
                    } else if (view instanceof SwitchCompat) {
                        viewType = "SwitchCompat";
                        SwitchCompat switchCompat = (SwitchCompat) view;
                        if (switchCompat.isChecked()) {
                            elementContent = switchCompat.getTextOn();
                        } else {
                            elementContent = switchCompat.getTextOff();
                        }
                    } else if (view instanceof RadioButton) {
                        viewType = "RadioButton";
                        elementContent = ((RadioButton) view).getText();
                    } else if (view instanceof ToggleButton) {
                        ToggleButton viewToggle = (ToggleButton) view;
                        viewType = "ToggleButton";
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
                                // Drops the last character, so a 6-character result becomes its
                                // first 5.
                                elementContent = elementContent.toString().substring(0, elementContent.length() - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Null or empty content adds no #element_content key.
                    if (!TextUtils.isEmpty(elementContent)) {
                        properties.put("#element_content", elementContent.toString());
                    }
                    properties.put("#element_type", viewType);
                    //获取用户自定义属性
                    AutoTrackUtils.addViewProperties(view, properties);
                    // Any properties stored on the view under this tag are combined with the event
                    // properties by mergeJSONObject.
                    JSONObject p = (JSONObject) view.getTag(R.id.thinking_analytics_sv_tag_view_properties);
                    if (p != null) {
                        AutoTrackUtils.mergeJSONObject(p, properties);
                    }

                    ThinkingAnalyticsSDKSV.sharedInstance().autoTrack("ta_app_click", properties);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TrackLog.debug("TDViewOnClickAppClickSV", "onViewClickMethod error: " + e.getMessage());
        }
    }
}
