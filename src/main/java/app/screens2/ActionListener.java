package app.screens2;

import android.view.View;

import app.device.DataValue;
import ch.brimetra.connect.views.CustomButton;
import ch.brimetra.connect.views.CustomPicker;
import ch.brimetra.connect.views.CustomTextbox;

/**
 * One listener type shared by button, picker and textbox views. The holder is kept as given.
 */
public final class ActionListener implements
	CustomButton.Listener,
	CustomPicker.Listener,
	CustomTextbox.Listener
{
	public final ScreenItemHolder action;

	public ActionListener(ScreenItemHolder action)
	{
		this.action = action;
	}

	@Override
	public void onPressed()
	{
		// A button runs its actions with its own Context, a textbox writes the typed text and a
		// picker writes the zero-based index of the chosen value.
		if (action instanceof ButtonItemHolder)
		{
			ButtonItemHolder.executeActions(
				action.service,
				action.content.getActions(),
				((View) ((ButtonItemHolder) action).binding.element).getContext());
		}
		else if (action instanceof TextboxItemHolder)
		{
			TextboxItemHolder holder = (TextboxItemHolder) action;
			String text = String.valueOf(((CustomTextbox) holder.binding.element).getText());
			holder.service.addWriteRequest(null, holder.registerName,
				new DataValue(holder.register.getType(), text, holder.register.getCharset()));
		}
		else if (action instanceof PickerItemHolder)
		{
			PickerItemHolder holder = (PickerItemHolder) action;
			String index = String.valueOf(((CustomPicker) holder.binding.picker).selectedValue - 1);
			holder.service.addWriteRequest(null, holder.regName,
				new DataValue(holder.service.getRegister(holder.regName).getType(), index));
		}
	}
}
