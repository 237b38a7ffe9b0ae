/*
 * Builds a full-screen graph view for one screen item whose content arrives as JSON in the
 * fragment arguments. onCreateView inflates and binds the graph layout, then binds a
 * GraphItemHolder with the communication service and the decoded content. Only when that bind
 * succeeds does it swap the fullscreen icon, attach vertical pan and zoom to the plot and add the
 * holder to the service's value-store set. onDestroyView removes that same holder again, so the
 * two calls must stay paired.
 */
package ch.brimetra.connect.fragments.connectedFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layout.bind.ItemGraphBinding;
import app.screens2.ClickDispatcher;
import app.screens2.GraphItemHolder;
import app.ui.GraphFullScreenFragmentArgs;
import app.ui.ScreenFragment;

import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

import com.androidplot.xy.PanZoom;
import com.androidplot.xy.XYPlot;
import com.google.gson.Gson;

import java.util.Set;

public class GraphFullScreenFragment extends ScreenFragment
{
    /**
     * A new holder is created on each onCreateView. onDestroyView removes this exact instance from
     * the value store, so the field must not be replaced between the two calls.
     */
    public GraphItemHolder graphContainer;

    //region methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.screen_item_graph, container, false);
         ItemGraphBinding binding = ItemGraphBinding.bind(resultView);

        // MATCH_PARENT in both directions makes the graph fill the whole screen.
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        binding.root.setLayoutParams(param);
        binding.root.setBackgroundColor(requireContext().getResources().getColor(R.color.background));

        graphContainer = new GraphItemHolder(binding.root);
        CommunicationService cS = serviceListener.getCommunicationService();

        // the screen item is handed over as JSON in the fragment arguments
        GraphFullScreenFragmentArgs item = GraphFullScreenFragmentArgs.fromBundle(getArguments());
        ScreenItemContent content = new Gson().fromJson(item.getContent(), ScreenItemContent.class);

        // When bind returns false, the button, pan/zoom and value-store steps are skipped, but the
        // view is still returned.
        boolean success = graphContainer.bind(cS, content);
        if(success)
        {
            // region fullscreen
            ((ImageButton) binding.fullscreenButton).setImageDrawable(requireActivity().getDrawable(R.drawable.ic_compress_solid));
            binding.fullscreenButton.setOnClickListener(new ClickDispatcher(5,this));
            // endregion

            // region zoom/pan
            PanZoom.attach((XYPlot) binding.plot, PanZoom.Pan.VERTICAL, PanZoom.Zoom.STRETCH_VERTICAL);
            // endregion

            // register at valueStore, until the view is destroyed
            ((Set) serviceListener.getCommunicationService().valueStore.element).add(graphContainer);
        }

        return binding.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CommunicationService cS = serviceListener.getCommunicationService();
        // The null check lets the view be torn down even when no communication service is
        // available.
        if (cS != null) {
            ((Set) cS.valueStore.element).remove(graphContainer);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
