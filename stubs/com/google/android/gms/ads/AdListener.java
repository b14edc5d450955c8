// Stand-in for the Google Mobile Ads listener (an outside ad service); the screen overrides what
// it needs.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() { }

	public void onAdLeftApplication() { }

	public void onAdLoaded() { }

	public void onAdFailedToLoad(int errorCode) { }
}
