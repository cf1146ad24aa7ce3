// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.location.modes;

/** The SDK's values. */
public final class RenderMode {
    public static final int COMPASS = 4;
    public static final int GPS = 8;

    private RenderMode() {}
}
