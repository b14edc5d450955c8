// Stand-in for the Chartboost ad SDK (an outside ad service): offline no ad loads, so a request to
// show one reports the failure to the delegate, and no ad view is ever open.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	/** The default ad location. */
	public static final String LOCATION = "Default";
	private static Chartboost instance;
	private ChartboostDelegate delegate;

	/** A click callback handed to the delegate. */
	public interface d { }

	public static synchronized Chartboost q() {
		if (instance == null)
			instance = new Chartboost();
		return instance;
	}

	public void onCreate(Activity activity, String appId, String appSignature,
			ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	/** The activity's onStart. */
	public void d(Activity activity) { }

	/** The activity's onStop. */
	public void e(Activity activity) { }

	/** The activity's onDestroy. */
	public void c(Activity activity) { }

	/** Back: true only when an open ad view took it. */
	public boolean j() {
		return false;
	}

	/** Starts the session. */
	public void l() { }

	/** Shows an interstitial. */
	public void k() {
		if (delegate != null)
			delegate.a(LOCATION, com.chartboost.sdk.d.a_2.c.INTERNET_UNAVAILABLE);
	}
}
