// Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which android-all 15 lacks;
// this empty class lets the host load the shadow. The app never uses it.
package android.app.wallpaper;

/**
 * Must keep this package and class name, since the shadow refers to it by both.
 */
public final class WallpaperDescription {
}
