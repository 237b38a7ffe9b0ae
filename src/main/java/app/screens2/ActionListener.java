package app.screens2;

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
	public void onAction()
	{
		// This callback casts its target to ButtonItemHolder, and it runs the actions with a null
		// Context.
		ButtonItemHolder holder = (ButtonItemHolder) action;

		ButtonItemHolder.executeActions(
			holder.service,
			holder.content.getActions(),
			null);
	}
}
