// Stand-in for the Google Mobile Ads listener (an outside ad service): a() closed, b() left the
// app, c() loaded; the screen overrides what it needs.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() { }

	public void b() { }

	public void c() { }

	public void onAdFailedToLoad(int errorCode) { }
}
