package com.zenrinor.launcher;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test host only (robolectric.properties): Robolectric's surface holder answers getSurface() with
 * null, where a device always has a surface. This one answers a surface that is not valid yet, as
 * on a device before the surface is created, so the theme loading view's draw loop waits (sleeping
 * between frames) instead of failing on every pass without sleeping.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
