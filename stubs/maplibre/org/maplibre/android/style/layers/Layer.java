// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

/** A layer keeps its properties by name, as the app set them last. */
public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> propriedades = new LinkedHashMap<>();

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
        propriedades.put("visibility", new PropertyValue<>("visibility", "visible"));
    }

    public String getId() { return id; }
    public String getSourceId() { return sourceId; }

    public void setProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> p : properties) propriedades.put(p.name, p);
    }

    public Layer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    @SuppressWarnings("unchecked")
    protected <T> PropertyValue<T> propriedade(String nome) {
        PropertyValue<?> p = propriedades.get(nome);
        // An unset property gives a null value here, where the SDK reports the style
        // specification's default.
        return p != null ? (PropertyValue<T>) p : new PropertyValue<>(nome, null);
    }

    public PropertyValue<String> getVisibility() { return propriedade("visibility"); }
}
