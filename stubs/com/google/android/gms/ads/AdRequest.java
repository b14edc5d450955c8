// Stand-in for the Google Mobile Ads request (an outside ad service).
package com.google.android.gms.ads;

public class AdRequest {
	/** The error that an ad request reports when no network reaches the ad server. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
