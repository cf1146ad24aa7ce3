// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.style.layers;

/** Each value goes under the style specification's property name. */
public final class PropertyFactory {
    private PropertyFactory() {}

    public static PropertyValue<String> visibility(String value) { return new PropertyValue<>("visibility", value); }
    /**
     * Colours keep the int passed, where the SDK's color factories store an rgba string instead.
     */
    public static PropertyValue<Integer> lineColor(int value) { return new PropertyValue<>("line-color", value); }
    public static PropertyValue<Float> lineWidth(Float value) { return new PropertyValue<>("line-width", value); }
    public static PropertyValue<Integer> fillColor(int value) { return new PropertyValue<>("fill-color", value); }
    public static PropertyValue<Float> fillOpacity(Float value) { return new PropertyValue<>("fill-opacity", value); }
    public static PropertyValue<String> textField(String value) { return new PropertyValue<>("text-field", value); }
    public static PropertyValue<Float> textSize(Float value) { return new PropertyValue<>("text-size", value); }
    public static PropertyValue<Integer> textColor(int value) { return new PropertyValue<>("text-color", value); }
    public static PropertyValue<Integer> textHaloColor(int value) { return new PropertyValue<>("text-halo-color", value); }
    public static PropertyValue<Float> textHaloWidth(Float value) { return new PropertyValue<>("text-halo-width", value); }
    public static PropertyValue<Integer> circleColor(int value) { return new PropertyValue<>("circle-color", value); }
    public static PropertyValue<Float> circleRadius(Float value) { return new PropertyValue<>("circle-radius", value); }
    public static PropertyValue<Integer> circleStrokeColor(int value) { return new PropertyValue<>("circle-stroke-color", value); }
    public static PropertyValue<Float> circleStrokeWidth(Float value) { return new PropertyValue<>("circle-stroke-width", value); }
}
