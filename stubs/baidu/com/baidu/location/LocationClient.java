// Stand-in for the Baidu location SDK's LocationClient: reports the fix set in the system property stub.location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Unlike the real client, which locates the device, this stub reads one fix from the
        // stub.location property and delivers it once per start.
        String setting = System.getProperty("stub.location");
        if (setting == null) {
            return;
        }
        // "lat,lon,address"; the address may hold further commas
        String[] fields = setting.split(",", 3);
        String address = option.isNeedAddress && fields.length == 3 ? fields[2] : null;
        final BDLocation location = new BDLocation(Double.parseDouble(fields[0].trim()),
                Double.parseDouble(fields[1].trim()), address);
        handler.post(() -> {
            if (started) {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
