// Stand-in for MapLibre's Android SDK (a native GL renderer that cannot run on the JVM): it draws and fetches nothing,
// it only keeps what the app asks the map to show, so a run under Robolectric can read it.
package org.maplibre.android.geometry;

public class LatLngBounds {
    private final double norte, sul, leste, oeste;

    private LatLngBounds(double norte, double sul, double leste, double oeste) {
        this.norte = norte;
        this.sul = sul;
        this.leste = leste;
        this.oeste = oeste;
    }

    public LatLng getCenter() { return new LatLng((norte + sul) / 2, (leste + oeste) / 2); }

    public static class Builder {
        private double norte = -90, sul = 90, leste = -180, oeste = 180;
        private int pontos;

        public Builder include(LatLng ponto) {
            norte = Math.max(norte, ponto.getLatitude());
            sul = Math.min(sul, ponto.getLatitude());
            leste = Math.max(leste, ponto.getLongitude());
            oeste = Math.min(oeste, ponto.getLongitude());
            pontos++;
            return this;
        }

        public LatLngBounds build() {
            // The SDK throws InvalidLatLngBoundsException here instead.
            if (pontos < 2) throw new IllegalStateException("Cannot create a LatLngBounds from less than 2 points");
            return new LatLngBounds(norte, sul, leste, oeste);
        }
    }
}
