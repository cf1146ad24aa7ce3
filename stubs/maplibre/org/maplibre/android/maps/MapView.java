// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapLibreMap map = new MapLibreMap();
    private final Handler principal = new Handler(Looper.getMainLooper());
    private boolean pronto;

    public MapView(Context context) {
        // This needs no earlier MapLibre.getInstance call, which the SDK's MapView requires before
        // it is built.
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {}

    /** As in the SDK: the first callers get the map later, on the main thread; once it is ready, at once. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (pronto) {
            callback.onMapReady(map);
        } else {
            principal.post(() -> {
                pronto = true;
                callback.onMapReady(map);
            });
        }
    }
}
