/*
 * Stand-in of the player SDK's SurfaceView renderer: the surface the stand-in players hold. It
 * renders nothing.
 */
package com.easefun.polyvsdk.ijk.widget.media;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceRenderView extends SurfaceView implements IRenderView {
    public SurfaceRenderView(Context context) {
        super(context);
    }
}
