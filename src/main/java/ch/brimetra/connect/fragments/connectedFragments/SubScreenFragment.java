/*
 * Shows one device screen as a vertical list of items, reads registers again on timers and opens a
 * full-screen graph on request. onViewCreated finds the screen by its "selectedScreen" argument
 * and builds the adapter and main-looper handler. It enables swipe refresh only when some item has
 * registers and the screen does not turn it off. onResume, which relies on that setup, schedules
 * one read per interval register, registers the broadcast receiver and stores a device listener
 * under "subscreenFragment". That listener reschedules a register each time a "SubScreenInterval"
 * answer arrives, so reads repeat until onPause removes the listener, receiver and pending reads.
 * Each bound row gets its own content adapter and, when it has visibility rules, a
 * ScreenRegisterListener in the service's value store.
 */
package ch.brimetra.connect.fragments.connectedFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.Screen;
import ch.brimetra.connect.gsonentities.screens.ScreenItem;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.device.DataValue;
import app.device.ScanProgressListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.navigation.NavController;

import refresh.RefreshListener;

import app.screens.FixedLinearLayoutManager;
import app.screens.ScreenItemHolder;
import app.screens.ScreenRegisterListener;

import app.ui.BaseFragment;
import app.ui.SubScreenFragmentArgs;

public class SubScreenFragment extends BaseFragment {

    /**
     * Screen picked from the register map by index in onViewCreated; onResume reads it.
     */
    public Screen screen;
    public List<ScreenItem> screenItems;

    /**
     * Register name mapped to the delay, in milliseconds, passed to postDelayed before each read
     * of that register.
     */
    public Map<String, Integer> intervals;

    /**
     * Main-looper handler created in onViewCreated. It carries every pending interval read and is
     * emptied in onPause.
     */
    public Handler handler;
    /**
     * When true, the next updateStatusIcons rebinds all rows once and clears the flag.
     */
    public boolean refreshPending;
    public SubScreenFragment.ItemAdapter itemAdapter;
    /**
     * Raw set of the registers of all items, so a register shared by several items counts once.
     */
    public HashSet registers;

    /**
     * Opens the full-screen graph when "GraphFullScreenBroadcast" arrives, passing its "content"
     * extra. Nothing happens without a parent fragment.
     */
    public final BroadcastReceiver fullScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null){
                return;
            }
            if (intent.getAction() == null){
                return;
            }
            if (intent.getAction().equals("GraphFullScreenBroadcast")) {
                if (getParentFragment() != null)
                {
                    String content = intent.getStringExtra("content");
                    Map<String, Object> args = new HashMap<>();
                    // A broadcast without "content" throws here and does not navigate.
                    if (content == null) {
                        throw new IllegalArgumentException("Argument \"content\" is marked as non-null but was passed a null value.");
                    }
                    args.put("content", content);

                    // The parent fragment's nav controller performs the move to the graph screen.
                    NavController controller = NavHostFragment.findNavController(getParentFragment());
                    Bundle bundle = new Bundle();
                    if (args.containsKey("content")) {
                        bundle.putString("content", (String) args.get("content"));
                    }
                    controller.navigate(R.id.action_subScreenFragment_to_graphFullScreenFragment, bundle, null);
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Handling back removes value listeners and this fragment's device listener before calling
        // navigateUp() on the nav controller.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // do the back action here
                ((Set) serviceListener.getCommunicationService().valueStore.element).clear();
                serviceListener.getCommunicationService().listeners.remove("subscreenFragment");

                // Focus is cleared from the activity's focused view before the fragment leaves.
                if (getActivity() != null) {
                    if (getActivity().getCurrentFocus() != null) {
                        getActivity().getCurrentFocus().clearFocus();
                    }
                }

                if (getParentFragment() != null) {
                    NavHostFragment.findNavController(getParentFragment()).navigateUp();
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /*
    *      LifeCycle related methods
    */
    @Override
    public void onResume() {
        super.onResume();

        // A screen without an interval map schedules nothing and leaves intervals as it was.
        if (screen.getInterval() != null){
            intervals = screen.getInterval();

            // The first read of each register runs after its own delay. Example: with 5000 the
            // register is read about every 5 s plus the reply time, because each answer schedules
            // the next read.
            for (String register: intervals.keySet())
            {
                scheduleInterval(register);
            }
        }

        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("GraphFullScreenBroadcast");
            // Registered as not exported, so only broadcasts sent from inside this app reach the
            // receiver.
            ContextCompat.registerReceiver(getActivity(), fullScreenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        ScanProgressListener deviceListener = new ScanProgressListener() {
            @Override
            public void onRegisterValue(String origin, String registerName, DataValue value) {
                if (origin == null){
                    return;
                }


                // Only answers tagged "SubScreenInterval" reschedule. registerName is used as the
                // register key into intervals.
                if (origin.contains("SubScreenInterval"))
                {
                    scheduleInterval(registerName);
                }
            }

            @Override
            public void onStart(String topic, int pending) {
                // The spinner shows only for a null topic with more than two reads pending: 3
                // shows it and 2 does not. onComplete with a null topic hides it.
                if (topic == null) {
                    if (pending > 2) {
                        ((SwipeRefreshLayout) inflatedBinding.swipeRefresh).setRefreshing(true);
                    }
                }
            }


            @Override
            public void onComplete(String topic) {
                if (topic == null){
                    ((SwipeRefreshLayout) inflatedBinding.swipeRefresh).setRefreshing(false);
                }
            }
        };

        // Stored under the key "subscreenFragment", so a later instance replaces this entry. It is
        // removed in onPause() and on back.
        serviceListener.getCommunicationService().listeners.put("subscreenFragment", deviceListener);
    }


    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            // Mirrors the registration in onResume, and both calls depend on an attached activity.
            requireActivity().unregisterReceiver(fullScreenReceiver);
        }

        serviceListener.getCommunicationService().listeners.remove("subscreenFragment");
        // The pending interval reads go; onResume schedules them again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        {
            ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
            // Each block throws when the activity has no support action bar.
            Objects.requireNonNull(actionBar);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        {

            ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.show();
        }

        // The index from the navigation arguments selects an entry of the service's screen list.
        int selectedScreen = SubScreenFragmentArgs.fromBundle(getArguments()).getSelectedScreen();
        screen = serviceListener.getCommunicationService().registerMap.screens.get(selectedScreen);
        ((AppCompatActivity) requireActivity()).setTitle(screen.getLocalizedName(getContext()));

        screenItems = screen.getItems();

        ((RecyclerView)inflatedBinding.recyclerView).setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        itemAdapter = new SubScreenFragment.ItemAdapter();
        ((RecyclerView)inflatedBinding.recyclerView).setAdapter(itemAdapter);

        handler = new Handler(Looper.getMainLooper());
        refreshPending = false;

        /*
        *      Enable swipe refresh only when needed
        *
        *      We enable it if we have connected registers
        */

        registers = new HashSet();
        // Example: item A with registers [x, y] and item B with [y] give {x, y}. The size is 2, so
        // swipe refresh turns on unless the screen disables it.
        for (ScreenItem screenItem: screenItems)
        {
            if ((screenItem.getRegs() != null) && (screenItem.getRegs().size() != 0)){
                // Get all the registers
                registers.addAll(screenItem.getRegs());
            }
        }

        if (registers.size() >0 && !screen.getDisableSwipeRefresh()){
            ((SwipeRefreshLayout) inflatedBinding.swipeRefresh).setEnabled(true);
            ((SwipeRefreshLayout) inflatedBinding.swipeRefresh).setOnRefreshListener(new RefreshListener(this));
        }else {
            ((SwipeRefreshLayout) inflatedBinding.swipeRefresh).setEnabled(false);
        }


    }

    @Override
    public boolean openScreen(int screenIndex) {

        boolean result = super.openScreen(screenIndex);

        if(result){
            Map<String, Integer> args = new HashMap<>();
            args.put("selectedScreen", screenIndex);

            NavController controller = NavHostFragment.findNavController(this);
            Bundle bundle = new Bundle();
            if (args.containsKey("selectedScreen")) {
                bundle.putInt("selectedScreen", (Integer) args.get("selectedScreen"));
            }
            // Opens another sub screen through an action that leads to this same fragment type,
            // carrying the new index.
            controller.navigate(R.id.action_subScreenFragment_to_subScreenFragment, bundle, null);
        }

        return result;
    }
    /*
    *      Orientation change methods
    */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebinds every row after a configuration change; the layout manager stays.
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateStatusIcons() {
        super.updateStatusIcons();

        if (refreshPending){
            refreshPending = false;
            itemAdapter.notifyDataSetChanged();
        }
    }



    public final class ItemAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return screenItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type. RecyclerView reuses a holder only within one
            // type, so a holder never moves to a different row, and onCreateViewHolder can ignore
            // the type.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent,
                int viewType
        )
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ScreenItemHolder(inflater.inflate(R.layout.screen_item, parent, false));
        }

        @Override
        public void onBindViewHolder(
                RecyclerView.ViewHolder holder,
                int position
        )
        {

            // Only ScreenItemHolder rows are bound; items without content are left as they were.
            if (holder instanceof ScreenItemHolder) {
                ScreenItemHolder itemHolder = (ScreenItemHolder) holder;
                CommunicationService service = serviceListener.getCommunicationService();
                ScreenItem item = screenItems.get(position);
                itemHolder.communication = service;
                itemHolder.screenItem = item;
                if (item.getScreenItemContent() != null) {
                    // Sum up the widths and weights of all contents of the item
                    itemHolder.totalWeight = 0;
                    itemHolder.horizontalPadding = 0;
                    for (ScreenItemContent content : itemHolder.screenItem.getScreenItemContent()) {
                        if (content == null) {
                            continue;
                        }
                        // Null contents are skipped. Example: widths 10 and 20 with weights 1 and
                        // 2 give horizontalPadding 30 and totalWeight 3.
                        itemHolder.horizontalPadding += content.getLayout().getWidth();
                        itemHolder.totalWeight += content.getLayout().getWeight();
                    }
                    RecyclerView contentList = (RecyclerView) itemHolder.binding.element;
                    // What an earlier bind of this row registered stops listening: its contents and its
                    // visibility listener. The new adapter and the rule below register anew.
                    ((Set<?>) service.valueStore.element).removeIf(listener -> listener instanceof ScreenRegisterListener
                            ? ((ScreenRegisterListener) listener).holder == itemHolder
                            : listener instanceof RecyclerView.ViewHolder
                            && ((RecyclerView.ViewHolder) listener).itemView.getParent() == contentList);
                    // Every bind builds a new layout manager from the service's application
                    // context.
                    contentList.setLayoutManager(new FixedLinearLayoutManager(itemHolder.communication.getApplicationContext()));
                    ((RecyclerView) itemHolder.binding.element).setAdapter(itemHolder.new ContentAdapter());
                    // Items with visibility rules get an initial update with null, then a listener
                    // in the value store for later changes. Each bind replaces the holder's listener.
                    if (itemHolder.screenItem.getScreenItemVisibility() != null) {
                        itemHolder.applyVisibility(null);
                        ScreenRegisterListener registerListener = new ScreenRegisterListener(itemHolder);
                        ((Set) itemHolder.communication.valueStore.element).add(registerListener);
                    }
                }
            }
        }
    }

    /**
     * Returns without posting when intervals is null, register is null, the register has no entry,
     * or its delay is null. Otherwise it posts a single read after the delay.
     */
    public final void scheduleInterval(String register){

        if (intervals == null){
            return;
        }
        if (register == null){
            return;
        }
        if (!intervals.containsKey(register)){
            return;
        }

        Integer interval = intervals.get(register);
        if (interval == null){
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (this)
                {
                    // The read is tagged "SubScreenInterval", so its answer reaches
                    // onRegisterValue and schedules the next read of the same register.
                    serviceListener.getCommunicationService().readRegister("SubScreenInterval", register);
                }
            }
        }, interval);
    }

}
