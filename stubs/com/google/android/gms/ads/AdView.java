// Stand-in for the Google Mobile Ads banner view (an outside ad service): offline no ad loads, so
// the view stays the placeholder that its layout draws.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) { }
}
