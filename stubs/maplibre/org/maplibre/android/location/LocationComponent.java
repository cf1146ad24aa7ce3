// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.location;

import org.maplibre.android.location.modes.CameraMode;
import org.maplibre.android.location.modes.RenderMode;

public class LocationComponent {
    private LocationComponentActivationOptions opcoes;
    private boolean enabled;
    private int cameraMode = CameraMode.NONE;
    private int renderMode = RenderMode.COMPASS;

    public void activateLocationComponent(LocationComponentActivationOptions options) { opcoes = options; }

    public boolean isLocationComponentEnabled() { return enabled; }

    public void setLocationComponentEnabled(boolean enabled) {
        // The SDK throws LocationComponentNotInitializedException here instead.
        if (opcoes == null) throw new IllegalStateException("LocationComponent has not been activated");
        this.enabled = enabled;
    }

    public int getCameraMode() { return cameraMode; }
    /**
     * There is no activation check, unlike the SDK, which throws before activation.
     */
    public void setCameraMode(int cameraMode) { this.cameraMode = cameraMode; }
    public int getRenderMode() { return renderMode; }
    public void setRenderMode(int renderMode) { this.renderMode = renderMode; }
}
