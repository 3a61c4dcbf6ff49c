/*
 * Stand-in for the old AdMob SDK (com.google.ads), which no registry here serves: a plain View
 * that layouts can hold. It serves no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Asks for nothing: no ad is ever loaded. */
	public void loadAd(AdRequest request) {
	}
}
