package com.caldanor.icity.map;

import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import java.util.List;

/**
 * Walking route detail: total distance and time, then each step's instruction.
 */
public class WalkRouteDetailActivity extends RouteDetailActivity {

    @Override
    protected void addLines(List<String> lines) {
        WalkPath path = getIntent().getParcelableExtra("walk_path");
        if (path != null) {
            lines.add(distance(path.getDistance()) + " · " + (path.getDuration() / 60) + "分钟");
            for (WalkStep step : path.getSteps()) {
                lines.add(step.getInstruction());
            }
        }
    }
}
