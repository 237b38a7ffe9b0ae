/*
 * Shows a button screen item and runs its configured actions against the device service when
 * pressed. bind rejects items without actions, then hands the button an ActionListener that calls
 * the static executeActions. Keys with the "app-" prefix are handled inside the app, such as
 * opening a manual in a browser. Any other key names a register, which gets a write of either
 * another register's value or literal bytes.
 */
package app.screens2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.viewbinding.ViewBindings;

import app.device.DataValue;
import app.device.ItemElementBinding;
import app.util.ViewUtils;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.registers.Register;
import ch.brimetra.connect.gsonentities.screens.ActionsItem;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;
import ch.brimetra.connect.views.CustomButton;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ButtonItemHolder extends ScreenItemHolder
{
	public final ItemElementBinding binding;

    public ButtonItemHolder(@NonNull View view)
    {
        super(view);

        // The button is required; if the layout lacks it, the constructor fails at once with the
        // resource name in the message.
        CustomButton button = ViewBindings.findChildViewById(view, R.id.item_element_button);
        if (button == null)
        {
            String resourceName = view.getResources().getResourceName(R.id.item_element_button);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        this.binding = new ItemElementBinding((ConstraintLayout) view, button);
    }

	/**
	 * Actions run in list order. A null service or a null list does nothing.
	 */
	public static void executeActions(CommunicationService service, List<ActionsItem> actions, Context context)
	{
        if ((service == null) || (actions == null))
        {
            return;
        }

        for (ActionsItem action: actions)
        {
            // App actions never touch registers and always move on to the next action, even when
            // they are unknown.
            if (action.getKey().startsWith("app-"))
            {
                if ("app-openManual".equalsIgnoreCase(action.getKey()))
                {
                    // Stays "manual not available" unless a manual URL is found for the chosen
                    // language.
                    int messageId = R.string.message_manual_not_available;

                    Map<String, String> manuals = service.deviceSettings.brimetraDevice.getManual();
                    if (manuals != null)
                    {
                        // Determine what language we're currently using
                        Context applicationContext = service.getApplicationContext();
                        String languageKey = null;
                        if (applicationContext != null)
                        {
                            // The language preference may hold a tag, the word "system", or
                            // nothing at all; the last two both fall back to the device locale's
                            // tag.
                            languageKey = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(applicationContext.getString(R.string.pref_key_lang), null);

                            if ("system".equalsIgnoreCase(languageKey)) {
                                languageKey = Locale.getDefault().toLanguageTag();
                            }
                        }
                        if (languageKey == null) {
                            languageKey = Locale.getDefault().toLanguageTag();
                        }

						// Matching is exact. A tag such as "de-CH" does not match a "de" key and
						// falls back to "en". If "en" is also missing, the not-available message
						// is shown.
						if (!manuals.containsKey(languageKey))
						{
							languageKey = "en";
						}

						String url = null;
                        if (manuals.containsKey(languageKey))
                        {
                            url = manuals.get(languageKey);

                            // A URL is opened only when the device reports a usable network;
                            // otherwise the offline message is shown.
                            boolean online = true;
                            try {
                                final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                if (connMgr == null) {
                                    online = false;
                                } else {
                                    // From Q onward the active network counts only if it has a
                                    // cellular, ethernet or Wi-Fi transport; older versions rely
                                    // on NetworkInfo.isConnected.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
                                        if (((networkCapabilities == null)
                                                || !(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))))
                                        {
                                            online = false;
                                        }
                                    } else {
                                        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                                        if (activeNetwork == null) {
                                            online = false;
                                        } else {
                                            if (!activeNetwork.isConnected()) {
                                                online = false;
                                            }
                                        }
                                    }
                                }
                            } catch (SecurityException ignored) {
                                // A SecurityException from the connectivity query is treated as
                                // being offline.
                                online = false;
                            }

                            if (!online) {
                                url = null;
                            }

                            boolean urlOpened = false;
                            if (url != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // FLAG_ACTIVITY_NEW_TASK lets the browser start from any Context,
                                // not only from an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setData(Uri.parse(url));

                                try {
                                    context.startActivity(intent);
                                    urlOpened = true;
                                } catch (ActivityNotFoundException ignored) {
                                }
                            }

                            // A failed open, whether from being offline or from having no activity
                            // to handle the URL, shows the offline message. A zero id suppresses
                            // the toast.
                            if (urlOpened) {
                                messageId = 0;
                            } else {
                                messageId = R.string.message_manual_offline;
                            }
						}
                    }

                    if (messageId > 0)
                    {
                        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
                    }
                }

                continue;
            }

            // An unknown register ends the whole loop, so later actions in the list are not run.
            Register register = service.getRegister(action.getKey());
            if (register == null)
            {
                return;
            }

            // An empty value also ends the loop rather than skipping just this action.
            if (TextUtils.isEmpty(action.getValue()))
            {
                return;
            }
            // A "reg:" value copies another register's current value, so "reg:Speed" writes the
            // value of Speed. If that value is unavailable, the loop ends.
            if (action.getValue().startsWith("reg:"))
            {
                DataValue request = service.getValue(action.getValue().replace("reg:", ""));
                if (request == null)
                {
                    return;
                }

                service.addWriteRequest(null,
                    action.getKey(),
                    request);
            }
            else
            {
                // Other values are parsed as bytes and written with this register's type. An empty
                // parse result skips the write and continues with the next action.
                byte[] data = ViewUtils.parseBytes(action.getValue());
                if (data.length > 0)
                {
                    DataValue request = new DataValue(register.getType(), data);

                    service.addWriteRequest(null,
                        action.getKey(),
                        request);
                }
            }
        }
    }

    @Override
    public void refresh()
    {
    }

    /** Returns false if there is an issue */
    @Override
    public boolean bind(CommunicationService service, ScreenItemContent content)
    {
        // The base bind stores the service and content first, so executeActions can read
        // holder.content once the listener is attached.
        if (!super.bind(service, content))
        {
            return false;
        }

        if (content.getActions() == null)
        {
            return false;
        }

        if (content.getActions().size() == 0)
        {
            return false;
        }

        ((CustomButton) binding.element).setup(content.getText());
        ((CustomButton) binding.element).setMessage(content.getMessage());

        ((CustomButton) binding.element).setListener(new ActionListener(this));

        // The listener is attached only when the checks above succeed, so a rejected item's button
        // has no ActionListener.
        return true;
    }
}
