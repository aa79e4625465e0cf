package com.caldanor.icity.map;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Public-transport route detail: total time and walking distance, then each leg: walk, then the line taken, from which station to which.
 */
public class BusRouteDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusPath path = getIntent().getParcelableExtra("bus_path");
        List<String> lines = new ArrayList<>();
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
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(list);
    }

    /** Metres as "850米" or "1.2公里". */
    static String distance(float metres) {
        return metres < 1000 ? Math.round(metres) + "米" : String.format(java.util.Locale.CHINA, "%.1f公里", metres / 1000f);
    }
}
