// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager (last known
// fix, then updates on the main looper) and delivers BDLocations; no fix gives a failure code, never a position.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    // How long a start waits for a first fix before it reports failure (62).
    private static final long TIMEOUT_MS = 15000;

    private final Context context;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean answered;

    // One answer per start: removed after its first fix.
    private final LocationListener single = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            manager().removeUpdates(this);
            onFix(fix);
        }
    };
    private final LocationListener periodic = this::onFix;

    public LocationClient(Context context) {
        this.context = context;
        geocoder = new Geocoder(context);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Answers come later on the main thread; a second start before stop does nothing. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        answered = false;
        LocationManager lm = manager();
        List<String> providers = new ArrayList<>();
        if (option.openGps && option.locationMode != LocationClientOption.LocationMode.Battery_Saving
                && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors
                && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            fail(BDLocation.TypeCriteriaException);
            return;
        }
        try {
            Location last = null;
            for (String p : providers) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                Location fix = last;
                handler.post(() -> onFix(fix));
            }
            for (String p : providers) {
                long every = option.scanSpan >= 1000 ? option.scanSpan
                        : option.autoNotify ? option.autoNotifyMinTimeInterval
                        : option.locationNotify && LocationManager.GPS_PROVIDER.equals(p) ? 1000 : 0;
                if (every > 0) {
                    lm.requestLocationUpdates(p, every, option.autoNotify ? option.autoNotifyMinDistance : 0,
                            periodic, Looper.getMainLooper());
                } else if (last == null) {
                    lm.requestSingleUpdate(p, single, Looper.getMainLooper());
                }
            }
            handler.postDelayed(() -> {
                if (!answered) {
                    lm.removeUpdates(single);
                    deliver(new BDLocation(BDLocation.TypeCriteriaException));
                }
            }, TIMEOUT_MS);
        } catch (SecurityException e) {
            stopUpdates();
            fail(BDLocation.TypeServerError);
        }
    }

    public void stop() {
        started = false;
        stopUpdates();
        handler.removeCallbacksAndMessages(null);
    }

    private void stopUpdates() {
        manager().removeUpdates(single);
        manager().removeUpdates(periodic);
    }

    private void fail(int locType) {
        BDLocation failure = new BDLocation(locType);
        handler.post(() -> deliver(failure));
    }

    private void onFix(Location fix) {
        if (!started || (!option.enableSimulateGps && fix.isFromMockProvider())) {
            return;
        }
        // Positions and the address come from Android alone, so a fix gets 61 for the GPS provider
        // and 161 for any other.
        BDLocation location = new BDLocation(fix, LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        if (option.isNeedAddress) {
            // Android's Geocoder is asked synchronously, on the main thread, before delivery; the
            // SDK returns the address from its own service together with the fix.
            location.address = lookUpAddress(fix);
        }
        deliver(location);
    }

    /** Android's geocoder, when there is one and it answers. */
    private Address lookUpAddress(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<android.location.Address> found =
                    geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                return new Address(found.get(0).getAddressLine(0));
            }
        } catch (IOException | IllegalArgumentException e) {
            // No address then.
        }
        return null;
    }

    private void deliver(BDLocation location) {
        answered = true;
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(location);
        }
    }
}
