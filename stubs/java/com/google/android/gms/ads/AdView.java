// Stand-in for the AdMob SDK (an ad service, not available here): a banner that shows a plain
// placeholder once a request is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
		setContentDescription("Advertisement");
	}
}
