// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.location.modes;

/** The SDK's values. */
public final class CameraMode {
    public static final int NONE = 8;
    public static final int TRACKING = 24;
    public static final int TRACKING_GPS = 34;

    private CameraMode() {}
}
