/*
 * Stand-in for the Axmol engine's AxmolActivity: a real Activity whose content is a ResizeLayout.
 * It registers itself with AxmolEngine and hands every activity result to the engine's listeners.
 * The game's render surface is not rebuilt; the layout stands where it would be.
 */
package org.axmol.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AxmolActivity extends Activity {
    private ResizeLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new ResizeLayout(this);
        setContentView(mFrameLayout);
        AxmolEngine.init(this, mFrameLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AxmolEngine.dispatchActivityResult(requestCode, resultCode, data);
    }

    /** Fills width and height of the game surface (the content layout) in pixels. */
    public void getSurfaceViewResolution(int[] resolution) {
        resolution[0] = mFrameLayout.getWidth();
        resolution[1] = mFrameLayout.getHeight();
    }
}
