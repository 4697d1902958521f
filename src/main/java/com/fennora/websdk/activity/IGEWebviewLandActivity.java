package com.fennora.websdk.activity;

/**
 * WebviewActivity for landscape games (launch() with any orientation but 1); the manifest fixes the
 * orientation.
 */
public class IGEWebviewLandActivity extends WebviewActivity {
}
