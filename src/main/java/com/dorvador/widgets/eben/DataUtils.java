/*
 * Converts between the view's saved EbenStroke records and the ebensz SDK's stroke data.
 */
package com.dorvador.widgets.eben;

import android.graphics.Matrix;

import com.dorvador.ofdview.models.EbenStroke;
import com.ebensz.epen.Strokes;
import com.ebensz.widget.ExportData;
import com.ebensz.widget.ExportStrokes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataUtils {

    /** A stroke of the SDK made from copies of the saved arrays. */
    public static Strokes getStrokes(float[] points, float[] pressures, long[] times) {
        return new Strokes(points, pressures, times);
    }

    /** Maps the strokes of every exported item through matrix, in place. */
    public static void transform(ExportData[] data, Matrix matrix) {
        if (data == null) {
            return;
        }
        for (ExportData item : data) {
            if (item != null && item.getData() instanceof Strokes) {
                ((Strokes) item.getData()).transform(matrix);
            }
        }
    }

    /** Per page, the saved strokes as SDK export items with their colour and width. */
    public static Map<Integer, ExportData[]> mapEbenStrokesToExportData(Map<Integer, List<EbenStroke>> map) {
        Map<Integer, ExportData[]> out = new HashMap<>();
        for (Map.Entry<Integer, List<EbenStroke>> entry : map.entrySet()) {
            List<EbenStroke> strokes = entry.getValue();
            ExportData[] data = new ExportData[strokes == null ? 0 : strokes.size()];
            for (int i = 0; i < data.length; i++) {
                EbenStroke s = strokes.get(i);
                data[i] = new ExportStrokes(getStrokes(s.getPoints(), s.getPressures(), s.getTimes()),
                        s.getColor(), s.getWidth());
            }
            out.put(entry.getKey(), data);
        }
        return out;
    }
}
