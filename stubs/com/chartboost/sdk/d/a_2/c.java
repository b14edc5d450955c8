// Stand-in for the Chartboost ad SDK's error type for an ad that did not load.
package com.chartboost.sdk.d.a_2;

public enum c {
	INTERNET_UNAVAILABLE
}
