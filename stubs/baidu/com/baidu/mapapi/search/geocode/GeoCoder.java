// Stand-in for the Baidu map SDK's GeoCoder: looks addresses up in the place table places.txt.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeoCoder {
    private static Map<String, LatLng> places;
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real geocoder, which queries an online service, this stub matches the address
     * against the places.txt table. It posts the first hit, or a null location, on the main
     * thread.
     */
    public void geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult(find(option.city, option.address));
        final OnGetGeoCoderResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                target.onGetGeoCodeResult(result);
            }
        });
    }

    private static LatLng find(String city, String address) {
        String text = address == null ? "" : address.trim();
        String area = city == null ? "" : city.trim();
        if (text.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, LatLng> place : places().entrySet()) {
            String name = place.getKey();
            if ((name.contains(text) || text.contains(name)) && (area.isEmpty() || name.contains(area))) {
                return place.getValue();
            }
        }
        return null;
    }

    private static synchronized Map<String, LatLng> places() {
        if (places == null) {
            Map<String, LatLng> table = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    GeoCoder.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split("\t");
                    if (fields.length == 3) {
                        table.put(fields[0].trim(), new LatLng(Double.parseDouble(fields[1].trim()),
                                Double.parseDouble(fields[2].trim())));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            places = table;
        }
        return places;
    }
}
