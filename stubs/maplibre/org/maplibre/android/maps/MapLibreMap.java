// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.maps;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.location.LocationComponent;

public class MapLibreMap {
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();
    private Style style;

    public UiSettings getUiSettings() { return uiSettings; }
    public LocationComponent getLocationComponent() { return locationComponent; }
    public CameraPosition getCameraPosition() { return cameraPosition; }
    public Style getStyle() { return style; }

    public void moveCamera(CameraUpdate update) {
        // There is no clamping and no camera listeners are called, unlike the SDK.
        cameraPosition = update.getCameraPosition(this);
    }

    /** No animation here: the camera lands where the animation would end. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The style's address is kept, not fetched; the new, empty style is handed over at once. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        // The uri is not stored.
        style = new Style();
        callback.onStyleLoaded(style);
    }
}
