// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.location;

import android.content.Context;
import org.maplibre.android.maps.Style;

public final class LocationComponentActivationOptions {
    private LocationComponentActivationOptions() {}

    /**
     * This ignores both arguments; the SDK's build rejects an unloaded style.
     */
    public static Builder builder(Context context, Style style) { return new Builder(); }

    public static final class Builder {
        public LocationComponentActivationOptions build() { return new LocationComponentActivationOptions(); }
    }
}
