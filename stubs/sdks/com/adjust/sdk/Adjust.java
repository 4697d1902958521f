/*
 * Stand-in for the Adjust SDK (an attribution service, not part of this SDK). There is no
 * attribution server behind it: trackEvent logs each event and keeps it, in the order given.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken);
        trackedEvents.add(event);
    }
}
