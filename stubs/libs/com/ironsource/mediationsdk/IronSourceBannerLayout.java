/*
 * Stand-in for ironSource's IronSourceBannerLayout: the view a banner is shown in. It measures
 * to its ISBannerSize in dp and shows a plain placeholder: one solid colour.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    LevelPlayBannerListener listener;
    boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setBackgroundColor(Color.LTGRAY);
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.getWidth() * density), widthMeasureSpec),
                resolveSize((int) (size.getHeight() * density), heightMeasureSpec));
    }
}
