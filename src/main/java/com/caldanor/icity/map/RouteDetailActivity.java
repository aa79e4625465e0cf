package com.caldanor.icity.map;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A route's detail: one line a row, the lines given by the kind of route.
 */
public abstract class RouteDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> lines = new ArrayList<>();
        addLines(lines);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(list);
    }

    /** Adds the route's lines (none when the intent holds no path). */
    protected abstract void addLines(List<String> lines);

    /** Metres as "850米" or "1.2公里". */
    static String distance(float metres) {
        return metres < 1000 ? Math.round(metres) + "米" : String.format(java.util.Locale.CHINA, "%.1f公里", metres / 1000f);
    }
}
