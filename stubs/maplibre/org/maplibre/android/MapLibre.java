// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android;

import android.content.Context;

public final class MapLibre {
    private static MapLibre instancia;

    private MapLibre() {}

    /**
     * The context is ignored; the SDK keeps it.
     */
    public static synchronized MapLibre getInstance(Context context) {
        if (instancia == null) instancia = new MapLibre();
        return instancia;
    }
}
