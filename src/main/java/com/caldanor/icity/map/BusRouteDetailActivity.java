package com.caldanor.icity.map;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import java.util.List;

/**
 * Public-transport route detail: total time and walking distance, then each leg: walk, then the line taken, from which station to which.
 */
public class BusRouteDetailActivity extends RouteDetailActivity {

    @Override
    protected void addLines(List<String> lines) {
        BusPath path = getIntent().getParcelableExtra("bus_path");
        if (path != null) {
            lines.add((path.getDuration() / 60) + "分钟 · 步行" + distance(path.getWalkDistance()));
            for (BusStep step : path.getSteps()) {
                if (step.getWalk() != null && step.getWalk().getDistance() > 0) {
                    lines.add("步行" + distance(step.getWalk().getDistance()));
                }
                RouteBusLineItem line = step.getBusLine();
                if (line != null) {
                    lines.add(line.getBusLineName() + "：" + line.getDepartureBusStation().getBusStationName()
                            + " → " + line.getArrivalBusStation().getBusStationName() + "（" + line.getPassStationNum() + "站）");
                }
            }
        }
    }
}
