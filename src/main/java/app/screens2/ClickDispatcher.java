/*
 * Handles clicks for several screen items through one listener class, choosing the behaviour by an
 * integer kind and casting target to match. The kinds cover clearing a graph, showing a hint,
 * asking for a protection password, dismissing a dialog, writing a switch state, and closing the
 * full-screen graph. The protection dialog creates further dispatchers of kind 3 for its cancel
 * button, so kinds and target types must be paired correctly by every caller.
 */
package app.screens2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.device.DataValue;
import ch.brimetra.connect.R;
import ch.brimetra.connect.fragments.connectedFragments.GraphFullScreenFragment;
import listeners.DialogButtonListener;

import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.util.Set;

public final class ClickDispatcher implements View.OnClickListener
{
    /**
     * 0 graph clear, 1 hint, 2 protection, 3 dialog dismiss, 4 switch, and any other value closes
     * the full-screen graph.
     */
    public final int kind;
    /**
     * Its type must match kind: GraphItemHolder, HintItemHolder, ProtectViewHolder, Dialog,
     * SwitchHolder or GraphFullScreenFragment.
     */
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v)
    {
        switch (kind)
        {
            case 0:
            {
                GraphItemHolder holder = (GraphItemHolder) target;
                // Every series is emptied before a single redraw, so the plot shows no data until
                // new points arrive.
                for (SimpleXYSeries series: holder.seriesArray) {
                    series.clear();
                }
                ((XYPlot) holder.binding.plot).redraw();
                break;
            }
            case 1:
            {
                HintItemHolder holder = (HintItemHolder) target;
                if (v.getContext() != null) {
                    // The hint text is a format string filled with the holder's values in list
                    // order.
                    new AlertDialog.Builder(v.getContext())
                            .setMessage(String.format(holder.hintText, holder.values.toArray()))
                            .setPositiveButton(android.R.string.yes, null)
                            .show();
                }
                break;
            }
            case 2:
            {
                ProtectViewHolder holder = (ProtectViewHolder) target;
                DataValue value;
                // A missing enable value aborts silently; a value of "0" means protection is off
                // and nothing happens.
                value = holder.readValue(holder.enableAddress);
                if (value == null) {
                    break;
                }

                if (!"0".equals(value.toString())) {
                    // From here on, value holds the lock register, and the "0" test below chooses
                    // which confirm listener handles the entered text.
                    value = holder.readValue(holder.lockAddress);
                    if (value == null) {
                        break;
                    }

                    Dialog d = new Dialog(holder.context);
                    d.setContentView(R.layout.screen_item_protect_password);
                    Window window = d.getWindow();
                    if (window == null) {
                        break;
                    }
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);

                    final EditText editText = d.findViewById(R.id.screen_item_protect_password_textbox);
                    editText.setVisibility(View.VISIBLE);
                    editText.requestFocus();

                    View cancel = d.findViewById(R.id.screen_item_protect_password_button_cancel);
                    // Kind 3 with the dialog as target simply dismisses it.
                    cancel.setOnClickListener(new ClickDispatcher(3, d));

                    View accept = d.findViewById(R.id.screen_item_protect_password_button_set);
                    if ("0".equals(value.toString())) {
                        accept.setOnClickListener(new PinConfirmListener(holder, editText, d));
                    } else {
                        // The trailing 1 is passed as is to DialogButtonListener.
                        accept.setOnClickListener(new DialogButtonListener(holder, editText, d, 1));
                    }
                    d.show();
                }
                break;
            }
            case 3:
                ((Dialog) target).dismiss();
                break;
            case 4:
            {
                SwitchHolder holder = (SwitchHolder) target;
                Switch toggle = (Switch) v;
                boolean checked = toggle.isChecked();

                // Inversion only comes from a bit mask; without one the switch is never inverted.
                boolean inverted = false;
                if (holder.content.getBitMask() != null) {
                    inverted = holder.content.getBitMask().isInverted();
                }

                DataValue newValue;

                // A non-zero mask changes only the masked bits of the cached value; otherwise the
                // whole register gets 0 or 1.
                if ((holder.content.getBitMask() != null)
                        && (0 != holder.content.getBitMask().getMask())) {
                    DataValue offsetDigits = new DataValue(holder.value.type, String.valueOf(holder.content.getBitMask().getMask()));
                    // The mask is shifted with shiftBitsDown by the current value of the posReg
                    // register and then by the fixed posDigit.
                    offsetDigits = offsetDigits.shiftBitsDown(holder.service.getValue(holder.content.getBitMask().getPosReg()));
                    offsetDigits = offsetDigits.shiftBitsDown(new DataValue("U32", String.valueOf(holder.content.getBitMask().getPosDigit())));

                    // Bits are cleared when the switch is off and not inverted, or on and
                    // inverted. The other two cases set them.
                    if (checked == inverted) {
                        // Clear the masked bits
                        byte[] value = new byte[offsetDigits.bytes.length];
                        for (int i = 0; i < offsetDigits.bytes.length; i++) {
                            // Each mask byte is complemented, so 0x04 becomes 0xFB, and the AND
                            // keeps every bit except the masked ones.
                            value[i] = (byte) ((~(offsetDigits.bytes[i])) & 0xFF);
                        }
                        newValue = holder.value.bitwiseAnd(new DataValue(offsetDigits.type, value));
                    } else {
                        // Set the masked bits
                        newValue = holder.value;
                        // The OR happens only for numeric values of the same type; otherwise the
                        // cached value is written unchanged.
                        if (newValue.isNumeric() && offsetDigits.isNumeric() && newValue.type.equalsIgnoreCase(offsetDigits.type)) {
                            byte[] value = new byte[newValue.bytes.length];
                            // Bytes are aligned from the end. For value [0x00,0x10] and mask
                            // [0x04], the last byte becomes 0x14 and the leading 0x00 is copied.
                            for (int i = 1; i <= value.length; i++) {
                                if (i <= offsetDigits.getBytes().length) {
                                    value[newValue.bytes.length - i] = (byte)
                                            (newValue.bytes[newValue.bytes.length - i] |
                                                    offsetDigits.getBytes()[offsetDigits.getBytes().length - i]);
                                } else {
                                    value[newValue.bytes.length - i] =
                                            newValue.bytes[newValue.bytes.length - i];
                                }
                            }
                            newValue = new DataValue(newValue.type, value);
                        }
                    }
                    // The cached value is updated, so the next toggle builds on this result before
                    // any read-back arrives.
                    holder.value = newValue;
                } else {
                    String data;
                    // Without a mask, checked gives 1 and unchecked 0, and inversion flips it, so
                    // a checked inverted switch writes "0".
                    int index = checked ? 1 : 0;

                    if (inverted) {
                        data = String.valueOf(index ^ 1);
                    } else {
                        data = String.valueOf(index);
                    }

                    newValue = new DataValue(holder.value.type, data);
                }

                holder.service.addWriteRequest(null,
                        holder.registerName,
                        newValue);
                break;
            }
            default:
            {
                // The value store's listener set is cleared first. The navigation call is skipped
                // when there is no parent fragment.
                GraphFullScreenFragment fragment = (GraphFullScreenFragment) target;
                ((Set) fragment.serviceListener.getCommunicationService().valueStore.element).clear();
                Fragment parent = fragment.getParentFragment();
                if (parent != null) {
                    NavHostFragment.findNavController(parent).navigateUp();
                }
                break;
            }
        }
    }
}
