package ca.brarito.eventmonitorandroidlib;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * 24-hour time picker of the configuration screens. The picked time goes to the hosting screen's
 * setTime.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Creates the picker opened at the given time.
     *
     * @param hour - the hour of day (24 hour format)
     * @param minute - the minute
     * @return the fragment
     */
    public static TimePickerFragment newInstance(int hour, int minute) {
        Bundle args = new Bundle();
        args.putInt(EventData.HOUR, hour);
        args.putInt(EventData.MINUTE, minute);
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new TimePickerDialog(getActivity(), this, args.getInt(EventData.HOUR),
                args.getInt(EventData.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((AbstractEventMonitorConfiguration) getActivity()).setTime(view, hourOfDay, minute);
    }
}
