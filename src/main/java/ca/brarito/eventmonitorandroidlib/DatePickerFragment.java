package ca.brarito.eventmonitorandroidlib;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Date picker of the configuration screens. The picked date goes to the hosting screen's setDate.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Creates the picker opened at the given date.
     *
     * @param year
     * @param month - should be 0 - 11
     * @param day
     * @return the fragment
     */
    public static DatePickerFragment newInstance(int year, int month, int day) {
        Bundle args = new Bundle();
        args.putInt(EventData.YEAR, year);
        args.putInt(EventData.MONTH, month);
        args.putInt(EventData.DAY, day);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new DatePickerDialog(getActivity(), this, args.getInt(EventData.YEAR),
                args.getInt(EventData.MONTH), args.getInt(EventData.DAY));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((AbstractEventMonitorConfiguration) getActivity()).setDate(view, year, month, day);
    }
}
