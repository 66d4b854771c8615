// Stand-in for the AMap SDK's AMap: the map shown by a MapView. It holds the camera, the markers,
// the lines, the info window and the listeners, and draws them on its MapView in Web-Mercator
// projection (no map tiles). Camera changes apply at once (animateCamera does not animate). A fit
// to bounds that comes before the first layout waits for it. Markers are child image views: a
// tap on one goes to the marker-click listener, and if that does not consume it the marker's info
// window opens. The info window comes from the InfoWindowAdapter (getInfoWindow, else
// getInfoContents in a plain frame, else the marker's title) and a tap on it goes to the
// info-window-click listener. My location comes from AMapLocationClient fixes.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private static final float INFO_WINDOW_Z = 1000f;
    private static final float CONTROLS_Z = 1001f;
    private static final int MARKER_COLOR = 0xFFE8453C;
    private static final int MY_LOCATION_COLOR = 0xFF3A7BF2;
    private static final String KEY_LATITUDE = "amap.camera.latitude";
    private static final String KEY_LONGITUDE = "amap.camera.longitude";
    private static final String KEY_ZOOM = "amap.camera.zoom";

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** An adapter whose window is asked for again every getInfoWindowUpdateTime() ms, if above 0. */
    public interface ImageInfoWindowAdapter extends InfoWindowAdapter {
        long getInfoWindowUpdateTime();
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<MapMarker> markers = new ArrayList<>();
    private final List<MapPolyline> polylines = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 10f, 0f, 0f);
    private CameraUpdate pendingUpdate;
    private boolean laidOut;
    private boolean loaded;
    private boolean paused;
    private boolean destroyed;

    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    private MapMarker infoWindowMarker;
    private View infoWindow;
    private final Runnable infoWindowRefresh = new Runnable() {
        @Override
        public void run() {
            if (infoWindowMarker != null) {
                openInfoWindow(infoWindowMarker);
            }
        }
    };

    private View zoomControls;
    private View myLocationButton;

    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private AMapLocationClient locationClient;
    private Location myLocation;
    private MapMarker myLocationMarker;
    private boolean centredOnMyLocation;

    AMap(MapView view) {
        this.view = view;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        showZoomControls(true);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Where the camera is now: its target, zoom, tilt and bearing. */
    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Called once the map has been laid out; at once (posted) if that has already happened. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        listener.onMapLoaded();
                    }
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker(options, false);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        MapPolyline polyline = new MapPolyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** Removes every marker and line, and the my-location dot. */
    public void clear() {
        clear(false);
    }

    /** Removes every marker and line, and the my-location dot unless it is to be kept. */
    public void clear(boolean keepMyLocation) {
        closeInfoWindow();
        for (MapMarker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        polylines.clear();
        if (!keepMyLocation && myLocationMarker != null) {
            myLocationMarker.remove();
            myLocationMarker = null;
        }
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        if (myLocationEnabled && myLocation != null) {
            showMyLocationDot();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            if (!paused) {
                startLocating();
            }
        } else {
            stopLocating();
            if (myLocationMarker != null) {
                myLocationMarker.remove();
                myLocationMarker = null;
            }
        }
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    // ---- called by MapView and UiSettings ----

    void onLayout() {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (pendingUpdate != null) {
            applyCamera(pendingUpdate);
        }
        placeOverlays();
        if (!laidOut) {
            laidOut = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    loaded = true;
                    if (mapLoadedListener != null) {
                        mapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    void drawLines(Canvas canvas) {
        for (MapPolyline polyline : polylines) {
            polyline.draw(canvas);
        }
    }

    void onTap(float x, float y) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    void onResume() {
        paused = false;
        if (myLocationEnabled) {
            startLocating();
        }
    }

    void onPause() {
        paused = true;
        stopLocating();
    }

    void onDestroy() {
        destroyed = true;
        stopLocating();
        clear();
    }

    void saveCamera(Bundle outState) {
        outState.putDouble(KEY_LATITUDE, camera.target.latitude);
        outState.putDouble(KEY_LONGITUDE, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    void restoreCamera(Bundle savedState) {
        if (savedState.containsKey(KEY_LATITUDE)) {
            LatLng target = new LatLng(savedState.getDouble(KEY_LATITUDE),
                    savedState.getDouble(KEY_LONGITUDE));
            setCamera(new CameraPosition(target, savedState.getFloat(KEY_ZOOM), 0f, 0f));
        }
    }

    void showZoomControls(boolean shown) {
        if (shown && zoomControls == null) {
            LinearLayout buttons = new LinearLayout(view.getContext());
            buttons.setOrientation(LinearLayout.VERTICAL);
            buttons.addView(controlButton("+", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomBy(1f);
                }
            }));
            buttons.addView(controlButton("-", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomBy(-1f);
                }
            }));
            zoomControls = addControl(buttons, Gravity.BOTTOM | Gravity.END);
        } else if (!shown && zoomControls != null) {
            view.removeView(zoomControls);
            zoomControls = null;
        }
    }

    void showMyLocationButton(boolean shown) {
        if (shown && myLocationButton == null) {
            Button button = controlButton("\u25CE", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myLocation != null) {
                        setCamera(new CameraPosition(toLatLng(myLocation), camera.zoom,
                                camera.tilt, camera.bearing));
                    }
                }
            });
            myLocationButton = addControl(button, Gravity.TOP | Gravity.END);
        } else if (!shown && myLocationButton != null) {
            view.removeView(myLocationButton);
            myLocationButton = null;
        }
    }

    // ---- camera and projection ----

    private void applyCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, view.getWidth(), view.getHeight(), density());
        if (next == null) {
            pendingUpdate = update;
            return;
        }
        pendingUpdate = null;
        setCamera(next);
    }

    private void setCamera(CameraPosition next) {
        // A camera without a usable point (e.g. from a missing coordinate) leaves the map as it is.
        if (next.target == null || !isFinite(next.target) || Float.isNaN(next.zoom)) {
            return;
        }
        camera = new CameraPosition(next.target, clampZoom(next.zoom), next.tilt, next.bearing);
        placeOverlays();
        view.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    private void zoomBy(float amount) {
        setCamera(new CameraPosition(camera.target, camera.zoom + amount, camera.tilt,
                camera.bearing));
    }

    private PointF toScreen(LatLng point) {
        double world = Mercator.worldSize(camera.zoom, density());
        double x = view.getWidth() / 2.0
                + (Mercator.x(point.longitude) - Mercator.x(camera.target.longitude)) * world;
        double y = view.getHeight() / 2.0
                + (Mercator.y(point.latitude) - Mercator.y(camera.target.latitude)) * world;
        return new PointF((float) x, (float) y);
    }

    private LatLng fromScreen(float x, float y) {
        double world = Mercator.worldSize(camera.zoom, density());
        double mercatorX = Mercator.x(camera.target.longitude) + (x - view.getWidth() / 2.0) / world;
        double mercatorY = Mercator.y(camera.target.latitude) + (y - view.getHeight() / 2.0) / world;
        return new LatLng(Mercator.latitude(mercatorY), Mercator.longitude(mercatorX));
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private static boolean isFinite(LatLng point) {
        return !Double.isNaN(point.latitude) && !Double.isInfinite(point.latitude)
                && !Double.isNaN(point.longitude) && !Double.isInfinite(point.longitude);
    }

    private static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    // ---- overlays ----

    private void placeOverlays() {
        for (MapMarker marker : markers) {
            marker.place();
        }
        if (myLocationMarker != null) {
            myLocationMarker.place();
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.placeInfoWindow(infoWindow);
        }
    }

    /** Puts the view's (u, v) point, as fractions of its size, on the screen point. */
    private static void place(View child, PointF point, float u, float v) {
        if (Float.isNaN(point.x) || Float.isNaN(point.y)
                || Float.isInfinite(point.x) || Float.isInfinite(point.y)) {
            child.setVisibility(View.INVISIBLE);
            return;
        }
        child.setVisibility(View.VISIBLE);
        if (child.getMeasuredWidth() == 0 && child.getMeasuredHeight() == 0) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            child.measure(measureSpec(params.width), measureSpec(params.height));
        }
        child.setTranslationX(point.x - u * child.getMeasuredWidth());
        child.setTranslationY(point.y - v * child.getMeasuredHeight());
    }

    private static int measureSpec(int size) {
        if (size > 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private void openInfoWindow(final MapMarker marker) {
        closeInfoWindow();
        View window = makeInfoWindow(marker);
        if (window == null) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        ViewGroup.LayoutParams own = window.getLayoutParams();
        view.addView(window, own == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(own.width, own.height));
        window.setTranslationZ(INFO_WINDOW_Z);
        infoWindowMarker = marker;
        infoWindow = window;
        marker.placeInfoWindow(window);
        if (infoWindowAdapter instanceof ImageInfoWindowAdapter) {
            long every = ((ImageInfoWindowAdapter) infoWindowAdapter).getInfoWindowUpdateTime();
            if (every > 0) {
                mainHandler.postDelayed(infoWindowRefresh, every);
            }
        }
    }

    private View makeInfoWindow(MapMarker marker) {
        Context context = view.getContext();
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window != null) {
                return window;
            }
            View contents = infoWindowAdapter.getInfoContents(marker);
            if (contents != null) {
                FrameLayout frame = framedWindow(context);
                frame.addView(contents);
                return frame;
            }
        }
        String title = marker.label();
        if (title == null) {
            return null;
        }
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextColor(Color.BLACK);
        FrameLayout frame = framedWindow(context);
        frame.addView(text);
        return frame;
    }

    private FrameLayout framedWindow(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.WHITE);
        int padding = Math.round(8 * density());
        frame.setPadding(padding, padding, padding, padding);
        return frame;
    }

    private void closeInfoWindow() {
        mainHandler.removeCallbacks(infoWindowRefresh);
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    private void onMarkerTapped(MapMarker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        openInfoWindow(marker);
    }

    private View addControl(View control, int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        int margin = Math.round(8 * density());
        params.setMargins(margin, margin, margin, margin);
        control.setTranslationZ(CONTROLS_Z);
        view.addView(control, params);
        return control;
    }

    private Button controlButton(String label, View.OnClickListener listener) {
        Button button = new Button(view.getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    private Drawable dot(int color, int sizeDp) {
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(color);
        int size = Math.round(sizeDp * density());
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        return dot;
    }

    // ---- my location ----

    private void startLocating() {
        if (locationClient != null || destroyed) {
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(false);
        locationClient = new AMapLocationClient(view.getContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                onMyLocation(location);
            }
        });
        locationClient.startLocation();
    }

    private void stopLocating() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient = null;
        }
    }

    private void onMyLocation(AMapLocation location) {
        if (locationClient == null || location.getErrorCode() != 0) {
            return;
        }
        myLocation = location;
        showMyLocationDot();
        int type = myLocationStyle.getMyLocationType();
        boolean centre = type > MyLocationStyle.LOCATION_TYPE_LOCATE
                || (type == MyLocationStyle.LOCATION_TYPE_LOCATE && !centredOnMyLocation);
        if (centre) {
            centredOnMyLocation = true;
            setCamera(new CameraPosition(toLatLng(location), camera.zoom, camera.tilt,
                    camera.bearing));
        }
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    private void showMyLocationDot() {
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        MarkerOptions options = new MarkerOptions().position(toLatLng(myLocation))
                .anchor(0.5f, 0.5f).icon(myLocationStyle.getMyLocationIcon());
        myLocationMarker = new MapMarker(options, true);
    }

    /** A marker drawn as an image view on the map view; the my-location dot is one too. */
    private final class MapMarker extends Marker {
        private final ImageView image;
        private final boolean myLocationDot;

        MapMarker(MarkerOptions options, boolean myLocationDot) {
            super(options);
            this.myLocationDot = myLocationDot;
            image = new ImageView(view.getContext());
            image.setContentDescription(title());
            if (!myLocationDot) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMarkerTapped(MapMarker.this);
                    }
                });
            }
            showIcon();
            view.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            place();
        }

        private void showIcon() {
            Drawable icon = iconDrawable(view.getResources());
            if (icon == null) {
                icon = myLocationDot ? dot(MY_LOCATION_COLOR, 16) : dot(MARKER_COLOR, 20);
            }
            image.setImageDrawable(icon);
            image.setTranslationZ(zIndex());
            // Measured again for the new icon on the next placing.
            image.measure(measureSpec(0), measureSpec(0));
        }

        private String label() {
            return title();
        }

        private void place() {
            AMap.place(image, toScreen(getPosition()), anchorU(), anchorV());
        }

        /** Puts the window's bottom middle on the top middle of the icon. */
        private void placeInfoWindow(View window) {
            PointF point = toScreen(getPosition());
            float iconWidth = image.getMeasuredWidth();
            float iconHeight = image.getMeasuredHeight();
            point.x += (0.5f - anchorU()) * iconWidth;
            point.y -= anchorV() * iconHeight;
            AMap.place(window, point, 0.5f, 1f);
        }

        @Override
        protected void onAppearanceChanged() {
            showIcon();
            place();
            if (infoWindowMarker == this) {
                placeInfoWindow(infoWindow);
            }
        }

        @Override
        protected void onShowInfoWindow() {
            openInfoWindow(this);
        }

        @Override
        protected void onHideInfoWindow() {
            if (infoWindowMarker == this) {
                closeInfoWindow();
            }
        }

        @Override
        protected boolean infoWindowShown() {
            return infoWindowMarker == this;
        }

        @Override
        protected void onRemove() {
            if (infoWindowMarker == this) {
                closeInfoWindow();
            }
            view.removeView(image);
            markers.remove(this);
        }
    }

    /** A line drawn on the map view's canvas under the markers. */
    private final class MapPolyline extends Polyline {

        MapPolyline(PolylineOptions options) {
            super(options);
        }

        @Override
        protected void onPointsChanged() {
            view.invalidate();
        }

        private void draw(Canvas canvas) {
            Path path = new Path();
            boolean drawing = false;
            int segments = 0;
            for (LatLng point : getPoints()) {
                PointF screen = toScreen(point);
                if (Float.isNaN(screen.x) || Float.isNaN(screen.y)) {
                    drawing = false;
                } else if (!drawing) {
                    path.moveTo(screen.x, screen.y);
                    drawing = true;
                } else {
                    path.lineTo(screen.x, screen.y);
                    segments++;
                }
            }
            if (segments == 0) {
                return;
            }
            linePaint.setColor(color());
            linePaint.setStrokeWidth(width());
            linePaint.setPathEffect(dottedLine()
                    ? new DashPathEffect(new float[] {width() * 2, width() * 2}, 0) : null);
            canvas.drawPath(path, linePaint);
        }
    }
}
