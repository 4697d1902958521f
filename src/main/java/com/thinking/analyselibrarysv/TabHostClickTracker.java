/*
 * Turns a TabHost tab change, received as an AspectJ join point whose single argument is the tab
 * id, into a ta_app_click event sent through the shared SDK's autoTrack. The id is split on ##
 * into content, screen name and title, and any failure is logged rather than thrown to the caller.
 */
package com.thinking.analyselibrarysv;

import android.text.TextUtils;
import android.widget.TabHost;

import org.aspectj.lang.JoinPoint;
import org.json.JSONObject;

public class TabHostClickTracker {

    public static void trackTabChanged(JoinPoint joinPoint) {
        try {
            if (ThinkingAnalyticsSDKSV.sharedInstance().isAutoTrackEnabled()) {
                if (!ThinkingAnalyticsSDKSV.sharedInstance().
                        isAutoTrackEventTypeIgnored(ThinkingAnalyticsSDKSV.AutoTrackEventType.APP_CLICK)) {
                    // Each check below returns silently, so a disabled or ignored case sends no
                    // event at all.
                    if (joinPoint == null || joinPoint.getArgs() == null) {
                        return;
                    }
                    if (joinPoint.getArgs().length != 1) {
                        return;
                    }
                    if (AutoTrackUtils.isViewTypeIgnored(TabHost.class)) {
                        return;
                    }
                    // A non-String argument fails this cast and lands in the outer catch, so no
                    // event is sent.
                    String tabId = (String) joinPoint.getArgs()[0];
                    JSONObject properties = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty(tabId)) {
                            // tab id format: content##screen_name##title
                            String[] idArray = tabId.split("##");
                            // split drops trailing empty parts, so "Home##" gives one part and
                            // only content is set; four or more parts match no case and leave just
                            // the element type.
                            switch (idArray.length) {
                                case 1:
                                    properties.put("#element_content", idArray[0]);
                                    break;
                                // No break here: three parts fall through to case 2, so
                                // "Home##Main##Start" yields title Start, screen name Main and
                                // content Home.
                                case 3:
                                    properties.put("#title", idArray[2]);
                                case 2:
                                    properties.put("#screen_name", idArray[1]);
                                    properties.put("#element_content", idArray[0]);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // If building the parts fails, the whole raw id is kept as the content
                        // instead.
                        properties.put("#element_content", tabId);
                        e.printStackTrace();
                    }
                    properties.put("#element_type", "TabHost");
                    ThinkingAnalyticsSDKSV.sharedInstance().autoTrack("ta_app_click", properties);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TrackLog.debug("TDTabHostOnTabChangedAppClickSV", " onTabChanged AOP ERROR: " + e.getMessage());
        }
    }
}
