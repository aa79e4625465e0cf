/*
 * Stand-in for AMap search SDK (com.amap.api:search): route planning, kept plain: with no road or
 * line data, every kind of route is the straight segment from start to end, one route of one leg,
 * its length the distance between the two points and its time that length at a fixed speed for
 * the kind (walking 4.5 km/h, driving 30 km/h; a public-transport route is that walk, as no line is
 * known). Answers reach the listener on the main thread.
 */
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RouteSearch {

	private static final float WALK_METRES_PER_SECOND = 4.5f / 3.6f;
	private static final float DRIVE_METRES_PER_SECOND = 30f / 3.6f;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onRideRouteSearched(RideRouteResult result, int rCode);
	}

	/** A route's start and end. */
	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	/** A public-transport question: ends, mode, city code and whether night lines count. */
	public static class BusRouteQuery {
		private final FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}

	/** A driving question: ends, mode, points to pass, areas and road to avoid. */
	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}

	/** A walking question: ends and mode. */
	public static class WalkRouteQuery {
		private final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) throws AMapException {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		final OnRouteSearchListener l = listener;
		PlaceData.async(() -> {
			WalkRouteResult result = new WalkRouteResult();
			result.setPaths(Collections.singletonList(walk(ends(result, query.getFromAndTo()))));
			return result;
		}, result -> {
			if (l != null) {
				l.onWalkRouteSearched(result, code(result));
			}
		});
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final OnRouteSearchListener l = listener;
		PlaceData.async(() -> {
			DriveRouteResult result = new DriveRouteResult();
			List<LatLonPoint> line = ends(result, query.getFromAndTo());
			DriveStep step = new DriveStep();
			step.setPolyline(line);
			step.setInstruction(String.format(Locale.CHINA, "沿直线行驶%d米到达终点", Math.round(length(line))));
			step.setTMCs(new ArrayList<>());
			DrivePath path = new DrivePath();
			path.setSteps(Collections.singletonList(step));
			measure(path, line, DRIVE_METRES_PER_SECOND);
			result.setPaths(Collections.singletonList(path));
			return result;
		}, result -> {
			if (l != null) {
				l.onDriveRouteSearched(result, code(result));
			}
		});
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		final OnRouteSearchListener l = listener;
		PlaceData.async(() -> {
			BusRouteResult result = new BusRouteResult();
			List<LatLonPoint> line = ends(result, query.getFromAndTo());
			WalkPath walk = walk(line);
			BusStep step = new BusStep();
			step.setWalk(walk);
			BusPath path = new BusPath();
			path.setSteps(Collections.singletonList(step));
			path.setWalkDistance(walk.getDistance());
			measure(path, line, WALK_METRES_PER_SECOND);
			result.setPaths(Collections.singletonList(path));
			return result;
		}, result -> {
			if (l != null) {
				l.onBusRouteSearched(result, code(result));
			}
		});
	}

	/** Sets the answer's ends from the question and returns the straight line between them. */
	private static List<LatLonPoint> ends(RouteResult result, FromAndTo fromAndTo) throws AMapException {
		if (fromAndTo == null || fromAndTo.getFrom() == null || fromAndTo.getTo() == null) {
			throw new AMapException("无效的参数 - IllegalArgumentException");
		}
		result.setStartPos(fromAndTo.getFrom());
		result.setTargetPos(fromAndTo.getTo());
		return new ArrayList<>(Arrays.asList(fromAndTo.getFrom(), fromAndTo.getTo()));
	}

	private static WalkPath walk(List<LatLonPoint> line) {
		WalkStep step = new WalkStep();
		step.setPolyline(line);
		step.setInstruction(String.format(Locale.CHINA, "沿直线步行%d米到达终点", Math.round(length(line))));
		WalkPath path = new WalkPath();
		path.setSteps(Collections.singletonList(step));
		measure(path, line, WALK_METRES_PER_SECOND);
		return path;
	}

	private static void measure(Path path, List<LatLonPoint> line, float metresPerSecond) {
		path.setPolyline(line);
		path.setDistance((float) length(line));
		path.setDuration(Math.round(length(line) / metresPerSecond));
	}

	private static double length(List<LatLonPoint> line) {
		return line.get(0).distanceTo(line.get(1));
	}

	private static int code(RouteResult result) {
		return result == null ? PlaceData.CODE_INVALID_PARAMETER : PlaceData.CODE_SUCCESS;
	}
}
