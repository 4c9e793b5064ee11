// Stands in for Android-PickerView's TimePickerView (com.bigkoo.pickerview): platform NumberPickers in a dialog.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder builder;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Dialog dialog;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        LinearLayout content = new LinearLayout(builder.context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(builder.bgColor);
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(builder.context).inflate(builder.layoutRes, content, false);
            content.addView(custom);
            if (builder.customListener != null) {
                builder.customListener.customLayout(custom);
            }
        }
        LinearLayout row = new LinearLayout(builder.context);
        row.setGravity(Gravity.CENTER);
        int startYear = builder.startDate == null ? 1900 : builder.startDate.get(Calendar.YEAR);
        int endYear = builder.endDate == null ? 2100 : builder.endDate.get(Calendar.YEAR);
        // Days run 1 to 31 in every month, and only the year follows the range; the library
        // narrows both. returnData clamps instead.
        int[][] ranges = {{startYear, endYear}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < FIELDS.length; i++) {
            if (!builder.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(builder.context);
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            wheel.setValue(builder.date.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            wheel.setTextColor(builder.textColorCenter);
            wheel.setTextSize(builder.textSize * builder.context.getResources().getDisplayMetrics().scaledDensity);
            wheels[i] = wheel;
            row.addView(wheel);
            TextView label = new TextView(builder.context);
            label.setText(builder.labels[i]);
            row.addView(label);
        }
        content.addView(row);
        dialog = new Dialog(builder.context);
        dialog.setContentView(content);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the chosen date, kept within the range, to the listener; hidden fields keep the start date's values. */
    public void returnData() {
        Calendar chosen = (Calendar) builder.date.clone();
        chosen.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null && FIELDS[i] != Calendar.DAY_OF_MONTH) {
                chosen.set(FIELDS[i], wheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            }
        }
        int day = wheels[2] != null ? wheels[2].getValue() : builder.date.get(Calendar.DAY_OF_MONTH);
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (builder.startDate != null && chosen.before(builder.startDate)) {
            chosen = (Calendar) builder.startDate.clone();
        } else if (builder.endDate != null && chosen.after(builder.endDate)) {
            chosen = (Calendar) builder.endDate.clone();
        }
        builder.listener.onTimeSelect(chosen.getTime(), null);
    }
}
