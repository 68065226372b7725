// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad service is rebuilt.
// AdView stands for the banner view; loadAd shows a plain grey "AD" placeholder, with no network and no real ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private static final int PLACEHOLDER_BACKGROUND = 0xFFDDDDDD;
    private static final int PLACEHOLDER_TEXT = 0xFF333333;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setText("AD");
        setBackgroundColor(PLACEHOLDER_BACKGROUND);
        setTextColor(PLACEHOLDER_TEXT);
        setGravity(Gravity.CENTER);
    }
}
