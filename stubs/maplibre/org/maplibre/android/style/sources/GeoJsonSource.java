// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.style.sources;

import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;

/** Keeps its data as GeoJSON text. */
public class GeoJsonSource extends Source {
    private String geoJson;

    public GeoJsonSource(String id, String geoJson) {
        super(id);
        this.geoJson = geoJson;
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        geoJson = features.toJson();
    }

    public GeoJsonSource(String id, Geometry geometry) {
        super(id);
        setGeoJson(geometry);
    }

    /**
     * This is set at once; the SDK applies setGeoJson asynchronously.
     */
    public void setGeoJson(Geometry geometry) { geoJson = geometry.toJson(); }

    public String getGeoJson() { return geoJson; }
}
