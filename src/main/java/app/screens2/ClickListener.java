/*
 * Handles the two buttons of a graph item, selected by kind. Kind 0 toggles live updating and
 * swaps the play and pause icons. Any other kind broadcasts the item's content as JSON so it can
 * be opened full screen.
 */
package app.screens2;

import android.content.Intent;
import android.view.View;

import ch.brimetra.connect.R;

import com.google.gson.Gson;

import java.util.Arrays;

public final class ClickListener implements View.OnClickListener
{
    public final GraphItemHolder holder;
    public final int kind;

    public ClickListener(GraphItemHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // The icon shows the action the next press will take: play while the graph is
                // active and about to pause, pause while it is resuming.
                if (holder.active) {
                    holder.binding.controlButton.setImageDrawable(holder.itemView.getContext().getDrawable(R.drawable.ic_play_solid));
                } else {
                    holder.binding.controlButton.setImageDrawable(holder.itemView.getContext().getDrawable(R.drawable.ic_pause_solid));

                    // On resume, every entry of lastUpdateTimes gets the same current time before
                    // scheduleRefresh is called.
                    Arrays.fill(holder.lastUpdateTimes, System.currentTimeMillis());
                    holder.scheduleRefresh();
                }

                // Flipped after the branch, so the test above sees the state from before the
                // press.
                holder.active = !holder.active;
                break;

            default:
                // setPackage limits delivery to receivers in this app's own package.
                Intent intent = new Intent("GraphFullScreenBroadcast").setPackage(holder.itemView.getContext().getPackageName());
                intent.putExtra("content", new Gson().toJson(holder.content));
                holder.itemView.getContext().sendBroadcast(intent);
                break;
        }
    }
}
