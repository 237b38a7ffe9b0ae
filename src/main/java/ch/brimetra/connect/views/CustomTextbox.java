/*
 * Sets up an edit box for a register type and reports the keyboard's done action to a Listener.
 * configure sets the keyboard, the length limit, the done action and focusability in one pass, so
 * it must run before the box is used. onEditorAction then calls the listener and drops focus.
 */
package ch.brimetra.connect.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.device.DataValue;

/**
 * Text box of a screen item. configure sets the keyboard and the length limit from the register
 * type and whether it may be edited; the listener runs when the keyboard's done action is pressed.
 */
public class CustomTextbox extends AppCompatEditText implements TextView.OnEditorActionListener {

    /**
     * Called when the user confirms the typed text with the done action.
     */
    public interface Listener {
        void onPressed();
    }

    public Listener listener;

    public CustomTextbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(this);
    }

    /**
     * type is a register type (U8..S32, F32, STRING&lt;n&gt;; null or unknown: plain text). A
     * STRING&lt;n&gt; takes at most n - 1 characters, as its last byte is always 0. A box that is not
     * writable shows its text only.
     */
    public void configure(String type, boolean writable) {
        int inputType = InputType.TYPE_CLASS_TEXT;
        // Starting from an empty filter array clears a length limit left by an earlier configure
        // call when the box is reused for a number type.
        InputFilter[] filters = new InputFilter[0];
        if (type != null) {
            String upper = type.toUpperCase();
            // F32 is tested first, and STRING types are excluded from the S branch, so a string is
            // not taken for a signed integer.
            if (upper.equals("F32")) {
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
            } else if (upper.startsWith("S") && !upper.startsWith("STRING")) {
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            } else if (upper.startsWith("U")) {
                inputType = InputType.TYPE_CLASS_NUMBER;
            } else if (DataValue.sizeOf(type) > 1) {
                filters = new InputFilter[]{new InputFilter.LengthFilter(DataValue.sizeOf(type) - 1)};
            }
        }
        setFilters(filters);
        // TYPE_NULL keeps the soft keyboard from opening for a read-only box.
        setInputType(writable ? inputType : InputType.TYPE_NULL);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setFocusable(writable);
        setFocusableInTouchMode(writable);
        setCursorVisible(writable);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && listener != null) {
            listener.onPressed();
            // Dropping focus ends editing once the value has been handed on.
            clearFocus();
        }
        // false lets the done action go on to close the keyboard
        return false;
    }
}
