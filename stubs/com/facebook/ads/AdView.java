package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Plain stand-in for the Facebook Audience Network banner view: an empty view that loads and
 * shows no ad.
 */
public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is shown, so the view takes no room.
        setMeasuredDimension(0, 0);
    }
}
