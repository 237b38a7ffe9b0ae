/*
 * Shows one register's value in a custom textbox and writes typed text back through an
 * ActionListener. bind checks that the first listed register has a value and a definition,
 * configures the box for its type and writability, then calls refresh. refresh runs again through
 * onValue whenever the service reports a change to that register.
 */
package app.screens2;

import android.view.View;

import androidx.annotation.NonNull;

import app.device.DataValue;
import app.device.ItemElementBinding;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.registers.Register;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;
import ch.brimetra.connect.views.CustomTextbox;

public final class TextboxItemHolder extends ScreenItemHolder
{
	public final ItemElementBinding binding;
	public Register register;
	public String registerName;
	public DataValue currentValue;

	public TextboxItemHolder(@NonNull View itemView)
	{
		super(itemView);

		// The textbox is looked up once here and reused for every bind and refresh.
		binding = ItemElementBinding.bindTextbox(itemView);
	}

    /** Returns false if there is an issue */
    @Override
	public boolean bind(CommunicationService service, ScreenItemContent content)
	{
		if (!super.bind(service, content))
		{
			return false;
		}

		if (content.getRegs() == null)
		{
			return false;
		}

		if (content.getRegs().size() == 0)
		{
			return false;
		}

		// Only the first register in the list is shown and written; ActionListener writes to this
		// same name.
		registerName = content.getRegs().get(0);
		if (registerName == null)
		{
			return false;
		}

		if (readValue(registerName) == null)
		{
			return false;
		}

		register = service.getRegister(registerName);
		if (register == null)
		{
			return false;
		}
		((CustomTextbox) binding.element).configure(register.getType(), register.isWritable());

		((CustomTextbox) binding.element).setListener(new ActionListener(this));
		// Filling the text here means the box shows the current value as soon as bind succeeds.
		refresh();

        return true;
	}

	@Override
	public void refresh()
	{
		// currentValue is replaced on each refresh. When no value is readable, the old text stays
		// on screen.
		currentValue = readValue(registerName);
		if (currentValue == null)
		{
			return;
		}

		((CustomTextbox) binding.element).setText(currentValue.toString());
	}
}
