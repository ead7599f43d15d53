package com.galleto.android.activity;

import android.app.Activity;

/**
 * Base screen for the screens that draw with a custom view, such as the signature screen.
 */
public class GraphicsActivity extends Activity {
}
