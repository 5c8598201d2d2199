/*
 * Touches reach the listener set through setOnMapTouchListener but never pan, zoom or turn the
 * camera as the SDK's map does, so the camera here changes only through the camera update calls.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import com.amap.api.maps.interfaces.IGlOverlayLayer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IProjection;
import com.autonavi.amap.mapcore.interfaces.IUiSettings;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AMap 3D SDK's native map engine behind AMap, its Projection, its UiSettings and
 * the layer its overlays keep their options in (the SDK's IAMap, IProjection, IUiSettings and
 * IGlOverlayLayer): it answers only the members the project calls.
 * It keeps the camera, moves it at once (an animation finishes at once), projects with Web Mercator
 * on 256-pixel tiles over the view's size, turned by the bearing, and keeps the settings it is given.
 * It draws no tiles: its view draws the polylines added to the map (by z-index) until they are
 * removed or the map is cleared, and its screenshot is that view. Anything else throws
 * UnsupportedOperationException.
 */
final class PlainMapDelegate implements InvocationHandler {

    private static final double TILE_SIZE = 256.0;

    /** The map's view: what is drawn on the map, over a plain background. */
    final View view;
    /** The options of each overlay on the map, by its id, in the order added. */
    private final Map<String, Object> overlays = new LinkedHashMap<>();
    /** The overlays keep their options through this layer (the served overlays hold it weakly). */
    private final IGlOverlayLayer layer = proxy(IGlOverlayLayer.class);
    private int overlayCount = 0;
    private final Map<String, Object> settings = new HashMap<>();
    private LatLng target = new LatLng(0.0, 0.0);
    private float zoom = 10f;
    private float tilt = 0f;
    private float bearing = 0f;
    private float minZoom = 3f;
    private float maxZoom = 20f;
    private int mapType = AMap.MAP_TYPE_NORMAL;
    private boolean loaded = false;
    private AMap.OnCameraChangeListener cameraChangeListener;

    PlainMapDelegate(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawOverlays(canvas);
            }
        };
    }

    IAMap asMap() {
        return proxy(IAMap.class);
    }

    private <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            return "PlainMapDelegate";
        }
        if (method.getDeclaringClass() == IGlOverlayLayer.class) return overlayLayer(name, args);
        switch (name) {
            case "addPolyline":
                String id = "Polyline" + (++overlayCount);
                overlays.put(id, args[0]);
                view.invalidate();
                return new Polyline(layer, (PolylineOptions) args[0], id);
            case "clear":
                overlays.clear();
                view.invalidate();
                return null;
            case "getAMapUiSettings":
                return new UiSettings(proxy(IUiSettings.class));
            case "getAMapProjection":
                return new Projection(proxy(IProjection.class));
            case "getCameraPosition":
                return new CameraPosition(target, zoom, tilt, bearing);
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                apply(((CameraUpdate) args[0]).getCameraUpdateFactoryDelegate());
                // A callback's onFinish runs on the calling thread before this call returns, where
                // the SDK runs it once its animation ends.
                Object callback = args[args.length - 1];
                if (callback instanceof AMap.CancelableCallback) {
                    ((AMap.CancelableCallback) callback).onFinish();
                }
                return null;
            case "stopAnimation":
            case "reloadMap":
                return null;
            case "setOnCameraChangeListener":
                cameraChangeListener = (AMap.OnCameraChangeListener) args[0];
                return null;
            case "setOnMaploadedListener":
                AMap.OnMapLoadedListener listener = (AMap.OnMapLoadedListener) args[0];
                // Loaded once the view is laid out, the way the engine reports its first frame.
                view.post(() -> {
                    loaded = true;
                    if (listener != null) listener.onMapLoaded();
                });
                return null;
            case "isMaploaded":
                return loaded;
            case "setOnMapTouchListener":
                AMap.OnMapTouchListener touchListener = (AMap.OnMapTouchListener) args[0];
                view.setOnTouchListener(touchListener == null ? null : (v, event) -> {
                    touchListener.onTouch(event);
                    return true;
                });
                return null;
            case "getMapScreenShot":
                AMap.OnMapScreenShotListener shotListener = (AMap.OnMapScreenShotListener) args[0];
                Bitmap shot = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                        Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(shot));
                shotListener.onMapScreenShot(shot);
                shotListener.onMapScreenShot(shot, 1);
                return null;
            case "getView":
                return view;
            case "getMapType":
                return mapType;
            case "setMapType":
                mapType = (Integer) args[0];
                return null;
            case "getMinZoomLevel":
                return minZoom;
            case "getMaxZoomLevel":
                return maxZoom;
            case "setMinZoomLevel":
                minZoom = (Float) args[0];
                zoom = Math.max(zoom, minZoom);
                return null;
            case "setMaxZoomLevel":
                maxZoom = (Float) args[0];
                zoom = Math.min(zoom, maxZoom);
                return null;
            case "toScreenLocation":
                return toScreen((LatLng) args[0]);
            case "fromScreenLocation":
                Point point = (Point) args[0];
                return fromScreen(point.x, point.y);
            case "getVisibleRegion":
                return visibleRegion();
            default:
                return setting(name, method.getReturnType(), args);
        }
    }

    /** An overlay's new options (it changed), its removal. */
    private Object overlayLayer(String name, Object[] args) {
        switch (name) {
            case "updateOption":
                overlays.replace((String) args[0], args[1]);
                view.invalidate();
                return null;
            case "removeOverlay":
                boolean removed = overlays.remove((String) args[0]) != null;
                view.invalidate();
                return removed;
            default:
                throw new UnsupportedOperationException(name + " is not stood in");
        }
    }

    /** The polylines on the map, the lower z-index first, as lines through their points' screen positions. */
    private void drawOverlays(Canvas canvas) {
        List<PolylineOptions> lines = new ArrayList<>();
        for (Object options : overlays.values()) lines.add((PolylineOptions) options);
        lines.sort(Comparator.comparingDouble(PolylineOptions::getZIndex));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : lines) {
            // Only colour, width, cap, join, visibility and z-index are drawn. Other
            // PolylineOptions settings, such as a dotted line or a custom texture, are ignored
            // here, though the SDK renders them.
            if (!line.isVisible() || line.getPoints().isEmpty()) continue;
            Path path = new Path();
            for (LatLng latLng : line.getPoints()) {
                Point point = toScreen(latLng);
                if (latLng == line.getPoints().get(0)) path.moveTo(point.x, point.y);
                else path.lineTo(point.x, point.y);
            }
            boolean round = line.getLineCapType() == PolylineOptions.LineCapType.LineCapRound;
            paint.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            paint.setStrokeJoin(line.getLineJoinType() == PolylineOptions.LineJoinType.LineJoinRound ? Paint.Join.ROUND : Paint.Join.MITER);
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
    }

    /** Plain switches (traffic, language, location layer, ui settings): kept and read back. */
    private Object setting(String name, Class<?> returnType, Object[] args) {
        if (name.startsWith("set") && args != null && args.length == 1) {
            settings.put(name.substring(3), args[0]);
            return null;
        }
        String key = name.startsWith("is") ? name.substring(2) : name.startsWith("get") ? name.substring(3) : null;
        if (key != null && (args == null || args.length == 0)) {
            Object value = settings.get(key);
            if (value != null) return value;
            // Gestures start enabled, other switches off.
            if (returnType == boolean.class) return key.endsWith("GesturesEnabled");
            if (returnType == int.class) return 0;
        }
        throw new UnsupportedOperationException(name + " is not stood in");
    }

    private void apply(AbstractCameraUpdateMessage update) {
        switch (update.nowType) {
            case newCameraPosition:
                if (update.cameraPosition != null && update.cameraPosition.target != null) {
                    target = update.cameraPosition.target;
                }
                if (!Float.isNaN(update.zoom)) zoom = clampZoom(update.zoom);
                if (!Float.isNaN(update.tilt)) tilt = update.tilt;
                if (!Float.isNaN(update.bearing)) bearing = update.bearing;
                break;
            case newLatLngBounds:
            case newLatLngBoundsWithSize:
                fitBounds(update);
                break;
            // Update types other than the three above throw, while the SDK applies every update
            // that CameraUpdateFactory builds.
            default:
                throw new UnsupportedOperationException(update.nowType + " is not stood in");
        }
        // Each update gives exactly one onCameraChange and then one onCameraChangeFinish with the
        // final position, whereas the SDK reports onCameraChange repeatedly while the camera
        // moves.
        if (cameraChangeListener != null) {
            CameraPosition position = new CameraPosition(target, zoom, tilt, bearing);
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinish(position);
        }
    }

    /** The largest zoom that shows the bounds inside the padded size, centred in the padded area. */
    private void fitBounds(AbstractCameraUpdateMessage update) {
        boolean sized = update.nowType == AbstractCameraUpdateMessage.Type.newLatLngBoundsWithSize;
        int width = sized ? update.width : view.getWidth();
        int height = sized ? update.height : view.getHeight();
        double west = mercatorX(update.bounds.southwest.longitude);
        double east = mercatorX(update.bounds.northeast.longitude);
        double span = east >= west ? east - west : east + 1 - west;
        double north = mercatorY(update.bounds.northeast.latitude);
        double south = mercatorY(update.bounds.southwest.latitude);
        double innerWidth = Math.max(1, width - update.paddingLeft - update.paddingRight);
        double innerHeight = Math.max(1, height - update.paddingTop - update.paddingBottom);
        double fit = Math.min(innerWidth / Math.max(span, 1e-12), innerHeight / Math.max(south - north, 1e-12));
        zoom = clampZoom((float) (Math.log(fit / TILE_SIZE) / Math.log(2)));
        double world = worldSize();
        double centreX = west + span / 2 + (update.paddingRight - update.paddingLeft) / 2.0 / world;
        double centreY = (north + south) / 2 + (update.paddingBottom - update.paddingTop) / 2.0 / world;
        target = new LatLng(latitude(centreY), longitude(centreX));
    }

    private float clampZoom(float value) {
        return Math.max(minZoom, Math.min(maxZoom, value));
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private Point toScreen(LatLng latLng) {
        double world = worldSize();
        double dx = mercatorX(latLng.longitude) - mercatorX(target.longitude);
        // The shorter way round the world.
        dx -= Math.rint(dx);
        dx *= world;
        double dy = (mercatorY(latLng.latitude) - mercatorY(target.latitude)) * world;
        double turn = Math.toRadians(bearing);
        double x = dx * Math.cos(turn) + dy * Math.sin(turn);
        double y = -dx * Math.sin(turn) + dy * Math.cos(turn);
        // Tilt is stored and reported but plays no part in this projection, which stays a flat
        // top-down view, unlike the SDK's tilted camera.
        return new Point((int) Math.round(view.getWidth() / 2.0 + x), (int) Math.round(view.getHeight() / 2.0 + y));
    }

    private LatLng fromScreen(double screenX, double screenY) {
        double world = worldSize();
        double x = screenX - view.getWidth() / 2.0;
        double y = screenY - view.getHeight() / 2.0;
        double turn = Math.toRadians(bearing);
        double dx = x * Math.cos(turn) - y * Math.sin(turn);
        double dy = x * Math.sin(turn) + y * Math.cos(turn);
        return new LatLng(latitude(mercatorY(target.latitude) + dy / world),
                longitude(mercatorX(target.longitude) + dx / world));
    }

    private VisibleRegion visibleRegion() {
        int width = view.getWidth();
        int height = view.getHeight();
        LatLng nearLeft = fromScreen(0, height);
        LatLng nearRight = fromScreen(width, height);
        LatLng farLeft = fromScreen(0, 0);
        LatLng farRight = fromScreen(width, 0);
        LatLngBounds bounds = LatLngBounds.builder()
                .include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        double longitude = x * 360.0 - 180.0;
        return longitude - 360.0 * Math.floor((longitude + 180.0) / 360.0);
    }

    private static double latitude(double y) {
        return 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
