/*
 * Stand-in for the Axmol engine's ResizeLayout: the plain FrameLayout that AxmolActivity uses as
 * its content view and that the game's overlays (banners) are added to.
 */
package org.axmol.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {
    public ResizeLayout(Context context) {
        super(context);
    }
}
