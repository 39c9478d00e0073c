// Robolectric 4.18.1's ShadowWallpaperManager names this class of Android 16, which SDK 35 lacks:
// without it, WallpaperManager cannot even load there.
package android.app.wallpaper;

public class WallpaperDescription {
}
