package com.fennora.sdk.sen;

/**
 * The offer wall in landscape; the orientation is set by its manifest entry.
 */
public class OfferWallLandActivity extends OfferWallActivity {
}
