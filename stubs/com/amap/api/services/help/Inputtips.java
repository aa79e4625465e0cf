/*
 * Stand-in for AMap search SDK (com.amap.api:search): input tips while the user types, answered
 * from the sample places (PlaceData) whose name or kind holds the words, kept to the city when
 * the query says so.
 */
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public final class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private InputtipsQuery query;
	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) throws AMapException {
		this.listener = listener;
	}

	public Inputtips(Context context, InputtipsQuery query) {
		this.query = query;
	}

	public void setInputtipsListener(InputtipsListener listener) {
		this.listener = listener;
	}

	/** Asks for tips on the words typed in any city; the listener hears them on the main thread. */
	public void requestInputtips(String keyword, String city) throws AMapException {
		query = new InputtipsQuery(keyword, city);
		requestInputtipsAsyn();
	}

	/** Asks for the query's tips; the listener hears them on the main thread. */
	public void requestInputtipsAsyn() {
		final InputtipsQuery q = query;
		final InputtipsListener l = listener;
		PlaceData.async(() -> tips(q), tips -> {
			if (l != null) {
				l.onGetInputtips(tips, tips == null ? PlaceData.CODE_INVALID_PARAMETER : PlaceData.CODE_SUCCESS);
			}
		});
	}

	private static List<Tip> tips(InputtipsQuery q) {
		if (q == null || q.getKeyword() == null || q.getKeyword().trim().isEmpty()) {
			return null;
		}
		List<Tip> tips = new ArrayList<>();
		for (PoiItem p : PlaceData.all()) {
			if (PlaceData.matches(p, q.getKeyword()) && (!q.getCityLimit() || PlaceData.inCity(p, q.getCity()))) {
				Tip tip = new Tip();
				tip.setName(p.getTitle());
				tip.setDistrict(p.getProvinceName() + p.getCityName() + p.getAdName());
				tip.setPostion(p.getLatLonPoint());
				tips.add(tip);
			}
		}
		return tips;
	}
}
