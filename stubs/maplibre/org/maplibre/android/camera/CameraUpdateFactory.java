// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

/** Each update is worked out from the camera the map has when it is applied. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition posicao) {
        return map -> posicao;
    }

    public static CameraUpdate newLatLngZoom(LatLng alvo, double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(alvo).zoom(zoom).build();
    }

    public static CameraUpdate zoomTo(double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
    }

    public static CameraUpdate zoomIn() {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(map.getCameraPosition().zoom + 1).build();
    }

    /**
     * Zoom is not clamped here, so zoomOut at 0 gives -1, where the SDK keeps zoom within the
     * map's limits.
     */
    public static CameraUpdate zoomOut() {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(map.getCameraPosition().zoom - 1).build();
    }

    public static CameraUpdate tiltTo(double tilt) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).tilt(tilt).build();
    }
}
