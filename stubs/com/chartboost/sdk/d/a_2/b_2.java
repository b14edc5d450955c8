// Stand-in for the Chartboost ad SDK's error type for a click that failed.
package com.chartboost.sdk.d.a_2;

public enum b_2 {
	URI_INVALID
}
