package com.caldanor.icity.map;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import java.util.List;

/**
 * Driving route detail: total distance and time, then each step's instruction.
 */
public class DriveRouteDetailActivity extends RouteDetailActivity {

    @Override
    protected void addLines(List<String> lines) {
        DrivePath path = getIntent().getParcelableExtra("drive_path");
        if (path != null) {
            lines.add(distance(path.getDistance()) + " · " + (path.getDuration() / 60) + "分钟");
            for (DriveStep step : path.getSteps()) {
                lines.add(step.getInstruction());
            }
        }
    }
}
