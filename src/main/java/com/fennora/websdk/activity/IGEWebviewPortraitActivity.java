package com.fennora.websdk.activity;

/**
 * WebviewActivity for portrait games (launch() with orientation 1); the manifest fixes the orientation.
 */
public class IGEWebviewPortraitActivity extends WebviewActivity {
}
