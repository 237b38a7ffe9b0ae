/*
 * Shows a register as a dropdown of named choices from a combo definition, or as a read-only
 * textbox when the register is not writable. bind resolves the combo, the first listed register
 * and its definition, then refresh fills the widget. Values map to text by comparing parsed item
 * bytes, and selections map back the same way. The combo's "other" entry serves as the catch-all
 * text for unknown values.
 */
package app.screens2;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.util.ViewUtils;
import app.device.DataValue;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.combos.Combo;
import ch.brimetra.connect.gsonentities.combos.ComboItem;
import ch.brimetra.connect.gsonentities.registers.Register;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;
import ch.brimetra.connect.views.CustomDropdown;
import ch.brimetra.connect.views.CustomTextbox;
import app.binding.PickerBinding;

import java.util.Arrays;

public final class DropdownItemHolder extends ScreenItemHolder
{
	/**
	 * Holds the dropdown, its container and the fallback textbox, all required by the constructor.
	 */
	public final PickerBinding binding;
	public Register register;
	public Combo combo;
	public String regName;

	public DropdownItemHolder(@NonNull View view)
	{
        super(view);

		// Tracks the id of the view that is looked up, for the error message
		int missingId = R.id.item_element_dropdown;
		CustomDropdown dropdown = ViewBindings.findChildViewById(view, R.id.item_element_dropdown);
		if (dropdown != null)
		{
			missingId = R.id.item_element_dropdown_container;
			RelativeLayout container = ViewBindings.findChildViewById(view, R.id.item_element_dropdown_container);
			if (container != null)
			{
				missingId = R.id.item_element_dropdown_textbox;
				CustomTextbox textbox = ViewBindings.findChildViewById(view, R.id.item_element_dropdown_textbox);
				if (textbox != null)
				{
					this.binding = new PickerBinding((ConstraintLayout) view, dropdown, container, textbox);
					return;
				}
			}
		}
		// The error names the first of the three views that could not be found.
		String resourceName = view.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	/** Returns false if there is an issue */
	@Override
	public boolean bind(CommunicationService service, ScreenItemContent content)
	{
		if (!super.bind(service, content))
		{
			return false;
		}

		// The item's text is used as the combo's name, not as a label.
		combo = service.registerMap.getCombo(content.getText());
		if (combo == null)
		{
			return false;
		}

		if (content.getRegs() == null || content.getRegs().size() == 0)
		{
			return false;
		}

		// Only the first register in the list is displayed or written.
		regName = content.getRegs().get(0);
		if (regName == null)
		{
			return false;
		}

		// The register must already have a readable value, or the item is rejected.
		DataValue currentValue = readValue(regName);
		if (currentValue == null)
		{
			return false;
		}

		register = service.getRegister(regName);
		if (register == null)
		{
			return false;
		}

        // A listener is attached only to writable registers. Read-only ones swap the dropdown for
        // a textbox that refresh fills.
        if (register.isWritable())
        {
            ((CustomDropdown) binding.picker).setListener(new CustomDropdown.Listener()
			{
				@Override
				public void onSelected(String selectedText)
				{
					CommunicationService service = DropdownItemHolder.this.service;
					String name = DropdownItemHolder.this.regName;
					String type = register.getType();

					byte[] bytes = null;
					boolean matched = false;
					// Regular items are searched first by their text; the "other" entry is checked
					// only when none matched.
					for (ComboItem item : combo.getItems())
					{
						if (item.getText().equals(selectedText))
						{
							bytes = ViewUtils.parseBytes(item.getValue());
							matched = true;
							break;
						}
					}
					if (!matched && combo.getOther() != null)
					{
						if (combo.getOther().getText().equals(selectedText))
						{
							bytes = ViewUtils.parseBytes(combo.getOther().getValue());
						}
					}

					DataValue newValue = new DataValue(type, bytes);
					service.addWriteRequest(null, name, newValue);
				}
			});
		}
		else
		{
            ((CustomDropdown) binding.picker).setVisibility(View.GONE);

            ((CustomTextbox) binding.textbox).setVisibility(View.VISIBLE);
		}

		refresh();

        return true;
	}

	@Override
	public void refresh()
	{
		// refresh runs from bind and from onValue, and does nothing until a value is readable.
		DataValue currentValue = readValue(regName);
		if (currentValue == null)
		{
			return;
		}

		// The read-only path needs only findText and returns before the item list is built.
		if (!register.isWritable())
		{
            ((CustomTextbox) binding.textbox).configure(currentValue.type, register.isWritable());
            ((CustomTextbox) binding.textbox).setText(ViewUtils.localize(itemView.getContext(), findText(currentValue.getBytes())));
            return;
        }

        if (combo == null)
		{
			return;
		}

		if (combo.getItems() == null)
		{
			return;
		}

		String[] items;
		// The array gets one extra slot when an "other" entry exists, and that entry always goes
		// last.
		if (combo.getOther() == null)
		{
			items = new String[combo.getItems().size()];
		}
		else
		{
			items = new String[combo.getItems().size() + 1];
		}

		for (int i = 0; i < combo.getItems().size(); i++)
		{
			items[i] = combo.getItems().get(i).getText();
		}

		if (combo.getOther() != null)
		{
			items[combo.getItems().size()] = combo.getOther().getText();
		}

		String selectedItem = findText(currentValue.getBytes());
		((CustomDropdown) binding.picker).setup(selectedItem, items);
	}

	/**
	 * The search compares parsed bytes, not strings, so any code not listed falls to the "other"
	 * text, or to null when there is none.
	 */
	public final String findText(byte[] codeSearched)
	{
		for (ComboItem item: combo.getItems() == null ? Arrays.<ComboItem>asList() : combo.getItems())
		{
			byte[] code = ViewUtils.parseBytes(item.getValue());
			if (Arrays.equals(code, codeSearched))
			{
				return item.getText();
			}
		}

		if (combo.getOther() != null)
		{
			return combo.getOther().getText();
		}

		return null;
	}
}
