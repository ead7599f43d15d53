package com.galleto.android.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up, named in robolectric.properties for every run: Robolectric's own TabActivity/TabHost
 * shadows hand out a detached TabHost and never build tab indicators or switch tab content. These
 * empty shadows replace them, so the framework's real TabActivity, TabHost and TabSpec run.
 */
public class RealTabShadows {

	/**
	 * No overrides, so ActivityGroup's shadow stays and TabActivity's own methods run.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * TabSpec is no view, so this shadow has no superclass.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
