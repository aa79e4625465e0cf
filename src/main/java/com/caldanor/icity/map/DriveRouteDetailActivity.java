package com.caldanor.icity.map;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import java.util.ArrayList;
import java.util.List;

/**
 * Driving route detail: total distance and time, then each step's instruction.
 */
public class DriveRouteDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrivePath path = getIntent().getParcelableExtra("drive_path");
        List<String> lines = new ArrayList<>();
        if (path != null) {
            lines.add(distance(path.getDistance()) + " · " + (path.getDuration() / 60) + "分钟");
            for (DriveStep step : path.getSteps()) {
                lines.add(step.getInstruction());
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
