/*
 * Holds the state of a picker row in public fields that PickerClickListener reads and writes
 * directly: title for the dialog, maxValue for the number of choices and a 1-based selectedValue.
 * The Listener is called after selectedValue has already been changed.
 */
package ch.brimetra.connect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of a picker item holding its icon and value views. title, maxValue and selectedValue (1 to
 * maxValue) describe the choice; PickerClickListener lets the user change selectedValue and then
 * runs the listener.
 */
public class CustomPicker extends LinearLayout {

    /**
     * Called after the user picked a value.
     */
    public interface Listener {
        void onPressed();
    }

    public Listener listener;
    public String title;
    public int maxValue;
    public int selectedValue;

    public CustomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
