/*
 * Shows the picker's values in a single-choice dialog each time the row is tapped, building the
 * list from maxValue at that moment. For maxValue 5 and selectedValue 3, the list is "1" to "5"
 * with index 2 checked. Tapping index 4 closes the dialog, sets selectedValue to 5 and calls the
 * listener.
 */
package ch.brimetra.connect.views;

import android.app.AlertDialog;
import android.view.View;

/**
 * Opens a dialog titled with the picker's title that lists the values 1 to maxValue, the current
 * one checked; the value tapped becomes selectedValue and the picker's listener runs.
 */
public final class PickerClickListener implements View.OnClickListener {
    public final CustomPicker picker;

    public PickerClickListener(CustomPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        String[] values = new String[picker.maxValue];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(view.getContext())
                .setTitle(picker.title)
                .setSingleChoiceItems(values, picker.selectedValue - 1, (dialog, which) -> {
                    dialog.dismiss();
                    picker.selectedValue = which + 1;
                    if (picker.listener != null) {
                        picker.listener.onPressed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
