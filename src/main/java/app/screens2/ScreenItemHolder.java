/*
 * Base view holder for screen items. It stores the service and content given in bind, reads
 * register values from the service, and refreshes when the service reports a change to one of the
 * item's registers. Subclasses override bind and refresh, and must call this bind first because
 * readValue depends on the stored service.
 */
package app.screens2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DataValue;
import app.device.ValueListener;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

public class ScreenItemHolder extends RecyclerView.ViewHolder implements ValueListener
{
	public CommunicationService service;
	public ScreenItemContent content;

	public ScreenItemHolder(@NonNull View itemView)
	{
		super(itemView);

		// Holders are never recycled, so each one keeps the widgets and listeners set up in bind.
		setIsRecyclable(false);
	}

	public void refresh()
	{
	}

	public boolean bind(CommunicationService service, ScreenItemContent content)
	{
		this.service = service;
		this.content = content;

		// Fields are assigned even when content is null, but a false result tells subclasses to
		// stop.
		return content != null;
	}

	@Override
	public void onValue(String register, DataValue value)
	{
		if (content == null)
		{
			return;
		}

		if (content.getRegs() == null)
		{
			return;
		}

		// Only registers listed in the content trigger a refresh; other changes are ignored.
		if (content.getRegs().contains(register))
		{
			refresh();
		}
	}

	public final DataValue readValue(String registerName)
	{
		DataValue value = service.getValue(registerName);
		if (value == null)
		{
			return null;
		}

		if (value.getBytes() == null)
		{
			return null;
		}

		// Missing values and values without bytes both give null; otherwise a new DataValue with
		// the stored type and bytes is returned.
		return new DataValue(value.type, value.bytes);
	}
}
