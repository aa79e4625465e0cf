/*
 * The playback-time picker of a camera: a drop-down with a start and an end time (date and
 * time pickers) and a confirm button; the chosen range is shown and the window closes.
 */
package cn.velvirio.sc_uni_app.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.velvirio.sc_uni_app.R;

public class CusTimerSwitchPopupWindow extends PopupWindow {
    private final Context context;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public CusTimerSwitchPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_sc_timer_switch, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        start.add(Calendar.HOUR_OF_DAY, -1);
        View root = getContentView();
        final TextView startView = root.findViewById(R.id.tv_start_time);
        final TextView endView = root.findViewById(R.id.tv_end_time);
        startView.setText(format.format(start.getTime()));
        endView.setText(format.format(end.getTime()));
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(start, startView);
            }
        });
        endView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(end, endView);
            }
        });
        root.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void pick(final Calendar c, final TextView target) {
        new DatePickerDialog(context, (view, y, m, d) -> {
            c.set(y, m, d);
            new TimePickerDialog(context, (tp, h, min) -> {
                c.set(Calendar.HOUR_OF_DAY, h);
                c.set(Calendar.MINUTE, min);
                target.setText(format.format(c.getTime()));
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public long getStartTime() {
        return start.getTimeInMillis();
    }

    public long getEndTime() {
        return end.getTimeInMillis();
    }
}
