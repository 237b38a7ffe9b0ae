package ch.brimetra.connect.fragments.connectedFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import app.util.ViewUtils;

import app.device.ScannedDevice;
import app.layout.bind.ItemHeaderBinding;
import app.layout.bind.SearchDeviceBinding;
import app.ui.CommunicationServiceProvider;
import app.ui.ConnectingProgressListener;

import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;

/**
 * This fragment shows if a connection to a device can be established.
 * That means it connects to the device and loads settings or error states.
 */
public class ConnectingFragment extends Fragment {

    //region MEMBER
    public ItemHeaderBinding binding;
    /**
     * Listener to the CommunicationService
     */
    public CommunicationServiceProvider serviceListener;
    //endregion

    // region fragment methods
    /**
     * Instantiate the fragment only if the given context implements the CommunicationServiceProvider
     *
     * @param context Must implement the required methods from the interface
     */
    @Override
    public void onAttach(Context context) {
        // The cast doubles as the check: a context that does not implement
        // CommunicationServiceProvider fails here, not later at the first use of serviceListener.
        super.onAttach(context);
        try {
            serviceListener = (CommunicationServiceProvider) context;
        } catch (ClassCastException e) {
            // The rethrown exception names the offending context, but the caught exception is not
            // attached as its cause.
            throw new ClassCastException(context + " must implement FragmentServiceListener" +
                    " or be a Subclass from BrimetraBaseActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the root is returned to the caller, and it is cast to
        // ConstraintLayout when the binding is built.
        View viewResult = inflater.inflate(R.layout.fragment_connecting, container, false);

        // bind the required views; missingId names the view that is checked at the moment
        int missingId = R.id.connecting_count;
        TextView countView = ViewBindings.findChildViewById(viewResult, R.id.connecting_count);
        if (countView != null) {
            // Each lookup that succeeds moves missingId on to the next view, so the message at the
            // end names the first view that was not found.
            missingId = R.id.connecting_image;
            ImageView imageView = ViewBindings.findChildViewById(viewResult, R.id.connecting_image);
            if (imageView != null) {
                missingId = R.id.connecting_pb;
                // The progress bar is only checked for presence. It is not kept in the binding.
                if (ViewBindings.findChildViewById(viewResult, R.id.connecting_pb) != null) {
                    missingId = R.id.connecting_status;
                    TextView statusView = ViewBindings.findChildViewById(viewResult, R.id.connecting_status);
                    if (statusView != null) {
                        missingId = R.id.connecting_toolbar;
                        View toolbarView = ViewBindings.findChildViewById(viewResult, R.id.connecting_toolbar);
                        if (toolbarView != null) {
                            SearchDeviceBinding appBar = SearchDeviceBinding.bind(toolbarView);
                            binding = new ItemHeaderBinding((ConstraintLayout) viewResult, countView,
                                    imageView, statusView, appBar);

                            //region toolbar
                            SearchDeviceBinding searchBinding = SearchDeviceBinding.bind(appBar.root);

                            AppCompatActivity activityCompat = (AppCompatActivity) requireActivity();
                            activityCompat.setTitle("");

                            Toolbar toolbar = searchBinding.toolbar;
                            activityCompat.setSupportActionBar(toolbar);

                            // deviceSettings may be null. The icon, title and labels then keep the
                            // values from the layout.
                            ScannedDevice mDevice = serviceListener.getCommunicationService().deviceSettings;
                            if(mDevice != null)
                            {
                                // Fill toolbar with device data
                                String name = mDevice.displayName;
                                int thumbRes = ViewUtils.getDrawableId(getContext(), mDevice.brimetraDevice.getImage());
                                // 0 means no drawable matched the image name, so the icon keeps
                                // its layout visibility.
                                if(thumbRes != 0) {
                                    binding.icon.setImageResource(thumbRes);
                                    binding.icon.setVisibility(View.VISIBLE);
                                }

                                searchBinding.title.setVisibility(View.VISIBLE);
                                searchBinding.title.setText(getString(R.string.connecting_title));
                                searchBinding.deviceName.setVisibility(View.VISIBLE);
                                // Selected so a long device name can scroll, if the layout uses
                                // marquee ellipsizing.
                                searchBinding.deviceName.setSelected(true);
                                searchBinding.deviceName.setText(name);

                                binding.subtitle.setText(R.string.status_connect_device);
                                binding.countText.setText("");
                                // INVISIBLE rather than GONE keeps the label's space in the
                                // layout.
                                binding.countText.setVisibility(View.INVISIBLE);
                            }
                            //endregion

                            return binding.root;
                        }
                    }
                }
            }
        }
        // Reached only after a lookup returned null. For example, when the count and image views
        // exist but connecting_pb does not, missingId is still connecting_pb.
        String resourceName = viewResult.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    //endregion

    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;
            if(intent.getAction() == null ) return;

            switch (intent.getAction()) {
                case "brimetraConnectedDeviceLoad":
                    binding.subtitle.setText(R.string.status_read_device);
                    break;
                case "brimetraConnectedDevicePrepare":
                    binding.subtitle.setText(R.string.status_prepare_device);
                    break;
            }
        }
    };


    /**
     * When visible it will register itself at the CommunicationService to receive any update
     * messages about the progress.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        // These action strings must match the cases in statusReceiver exactly.
        filter.addAction("brimetraConnectedDeviceLoad");
        filter.addAction("brimetraConnectedDevicePrepare");
        ContextCompat.registerReceiver(requireActivity(), statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // register for communication service updates
        CommunicationService cS = serviceListener.getCommunicationService();
        ConnectingProgressListener listener = new ConnectingProgressListener(this);
        // The key is fixed, so registering again replaces the earlier listener instead of adding a
        // second one. onPause removes the same key.
        cS.listeners.put("connectingFragment", listener);
    }

    /**
     * When the fragment is hidden it unregisters itself from the CommunicationService, so no
     * updates are send anymore.
     */
    @Override
    public void onPause() {
        super.onPause();
        // unregister for communication service updates
        serviceListener.getCommunicationService().listeners.remove("connectingFragment");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must pair with the registration in onResume.
        requireActivity().unregisterReceiver(statusReceiver);
    }


}
