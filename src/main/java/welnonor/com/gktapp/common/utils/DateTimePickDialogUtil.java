/*
 * Shows date and time pickers that both edit one Calendar. The constructor seeds that calendar
 * from the initial text. Each picker change writes into it and retitles the dialog with the
 * formatted value. Confirm formats the calendar and hands the text to the text view, the listener
 * or both. The calendar lives on across calls to dateTimePicKDialog, so a second dialog from the
 * same object opens at the last picked time. setOnChangeListener must be called before confirm for
 * the listener to be used.
 */
package welnonor.com.gktapp.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog. The time is read and written as "yyyy年MM月dd日 HH:mm"; a text that
 * does not parse starts the pickers at the current time.
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    public static final String FORMAT = "yyyy年MM月dd日 HH:mm";
    private final Activity activity;
    private final String initDateTime;
    /**
     * Starts at the current time and is overwritten when the initial text parses.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Null until a dialog is shown, so picker changes made before that don't retitle anything.
     */
    private AlertDialog ad;
    private OnChangeListener listener;
    private boolean listenerOnly;

    public interface OnChangeListener {
        void onTimeClick(String time);
    }

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
        try {
            // A null text makes parse throw NullPointerException and bad text throws
            // ParseException; both keep the current time.
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.getDefault()).parse(initDateTime));
        } catch (ParseException | NullPointerException e) {
            // keeps the current time
        }
    }

    /**
     * The listener gets the chosen time on confirm. With listenerOnly the text view is left to the
     * listener; otherwise the dialog writes the time into it first.
     */
    public void setOnChangeListener(OnChangeListener listener, boolean listenerOnly) {
        this.listener = listener;
        this.listenerOnly = listenerOnly;
    }

    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        DatePicker datePicker = new DatePicker(activity);
        // Calendar months are zero-based, as DatePicker's are, so no offset is needed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ad = new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String time = getDateTime();
                        // No listener: the text is written to the view. Listener without
                        // listenerOnly: the view is written and the listener told. Listener with
                        // listenerOnly: only the listener is told.
                        if (listener == null || !listenerOnly) {
                            inputDate.setText(time);
                        }
                        if (listener != null) {
                            listener.onTimeClick(time);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return ad;
    }

    /**
     * Formats with the default locale. Month, day, hour and minute are two digits each, and the
     * hour runs from 00 to 23.
     */
    public String getDateTime() {
        return new SimpleDateFormat(FORMAT, Locale.getDefault()).format(calendar.getTime());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date changes; the hour and minute set by the time picker stay.
        calendar.set(year, monthOfYear, dayOfMonth);
        if (ad != null) {
            ad.setTitle(getDateTime());
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Seconds are left as they were; the format does not show them.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        if (ad != null) {
            ad.setTitle(getDateTime());
        }
    }
}
