// Stand-in for the Baidu map SDK's MapView: a plain view with no tiles. It draws the shipped POIs and the
// location layer around the map centre, and turns a tap into onMapClick / onMapPoiClick.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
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
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private boolean rendering = true;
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

    public void onResume() {
        rendering = true;
        invalidate();
    }

    public void onPause() {
        rendering = false;
    }

    public void onDestroy() {
        rendering = false;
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

    @Override
    protected void onDraw(Canvas canvas) {
        if (!rendering) {
            return;
        }
        canvas.drawColor(0xFFF2EFE9);
        paint.setTextSize(12 * dp);
        for (PoiInfo p : PoiData.all()) {
            PointF at = toScreen(p.location);
            paint.setColor(0xFF3385FF);
            canvas.drawCircle(at.x, at.y, 4 * dp, paint);
            paint.setColor(0xFF555555);
            canvas.drawText(p.name, at.x + 6 * dp, at.y + 4 * dp, paint);
        }
        MyLocationData d = map.locationData;
        if (!map.myLocationEnabled || d == null) {
            return;
        }
        PointF at = toScreen(new LatLng(d.latitude, d.longitude));
        paint.setColor(0x403385FF);
        canvas.drawCircle(at.x, at.y, (float) (d.accuracy / (unitsPerPixel() * cosLat())), paint);
        MyLocationConfiguration config = map.locationConfig;
        if (config != null && config.customMarker != null) {
            canvas.drawBitmap(config.customMarker, at.x - config.customMarker.getWidth() / 2f,
                    at.y - config.customMarker.getHeight() / 2f, null);
            return;
        }
        paint.setColor(0xFF1A73E8);
        canvas.drawCircle(at.x, at.y, 6 * dp, paint);
        if (config != null && config.enableDirection && d.direction >= 0) {
            double a = Math.toRadians(d.direction);
            paint.setStrokeWidth(2 * dp);
            canvas.drawLine(at.x, at.y, at.x + (float) (14 * dp * Math.sin(a)), at.y - (float) (14 * dp * Math.cos(a)), paint);
        }
    }
}
