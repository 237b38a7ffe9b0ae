/*
 * Routes a press from a custom button, picker or textbox back to the screen item holder that owns
 * the widget, and picks the action from the holder's runtime class. Button presses run the item's
 * action list, while textbox and picker presses queue a write to the holder's register through the
 * shared communication service.
 */
package app.screens2;

import android.view.View;

import app.device.DataValue;
import ch.brimetra.connect.views.CustomButton;
import ch.brimetra.connect.views.CustomPicker;
import ch.brimetra.connect.views.CustomTextbox;

/**
 * One instance is built per holder in bind and given to that holder's widget, so the holder and
 * its service must already be set when a press arrives.
 */
public final class ActionListener implements
	CustomButton.Listener,
	CustomPicker.Listener,
	CustomTextbox.Listener
{
	public final ScreenItemHolder holder;

	public ActionListener(ScreenItemHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onPressed()
	{
		// A button runs its actions with its own Context, a textbox writes the typed text and a
		// picker writes the zero-based index of the chosen value.
		if (holder instanceof ButtonItemHolder)
		{
			ButtonItemHolder.executeActions(
				holder.service,
				holder.content.getActions(),
				((View) ((ButtonItemHolder) holder).binding.element).getContext());
		}
		else if (holder instanceof TextboxItemHolder)
		{
			TextboxItemHolder textboxHolder = (TextboxItemHolder) holder;
			String text = String.valueOf(((CustomTextbox) textboxHolder.binding.element).getText());
			// The text is written with the register's type and charset, so the service encodes it
			// the same way the register is defined.
			textboxHolder.service.addWriteRequest(null, textboxHolder.registerName,
				new DataValue(textboxHolder.register.getType(), text, textboxHolder.register.getCharset()));
		}
		else if (holder instanceof PickerItemHolder)
		{
			PickerItemHolder pickerHolder = (PickerItemHolder) holder;
			// The picker's selectedValue is treated as one-based, so a selection of 3 is written
			// as the string "2".
			String index = String.valueOf(((CustomPicker) pickerHolder.binding.picker).selectedValue - 1);
			pickerHolder.service.addWriteRequest(null, pickerHolder.regName,
				new DataValue(pickerHolder.service.getRegister(pickerHolder.regName).getType(), index));
		}
	}
}
