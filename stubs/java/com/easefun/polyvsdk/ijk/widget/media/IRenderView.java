/*
 * Stand-in of the player SDK's render view type (the native player cannot be had here). The PPT
 * views only test whether a player's render view is a SurfaceRenderView.
 */
package com.easefun.polyvsdk.ijk.widget.media;

public interface IRenderView {
}
