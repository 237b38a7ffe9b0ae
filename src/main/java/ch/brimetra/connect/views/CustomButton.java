/*
 * Turns taps on a screen-item button into calls to a Listener, optionally behind a confirmation
 * dialog. setup, setMessage and setListener only store state. onClick reads whichever message is
 * current at tap time, so a message changed later applies to the next tap.
 */
package ch.brimetra.connect.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.util.ViewUtils;

/**
 * Button of a screen item. A tap runs the listener; when a message is set, the tap first asks to
 * confirm it in a dialog and the listener runs only on OK.
 */
public class CustomButton extends AppCompatButton implements View.OnClickListener {

    /**
     * Called when the button is pressed (and, with a message, confirmed).
     */
    public interface Listener {
        void onPressed();
    }

    public Listener listener;
    public String message;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button is its own click listener, so taps go through onClick; another click listener
        // set from outside would replace this routing.
        setOnClickListener(this);
    }

    /**
     * Shows the text, localized when it names a string resource.
     */
    public void setup(String text) {
        setText(ViewUtils.localize(getContext(), text));
    }

    /**
     * A null or empty message lets a tap run the listener at once.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener a tap does nothing and no dialog is shown.
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            listener.onPressed();
            return;
        }
        // The message is localized each time the dialog opens. Cancel has a null handler, so it
        // only closes the dialog and the listener is not called.
        new AlertDialog.Builder(getContext())
                .setMessage(ViewUtils.localize(getContext(), message))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onPressed())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
