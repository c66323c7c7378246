// Stand-in for the Baidu map SDK's MapView: a plain view that draws nothing. It turns a tap into
// onMapClick / onMapPoiClick, placing the shipped POIs around the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;

public class MapView extends View {

    // Mercator units (metres at the equator) in one degree of longitude.
    private static final double UNITS_PER_DEGREE = 111320;

    private final BaiduMap map = new BaiduMap(this);
    private final float dp = getResources().getDisplayMetrics().density;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, whereas in the SDK onResume and onPause resume and pause map drawing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    /** As in the SDK, one pixel is one Mercator unit at level 18, twice as many a level lower. */
    private double unitsPerPixel() {
        return Math.pow(2, 18 - map.getMapStatus().zoom);
    }

    private double cosLat() {
        return Math.cos(Math.toRadians(map.getMapStatus().target.latitude));
    }

    private PointF toScreen(LatLng p) {
        LatLng c = map.getMapStatus().target;
        double s = unitsPerPixel();
        return new PointF((float) (getWidth() / 2f + (p.longitude - c.longitude) * UNITS_PER_DEGREE / s),
                (float) (getHeight() / 2f - (p.latitude - c.latitude) * UNITS_PER_DEGREE / cosLat() / s));
    }

    private LatLng fromScreen(float x, float y) {
        LatLng c = map.getMapStatus().target;
        double s = unitsPerPixel();
        return new LatLng(c.latitude - (y - getHeight() / 2f) * s * cosLat() / UNITS_PER_DEGREE,
                c.longitude + (x - getWidth() / 2f) * s / UNITS_PER_DEGREE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(e.getX() - downX, e.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            tap(e.getX(), e.getY());
        }
        return true;
    }

    /** A tap within 16dp of a POI's dot hits the nearest such POI, else the map at that point. */
    private void tap(float x, float y) {
        BaiduMap.OnMapClickListener listener = map.clickListener;
        if (listener == null) {
            return;
        }
        PoiInfo hit = null;
        double best = 16 * dp;
        for (PoiInfo p : PoiData.all()) {
            PointF at = toScreen(p.location);
            double d = Math.hypot(at.x - x, at.y - y);
            if (d < best) {
                best = d;
                hit = p;
            }
        }
        if (hit != null) {
            listener.onMapPoiClick(new MapPoi(hit.name, hit.location));
        } else {
            listener.onMapClick(fromScreen(x, y));
        }
    }
}
