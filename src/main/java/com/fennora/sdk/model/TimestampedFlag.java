/*
 * Mutable public flag and long timestamp, starting false and 0.
 */
package com.fennora.sdk.model;

public class TimestampedFlag {
    public boolean enabled = false;
    public long timestampMs = 0;
}
