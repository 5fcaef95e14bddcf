package com.duanqu.qupai.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.duanqu.qupai.R;

/**
 * Dialog to pick a period of the day (start and end, "HH:mm" each) with two 24-hour time
 * pickers; OK hands the four values to the callback.
 */
public class TimerPickerUtils {

    public interface TimePickerCallBack {
        void setTimePickerText(int startHour, int startMinute, int endHour, int endMinute);
    }

    private final Activity _Activity;
    private final int[] _Start;
    private final int[] _End;
    private TimePickerCallBack mCallBack;

    public TimerPickerUtils(Activity activity, String startTime, String endTime) {
        _Activity = activity;
        _Start = parse(startTime);
        _End = parse(endTime);
    }

    public void setmCallBack(TimePickerCallBack callBack) {
        mCallBack = callBack;
    }

    private static int[] parse(String time) {
        try {
            String[] parts = time.split(":");
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (RuntimeException e) {
            return new int[]{0, 0};
        }
    }

    private TimePicker addPicker(LinearLayout layout, int label, int[] time) {
        TextView text = new TextView(_Activity);
        text.setText(label);
        layout.addView(text);
        TimePicker picker = new TimePicker(_Activity);
        picker.setIs24HourView(true);
        picker.setCurrentHour(time[0]);
        picker.setCurrentMinute(time[1]);
        layout.addView(picker);
        return picker;
    }

    public AlertDialog timePicKDialog() {
        LinearLayout layout = new LinearLayout(_Activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TimePicker start = addPicker(layout, R.string.timer_picker_start, _Start);
        final TimePicker end = addPicker(layout, R.string.timer_picker_end, _End);

        AlertDialog dialog = DialogUtil.getAlertDialog(_Activity, true)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallBack != null) {
                            mCallBack.setTimePickerText(start.getCurrentHour(), start.getCurrentMinute(),
                                    end.getCurrentHour(), end.getCurrentMinute());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        return dialog;
    }
}
