// Stand-in for the AdMob SDK (an ad service, not available here): a banner that shows a plain
// placeholder once a request is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
		setContentDescription("Advertisement");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getContentDescription() != null) {
			canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
					(getHeight() - paint.ascent() - paint.descent()) / 2, paint);
		}
	}
}
