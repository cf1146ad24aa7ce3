// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

/**
 * There is no bearing or padding, unlike the SDK's camera position.
 */
public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double tilt;

    private CameraPosition(LatLng target, double zoom, double tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    public static final class Builder {
        private LatLng target;
        private double zoom;
        private double tilt;

        public Builder() {}

        public Builder(CameraPosition anterior) {
            target = anterior.target;
            zoom = anterior.zoom;
            tilt = anterior.tilt;
        }

        public Builder target(LatLng target) { this.target = target; return this; }
        public Builder zoom(double zoom) { this.zoom = zoom; return this; }
        public Builder tilt(double tilt) { this.tilt = tilt; return this; }

        public CameraPosition build() { return new CameraPosition(target, zoom, tilt); }
    }
}
