/*
 * Stand-in for an AppLovin ad (an ad service, not part of this SDK): a blank ad that only carries
 * its id, numbered in the order the stand-in served them.
 */
package com.applovin.sdk;

import java.util.concurrent.atomic.AtomicLong;

public class AppLovinAd {

    private static final AtomicLong nextId = new AtomicLong(1);

    private final long adIdNumber = nextId.getAndIncrement();

    AppLovinAd() {
    }

    public long getAdIdNumber() {
        return adIdNumber;
    }
}
