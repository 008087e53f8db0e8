// Stand-in for Google Maps' map: keeps its markers, camera and zoom limit, and lists them as text
// on the fragment's view instead of drawing a map.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(null, 2);
    private float minZoom = 2;
    private OnMarkerClickListener markerClickListener;
    private TextView view;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    void setView(TextView view) {
        this.view = view;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition(), options.getIcon());
        markers.add(marker);
        render();
        return marker;
    }

    /** Called by a marker that changed or was removed. */
    public void onMarkerChanged(Marker marker) {
        if (marker.isRemoved())
            markers.remove(marker);
        render();
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        camera = new CameraPosition(update.target, Math.max(minZoom, zoom));
        render();
    }

    /**
     * Jumps at once; the real map moves the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMinZoomPreference(float minZoom) {
        this.minZoom = minZoom;
        moveCamera(new CameraUpdate(camera.target, camera.zoom));
    }

    /**
     * The listener is stored but never called here; the real map calls it when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void render() {
        if (view == null)
            return;
        StringBuilder text = new StringBuilder("Map (stand-in)\nCamera: ")
                .append(camera.target == null ? "none" : camera.target).append(" zoom ").append(camera.zoom);
        for (Marker marker : markers)
            text.append("\n").append(marker.getTitle()).append(" at ").append(marker.getPosition());
        view.setText(text);
    }
}
