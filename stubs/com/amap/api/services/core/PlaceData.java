/*
 * Part of the stand-in for AMap search SDK (com.amap.api:search), with no counterpart in the SDK:
 * the places its searches answer from (places.json beside this class: a few invented sample places
 * of the app's city), and the worker that runs a search and hands its answer to the main thread,
 * as the SDK's asynchronous calls do.
 */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlaceData {

	/** The SDK's answer code for a search that went through. */
	public static final int CODE_SUCCESS = 1000;
	/** The SDK's answer code for a query it can't use. */
	public static final int CODE_INVALID_PARAMETER = 1901;

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "amap-search");
		t.setDaemon(true);
		return t;
	});
	private static List<PoiItem> places;

	private PlaceData() {
	}

	/** Runs a search on the worker, then hands its answer to the main thread. */
	public static <T> void async(java.util.concurrent.Callable<T> search, java.util.function.Consumer<T> answer) {
		WORKER.execute(() -> {
			T result;
			try {
				result = search.call();
			} catch (Exception e) {
				result = null;
			}
			final T r = result;
			new Handler(Looper.getMainLooper()).post(() -> answer.accept(r));
		});
	}

	/** Every place of the data file, in its order (new items each call, so callers may change them). */
	public static synchronized List<PoiItem> all() {
		if (places == null) {
			places = read();
		}
		List<PoiItem> copy = new ArrayList<>();
		for (PoiItem p : places) {
			PoiItem item = new PoiItem(p.getPoiId(), p.getLatLonPoint(), p.getTitle(), p.getSnippet());
			item.setProvinceName(p.getProvinceName());
			item.setCityName(p.getCityName());
			item.setAdName(p.getAdName());
			item.setAdCode(p.getAdCode());
			item.setTel(p.getTel());
			item.setTypeDes(p.getTypeDes());
			copy.add(item);
		}
		return copy;
	}

	/** Whether a place answers a keyword: its name or kind holds it (or it holds the kind). */
	public static boolean matches(PoiItem p, String keyword) {
		if (keyword == null || keyword.trim().isEmpty()) {
			return true;
		}
		String k = keyword.trim();
		return p.getTitle().contains(k) || p.getTypeDes().contains(k) || k.contains(p.getTypeDes());
	}

	/** Whether a place lies in a city given by name (province, city or district), adcode or the city's adcode. */
	public static boolean inCity(PoiItem p, String city) {
		if (city == null || city.trim().isEmpty()) {
			return true;
		}
		String c = city.trim();
		String area = p.getProvinceName() + p.getCityName() + p.getAdName();
		return area.contains(c) || c.contains(p.getCityName()) || c.equals(p.getAdCode())
				|| c.equals(p.getAdCode().substring(0, 4) + "00");
	}

	/** Sets each place's distance from the centre and sorts them nearest first. */
	public static void sortByDistance(List<PoiItem> items, LatLonPoint centre) {
		for (PoiItem p : items) {
			p.setDistance((int) Math.round(centre.distanceTo(p.getLatLonPoint())));
		}
		Collections.sort(items, (a, b) -> Integer.compare(a.getDistance(), b.getDistance()));
	}

	private static List<PoiItem> read() {
		List<PoiItem> list = new ArrayList<>();
		try (InputStream in = PlaceData.class.getResourceAsStream("places.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			JSONObject file = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			JSONArray items = file.getJSONArray("places");
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.getJSONObject(i);
				PoiItem p = new PoiItem(o.getString("id"), new LatLonPoint(o.getDouble("lat"), o.getDouble("lng")),
						o.getString("name"), o.getString("address"));
				p.setProvinceName(file.getString("province"));
				p.setCityName(file.getString("city"));
				p.setAdName(o.getString("district"));
				p.setAdCode(o.getString("adcode"));
				p.setTel(o.optString("tel", ""));
				p.setTypeDes(o.getString("type"));
				list.add(p);
			}
		} catch (Exception e) {
			throw new IllegalStateException("places.json unreadable", e);
		}
		return list;
	}
}
