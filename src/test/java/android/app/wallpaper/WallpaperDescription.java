// Test host only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 (API 36) class in
// its method signatures, and android-all 35 lacks it, so loading the shadow (any use of
// WallpaperManager) failed with NoClassDefFoundError. Nothing creates or calls it on API 35.
package android.app.wallpaper;

public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
