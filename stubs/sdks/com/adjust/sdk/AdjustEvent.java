/*
 * Stand-in for an Adjust event (an attribution service, not part of this SDK): the event token
 * it was made with.
 */
package com.adjust.sdk;

public class AdjustEvent {

    public final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
