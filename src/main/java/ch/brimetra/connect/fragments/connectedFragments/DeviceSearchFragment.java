package ch.brimetra.connect.fragments.connectedFragments;

import app.util.ViewUtils;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.device.DeviceLoader;
import app.device.ScannedDevice;
import app.layout.bind.SearchDeviceBinding;
import app.ui.CommunicationServiceProvider;
import app.ui.DeviceClickListener;
import app.ui.SearchTimeoutTask;

import ch.brimetra.connect.R;
import ch.brimetra.connect.gsonentities.BrimetraDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.binding.PickerBinding;

public class DeviceSearchFragment extends Fragment implements
        View.OnClickListener
{

    //region member
    public CommunicationServiceProvider serviceListener;

    public PickerBinding binding;
    public SearchDeviceBinding toolbarBinding;
    public DeviceListAdapter adapter;
    public ArrayList<ScannedDevice> devices;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner leScanner;
    public ScanCallback scanCallback;
    public BroadcastReceiver bluetoothReceiver;
    public LocationManager locationManager;
    public IntentFilter filter;
    /**
     * True from scanDevices(true) until the scan is stopped. It keeps a second scan from starting
     * on top of a running one.
     */
    public boolean scanning = false;
    /**
     * Created once and reused, so removeCallbacks can cancel the timeout posted by scanDevices.
     */
    public Runnable timeoutRunnable;
    /**
     * onClick restarts the search only when this is true.
     */
    public boolean rescanEnabled;
    public Handler handler;
    /**
     * A new timer is created for each scan. cancelTimer sets it to null so it is cancelled only
     * once.
     */
    public Timer timer;
    //endregion

    //region fragment methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            serviceListener = (CommunicationServiceProvider) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FragmentServiceListener" +
                    " or be a Subclass from BrimetraBaseActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devices = new ArrayList<>();

        // get bluetooth-manager
        // On API 23 and newer the manager is looked up by class, otherwise by its registered
        // service name.
        BluetoothManager bluetoothManager = ContextCompat.getSystemService(requireContext(), BluetoothManager.class);
        // Now get the bluetooth adapter of the manager
        bluetoothAdapter = bluetoothManager.getAdapter();
        // The adapter is null on hardware without Bluetooth. leScanner then stays null as well.
        if(bluetoothAdapter !=null)
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = PickerBinding.inflate(inflater, container);

        // region toolbar
        toolbarBinding = SearchDeviceBinding.bind(((SearchDeviceBinding) binding.includedBinding).root);

        AppCompatActivity activityCompat = (AppCompatActivity) requireActivity();

        Toolbar toolbar = toolbarBinding.toolbar;
        activityCompat.setSupportActionBar(toolbar);
        //endregion

        // region swipe layout
        ((SwipeRefreshLayout) binding.swipeRefresh).setEnabled(false);
        toolbarBinding.researchButton.setVisibility(View.VISIBLE);
        toolbarBinding.researchButton.setOnClickListener(this);
        // endregion

        // region device list
        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        ((RecyclerView) binding.recyclerView).setLayoutManager(mLayoutManager);

        // add a decoration between the items
        ((RecyclerView) binding.recyclerView).addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        // specify an adapter
        adapter = new DeviceListAdapter();
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);
        //endregion

        locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);

        // region scanner callback
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                BluetoothDevice device = result.getDevice();
                // Both the scan callback and the discovery broadcast go through addDeviceIfNew, so
                // a device reported by either path is listed once.
                boolean newDevice = addDeviceIfNew(DeviceSearchFragment.this, device);

                // Refresh the list if a new device was added
                if(newDevice)
                {
                    // The adapter shares the fragment's list, and it is refreshed only when the
                    // list grew.
                    adapter.devices = devices;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };

        bluetoothReceiver = new BroadcastReceiver() {
            @SuppressLint("MissingPermission")
            @Override
            public void onReceive(Context context, Intent intent) {

                // Check if the broadcast is about a found device and add it to the list if it's not already there
                if(intent.getAction().equals(BluetoothDevice.ACTION_FOUND)){
                    BluetoothDevice deviceTmp = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    boolean newDevice = addDeviceIfNew(DeviceSearchFragment.this, deviceTmp);
                    if(newDevice) {
                        adapter.devices = devices;
                        adapter.notifyDataSetChanged();
                    }
                }

                // Check if the location services have been enabled/disabled.
                if(intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)){
                    // A change of location providers during a scan ends it. The pending timeout
                    // and the progress timer are cancelled along with it.
                    if (scanning) {
                        // Stop the scanner
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                bluetoothAdapter.cancelDiscovery();
                            }
                        } else if (leScanner != null) {
                            leScanner.stopScan(scanCallback);
                        }
                        scanning = false;
                        handler.removeCallbacks(timeoutRunnable);
                        cancelTimer();
                    }

                }
            }
        };
        filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        //endregion

        return (RelativeLayout) binding.root;
    }
    //endregion

    //region Changing state methods

    /**
     * Register the receiver for found devices and location changes
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            getActivity().registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Unregister the receiver for found devices and location changes
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null)
            getActivity().unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Add the given BluetoothDevice to the list of found devices, but only if it not already exist.
     *
     * @param fragment Fragment that holds the list of found devices.
     * @param newDevice New found bluetooth device to compare and add.
     * @return true if new device was added, false if comparing device was not new and nothing was added
     */
    public static boolean addDeviceIfNew(DeviceSearchFragment fragment, BluetoothDevice newDevice) {
        // Devices without a name are skipped, because the name selects the device description.
        if (newDevice == null || newDevice.getName() == null)
            return false;

        // look up the matching device description by name
        BrimetraDevice brimetraDevice = DeviceLoader.loadDevice(fragment.getContext(), newDevice.getName());

        // Couldn't read the device description.
        if(brimetraDevice == null) return false;

        ScannedDevice deviceCompared = new ScannedDevice(newDevice, brimetraDevice);
        // Duplicates are decided by ScannedDevice.equals through a linear search, so each equal
        // device is kept once.
        if (!fragment.devices.contains(deviceCompared)) {
            fragment.devices.add(deviceCompared);
            return true;
        } else
            return false;

    }

    public void cancelTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }


    // endregion

    // region Scanning Listener

    /**
     * Clears the list of found devices and restarts the search when the research button is clicked.
     *
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.searchdevice_btn_research)
        {
            // The list is cleared before the restart so that devices found earlier can be added
            // again.
            devices.clear();
            adapter.devices = devices;
            adapter.notifyDataSetChanged();

            if (rescanEnabled) {
                if (scanning) {
                    // A running scan is stopped first, because scanDevices(true) returns early
                    // while scanning is true.
                    scanDevices(false);
                }
                scanDevices(true);
            }
        }
    }

    /**
     * Start or stop scanning for devices
     *
     * @param enable true/false = start/stop scan
     */
    public void scanDevices(boolean enable) {
        if (enable) {
            // Nothing to do if a scan is already running.
            if (scanning) {
                return;
            }

            if (timeoutRunnable == null)
                timeoutRunnable = () -> scanDevices(false);

            if (handler == null)
                handler = new Handler(Looper.getMainLooper());

            // Stops scanning after 10 seconds
            handler.postDelayed(timeoutRunnable, 10 * 1000);

            // Set before the scanner starts, so a repeated call returns at the check above.
            scanning = true;
            // The scanner is taken anew: it is null while Bluetooth is off, and such a scan finds
            // nothing.
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            // scans for the devices, depending on if location is enabled or disabled.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (leScanner != null)
                    leScanner.startScan(scanCallback);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                bluetoothAdapter.startDiscovery();
            }

            long start = System.currentTimeMillis();
            // A max of 1000 over the 10 000 ms timeout gives one unit per 10 ms, which is the
            // period of the timer below.
            toolbarBinding.progressBar.setMax(1000);
            toolbarBinding.progressBar.setProgress(0);
            timer = new Timer();
            // The first run is immediate and then repeats every 10 ms. start is the scan's start
            // time in milliseconds.
            timer.scheduleAtFixedRate(new SearchTimeoutTask(DeviceSearchFragment.this, start), 0L, 10);

            // Fades the progress bar to full opacity over 300 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(toolbarBinding.progressBar, "alpha", 1f);
            animator.setDuration(300);
            animator.start();

        } else {
            // After the scan stops, the pending timeout and the timer are cancelled so neither
            // fires for a scan that is no longer running.
            scanning = false;
            stopScanning();
            handler.removeCallbacks(timeoutRunnable);
            cancelTimer();
        }
    }

    /**
     * Stops the running scan, depending on if location is enabled or disabled.
     */
    @SuppressLint("MissingPermission")
    public void stopScanning() {
        // The scanner to stop is chosen from the current GPS state, the same test that scanDevices
        // uses to start one.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (leScanner != null)
                leScanner.stopScan(scanCallback);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            bluetoothAdapter.cancelDiscovery();
        }
    }
    //endregion

    //region Data aka search list
    public final class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public final DeviceSearchFragment owner = DeviceSearchFragment.this;

        /**
         * Starts empty, so getItemCount() returns 0 before the first result. The fragment replaces it
         * with its own list on every refresh.
         */
        public ArrayList<ScannedDevice> devices;

        public DeviceListAdapter(){
            super();
            devices = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.searchdevice_item, parent, false);
            return new DeviceViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final DeviceViewHolder hold = (DeviceViewHolder) holder;

            hold.title.setText(devices.get(position).displayName);


            // getting the resource id of the thumbnail image.
            // If there is none found, keep it empty
            int thumbRes = ViewUtils.getDrawableId(DeviceSearchFragment.this.getContext(),devices.get(position).brimetraDevice.getThumbnail());
            // 0 means no thumbnail drawable was found, so the image is cleared.
            if( thumbRes != 0)
                hold.thumbnail.setImageResource(thumbRes);
            else
                hold.thumbnail.setImageDrawable(null);

           hold.itemView.setOnClickListener(new DeviceClickListener(this,hold));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

    }

    public static final class DeviceViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView title;

        public DeviceViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.searchdevice_item_thumbnail);
            title = view.findViewById(R.id.searchdevice_item_title);

            // Selected so a long name can scroll, if the layout uses marquee ellipsizing.
            title.setSelected(true);
        }
    }
    //endregion
}
