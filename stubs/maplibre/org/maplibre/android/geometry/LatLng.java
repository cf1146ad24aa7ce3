// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.geometry;

public class LatLng {
    private final double latitude;
    private final double longitude;

    /**
     * Unlike the SDK's, this takes any latitude and has no equals.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
