// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.maps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.Source;

/** Sources by id, and layers in drawing order (first is drawn at the bottom). */
public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();

    Style() {}

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            // The SDK throws CannotAddSourceException here instead.
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) { return sources.get(id); }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) { return (T) sources.get(id); }

    public boolean removeSource(Source source) {
        for (Layer layer : layers) {
            if (layer.getSourceId().equals(source.getId())) return false;
        }
        return sources.remove(source.getId()) != null;
    }

    public void addLayer(Layer layer) {
        verificar(layer);
        layers.add(layer);
    }

    public void addLayerAbove(Layer layer, String above) {
        verificar(layer);
        Layer referencia = getLayer(above);
        // The SDK throws CannotAddLayerException for a missing reference layer.
        if (referencia == null) throw new IllegalStateException("Layer " + above + " not found");
        layers.add(layers.indexOf(referencia) + 1, layer);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) return layer;
        }
        return null;
    }

    public List<Layer> getLayers() { return new ArrayList<>(layers); }

    public boolean removeLayer(Layer layer) { return layers.remove(layer); }

    private void verificar(Layer layer) {
        // The SDK throws CannotAddLayerException for a duplicate id.
        if (getLayer(layer.getId()) != null) throw new IllegalStateException("Layer " + layer.getId() + " already exists");
    }
}
