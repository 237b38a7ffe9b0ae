/*
 * Base screen for a connected device: it builds a shared toolbar with a disconnect button and two
 * status icons, and keeps those icons in step with values read from the communication service that
 * the host activity supplies. The host must implement CommunicationServiceProvider, which onAttach
 * checks, because later steps read the service through serviceListener. While the fragment is
 * resumed, a broadcast named communicationServiceQueueProcessed triggers updateStatusIcons, which
 * sets lock and traffic-light icons from optional write-protect and warning registers. Tapping an
 * icon opens the register-map screen with a matching name, or shows a fixed dialog when that
 * fails; openScreen runs a screen's actions, asking first when the screen carries a message.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.BrimetraDevice;
import ch.brimetra.connect.gsonentities.screens.ActionsItem;
import ch.brimetra.connect.gsonentities.screens.Screen;

import java.util.ArrayList;
import java.util.List;

import app.binding.PickerBinding;
import app.device.DataValue;
import app.layout.bind.SearchDeviceBinding;
import app.screens2.ButtonItemHolder;
import app.util.ViewUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public PickerBinding inflatedBinding;
    /**
     * Binding for the included toolbar layout, holding the disconnect button and both status
     * icons; it is set only once onCreateView has run.
     */
    public SearchDeviceBinding viewBinding;
    public CommunicationServiceProvider serviceListener;
    /**
     * Refreshes the icons each time the service reports a processed queue; it is registered in
     * onResume and removed in onPause, so it only fires while the fragment is resumed.
     */
    public final BroadcastReceiver queueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            // Filter the information for different events
            if ("communicationServiceQueueProcessed".equals(action))
                updateStatusIcons();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast when the host activity does not provide the service, since
            // updateStatusIcons, openScreen and onClick all dereference serviceListener without a
            // null check.
            serviceListener = (CommunicationServiceProvider) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement FragmentServiceListener or be a Subclass from BrimetraBaseActivity");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Declared final so subclasses cannot drop the retained-instance flag; a retained fragment
        // keeps its fields across configuration changes instead of being recreated.
        super.onCreate(savedInstanceState);
        // Mark this fragment as a retained instance
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflatedBinding = PickerBinding.inflate(inflater, container);
        // The toolbar lives in an included layout, so its binding is rebuilt from the included
        // binding's root view.
        viewBinding = SearchDeviceBinding.bind(((SearchDeviceBinding) inflatedBinding.includedBinding).root);
        // Set the toolbar to act as the titlebar of your app
        AppCompatActivity appCompatActivity = (AppCompatActivity) requireActivity();
        appCompatActivity.setSupportActionBar(viewBinding.toolbar);
        // Hide or show all icons
        viewBinding.researchButton.setImageResource(R.drawable.ic_sign_out_alt_solid);
        // The research button shows a sign-out icon and, through onClick, disconnects from the
        // device.
        viewBinding.researchButton.setVisibility(View.VISIBLE);
        viewBinding.researchButton.setOnClickListener(this);
        // Set Protect-Icon invisible
        viewBinding.protectIcon.setVisibility(View.INVISIBLE);
        // Both status icons start hidden and become visible only when updateStatusIcons finds a
        // value for their register.
        viewBinding.protectIcon.setOnClickListener(this);
        // Set Warning-Icon invisible
        viewBinding.warningIcon.setVisibility(View.INVISIBLE);
        viewBinding.warningIcon.setOnClickListener(this);

        // Return the view for this Fragment 
        return (RelativeLayout) inflatedBinding.root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register for the particular broadcast based on ACTION string
        IntentFilter filter = new IntentFilter();
        filter.addAction("communicationServiceQueueProcessed");
        // Not exported, so only broadcasts from within the app reach the receiver.
        ContextCompat.registerReceiver(requireActivity(), queueReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Refreshes right away so the icons show current values without waiting for the next queue
        // broadcast.
        updateStatusIcons();
    }

    @Override
    public void onPause() {
        // Registration in onResume and removal here must stay paired; unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        super.onPause();
        // Unregister the receiver
        requireActivity().unregisterReceiver(queueReceiver);
    }

    /**
     * Any exception while reading a register hides that icon instead of propagating, because each
     * block's finally sets visibility from a flag that is raised only after the image has been
     * chosen.
     */
    public void updateStatusIcons() {
        CommunicationService communicationService = serviceListener.getCommunicationService();
        // Warning and writeProtect are optional and have to be checked out.
        // writeProtect
        boolean writeProtectAvailable = false;
        BrimetraDevice device = communicationService.deviceSettings.brimetraDevice;
        try {
            // The write-protect register is optional: a null value or one with a zero count leaves
            // the icon hidden.
            DataValue writeProtectValue = communicationService.getValue(device.getWriteProtect());
            if (writeProtectValue != null && writeProtectValue.count != 0) {
                // Any value whose text is not exactly "0" counts as protected and shows the closed
                // lock.
                if (!writeProtectValue.toString().equals("0"))
                    viewBinding.protectIcon.setImageResource(R.drawable.ic_lock_solid_closed);
                else
                    viewBinding.protectIcon.setImageResource(R.drawable.ic_lock_solid_open);
                writeProtectAvailable = true;
            }
        } catch (Exception ignored) {
        } finally {
            if (writeProtectAvailable)
                viewBinding.protectIcon.setVisibility(View.VISIBLE);
            else
                viewBinding.protectIcon.setVisibility(View.INVISIBLE);
        }

        // Warning
        int bitSize = 0;        // Bit width of the warning data type; 0 for unknown types.
        boolean warningAvailable = false;
        try {
            DataValue warningValue = communicationService.getValue(device.getWarningStatus());
            if (warningValue != null && warningValue.count != 0) {
                String warningDataType = warningValue.type;
                if (warningDataType != null) {
                    // Build a mask with all bits set for the bit width of the data type.
                    long originalMask = 0xFFFFFFFFL;
                    // Maps the warning type to its bit width; any other type keeps bitSize at 0.
                    switch (warningDataType) {
                        case "U8":
                        case "S8":
                            bitSize = 8;
                            break;
                        case "S16":
                        case "U16":
                            bitSize = 16;
                            break;
                        case "S32":
                        case "U32":
                            bitSize = 32;
                            break;
                    }
                    // Shifting the 32-bit all-ones mask right keeps only the low bitSize bits: U8
                    // shifts by 24 giving 255, U16 by 16 giving 65535, U32 by 0 giving 4294967295,
                    // and an unknown type shifts by 32, which leaves the long at 0.
                    originalMask >>= 32 - bitSize;
                    String mask = String.valueOf(originalMask);
                    DataValue maskValue = new DataValue(warningDataType, mask);

                    // Lookup the appropriate icon
                    int iconResId = R.drawable.ic_status_green;
                    // Priority is red for any set warning bit, then orange for any set
                    // warning-active bit, otherwise green.
                    if (!warningValue.bitwiseAnd(maskValue).toString().equals("0"))
                        iconResId = R.drawable.ic_status_red;
                    else {
                        // Read only when no warning bit is set; a missing or empty warning-active
                        // value leaves the icon green.
                        DataValue warningActive = communicationService.getValue(device.getWarningActive());
                        // warningActive is optional
                        if (warningActive != null && warningActive.count != 0 && !warningActive.bitwiseAnd(maskValue).toString().equals("0"))
                            iconResId = R.drawable.ic_status_orange;
                    }
                    viewBinding.warningIcon.setImageResource(iconResId);
                    warningAvailable = true;
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Runs even after an exception, so the icon is visible only if this pass chose its
            // image.
            if (warningAvailable)
                viewBinding.warningIcon.setVisibility(View.VISIBLE);
            else
                viewBinding.warningIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Open a screen by name.
     *
     * @param screenName The name of the screen.
     * @return true=A screen with the given name was found and has items, false=otherwise
     */
    public final boolean openScreenByName(String screenName) {

        boolean wasOpened = false;

        ArrayList<Screen> screens = serviceListener.getCommunicationService().registerMap.screens;
        // Scans registerMap.screens in order and opens the first screen whose name matches
        // ignoring case; with no match nothing is opened and false is returned.
        for (int i = 0; i < screens.size(); ++i) {
            Screen screen = screens.get(i);
            if (screen.getName().equalsIgnoreCase(screenName)) {
                // The result is openScreen's, so a matching screen without items still yields
                // false and lets onClick fall back to its dialog.
                wasOpened = openScreen(i);
                break;
            }
        }
        return wasOpened;
    }

    public boolean openScreen(int screenIndex) {
        CommunicationService communicationService = serviceListener.getCommunicationService();
        // The index must be valid for registerMap.screens, or ArrayList.get throws
        // IndexOutOfBoundsException.
        Screen screen = communicationService.registerMap.screens.get(screenIndex);
        List<ActionsItem> actions = screen.getActions();
        if (actions != null && actions.size() > 0) {
            String message = screen.getMessage();
            // With a message, actions run only after the user confirms; without one they run at
            // once.
            if (message != null) {
                Context context = getContext();
                // If the fragment has no context there is no dialog, so the actions do not run.
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(ViewUtils.localize(context, message));
                    // The yes button hands the same actions list to ActionsClickListener, which
                    // executes them; the no button only dismisses.
                    builder.setPositiveButton(android.R.string.yes, new ActionsClickListener(this, actions));
                    builder.setNegativeButton(android.R.string.no, null);
                    builder.show();
                }
            } else
                ButtonItemHolder.executeActions(serviceListener.getCommunicationService(), actions, getContext());
        }
        // Reports only whether the screen has an item list, whether or not actions ran or were
        // declined; e.g. a screen with actions and null items returns false.
        return screen.getItems() != null;
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity with the bound toolbar views, so only the three controls
        // wired in onCreateView are handled.
        if (view == viewBinding.researchButton) {
            CommunicationService communicationService = serviceListener.getCommunicationService();
            communicationService.disconnect();
        } else if (view == viewBinding.protectIcon) {
            // A screen named screen_protect replaces the built-in write-protect dialog; the dialog
            // appears only when openScreenByName returns false.
            if (openScreenByName("screen_protect"))
                return;
            Context context = getContext();
            if (context != null) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle(R.string.message_protect_title);
                builder.setMessage(R.string.message_protect_text);
                builder.setPositiveButton(android.R.string.yes, null);
                builder.show();
            }
        } else if (view == viewBinding.warningIcon) {
            // Same fallback as for the protect icon, using the screen named screen_status and the
            // warning indicator message.
            if (openScreenByName("screen_status"))
                return;
            Context context = getContext();
            if (context != null) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle(R.string.message_warning_indicator_title);
                builder.setMessage(R.string.message_warning_indicator_text);
                builder.setPositiveButton(android.R.string.yes, null);
                builder.show();
            }
        }
    }
}
