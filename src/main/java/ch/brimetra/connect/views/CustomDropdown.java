/*
 * Shows a list of raw texts in a spinner, with each row localized for display, and passes only
 * selections made by the user to a Listener. setup builds the adapter and stores the chosen
 * position in currentPosition before selecting it. The selection event the spinner sends back then
 * equals currentPosition and is dropped in onItemSelected. The adapter keeps the raw texts, so
 * getCurrentSelected and the listener get unlocalized strings.
 */
package ch.brimetra.connect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import app.util.ViewUtils;

import java.util.Arrays;

/**
 * Spinner over a list of texts (shown localized). The listener gets the text the user selects;
 * selections made by setup do not reach it.
 */
public class CustomDropdown extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {

    /**
     * Called with the (unlocalized) text of the item the user selected.
     */
    public interface Listener {
        void onSelected(String item);
    }

    public Listener listener;
    /**
     * Position last selected by setup or the user; a selection event for it is not handed on.
     */
    public int currentPosition = INVALID_POSITION;

    public CustomDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(this);
    }

    /**
     * Fills the list with items and selects the item equal to selected (none found: the first).
     */
    public void setup(String selected, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Both the closed view and each drop-down row have the raw text written by the
                // base adapter replaced with the localized one.
                return localized(super.getView(position, convertView, parent), getItem(position));
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                return localized(super.getDropDownView(position, convertView, parent), getItem(position));
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // indexOf gives -1 when selected is absent, and max turns that into 0. For items {"a","b"}
        // and selected "c", the first item is chosen.
        int position = Math.max(0, Arrays.asList(items).indexOf(selected));
        // With no items nothing can be selected, so currentPosition stays invalid and setSelection
        // is skipped.
        currentPosition = items.length > 0 ? position : INVALID_POSITION;
        setAdapter(adapter);
        if (items.length > 0) {
            setSelection(position, false);
        }
    }

    private View localized(View view, String item) {
        // Only a TextView row can take the localized text; any other view is returned unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setText(ViewUtils.localize(getContext(), item));
        }
        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getCurrentSelected() {
        return (String) getSelectedItem();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A repeat of the current position, whether set by setup or reselected by the user, is not
        // reported.
        if (position == currentPosition) {
            return;
        }
        currentPosition = position;
        if (listener != null) {
            listener.onSelected((String) getItemAtPosition(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
