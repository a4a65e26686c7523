// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the apps call.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A banner slot from the layout. It stays empty until an ad is loaded. */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a plain placeholder banner in place of an ad; nothing goes over the network. */
    public void loadAd(AdRequest request) {
        // The real AdView loads an ad in the background; this one shows fixed text at once.
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("Reklam");
    }
}
