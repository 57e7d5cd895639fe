/*
 * Shows Android date and time dialogs and passes the chosen value back through a callback
 * interface. showDatePicker lets the user choose a date at least 15 years in the past.
 * showDateTimePicker chains a date dialog into a time dialog and gives back one Calendar that
 * holds both. If the user dismisses a dialog without setting a value, no callback runs.
 */
package vitro.cristakar.appcristakar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class DateTimePicker {
    public interface DateListener {
        void onDateSelected(Calendar date);
    }

    public interface DateTimeListener {
        void onDateTimeSelected(Calendar dateTime);
    }

    public static void showDatePicker(Context context, DateListener listener) {
        Calendar calendar = Calendar.getInstance();
        Calendar minCalendar = Calendar.getInstance();
        // The cutoff is the current instant moved back 15 years. It limits the picker through
        // setMaxDate and is checked again in the callback.
        minCalendar.add(Calendar.YEAR,-15);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                android.R.style.Theme_Holo_Light_Dialog,
                (view, year, month, dayOfMonth) -> {
                    // Only year, month and day change, so the selected Calendar keeps the time of
                    // day from when the dialog opened. That is a few milliseconds before
                    // minCalendar, so picking exactly the cutoff day is not "after" it and is
                    // accepted.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // A date later than the cutoff, for example one only 14 years back, is
                    // reported as null instead of a Calendar, so listeners must handle null.
                    if (calendar.after(minCalendar)) {
                        listener.onDateSelected(null);
                        return;
                    }
                    listener.onDateSelected(calendar);

                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.getDatePicker().setMaxDate(minCalendar.getTimeInMillis());
        datePickerDialog.show();
    }

    public static void showDateTimePicker(Context context, DateTimeListener listener) {
        Calendar calendar = Calendar.getInstance();

        // Muestra primero el DatePicker
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                (view, year, month, dayOfMonth) -> {
                    // The same Calendar object is filled by both dialogs and finally handed to the
                    // listener. Seconds and milliseconds stay as they were when the picker opened.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    showTimePicker(context, calendar, listener);
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    private static void showTimePicker(Context context, Calendar calendar, DateTimeListener listener) {
        // The time dialog opens at the current hour and minute, because only the date fields of
        // calendar have been changed.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(
                context,
                (view, hourOfDay, minute1) -> {
                    // HOUR_OF_DAY takes 0 to 23 whatever the display format, so 3 PM arrives as
                    // 15.
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute1);

                    // Devuelve el Calendar completo con fecha y hora
                    listener.onDateTimeSelected(calendar);
                },
                hour,
                minute,
                DateFormat.is24HourFormat(context)
        );
        timePickerDialog.show();
    }
}
