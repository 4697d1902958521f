package com.fennora.sdk.sen;

/**
 * The offer wall in portrait; the orientation is set by its manifest entry.
 */
public class OfferWallPortActivity extends OfferWallActivity {
}
