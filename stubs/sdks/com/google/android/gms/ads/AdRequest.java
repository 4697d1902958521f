/*
 * Stand-in for the Google Mobile Ads SDK's ad request (an ad service, not part of this SDK).
 */
package com.google.android.gms.ads;

public class AdRequest {

    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
