/*
 * Holds one screen row whose content is a nested RecyclerView, and supplies that list's adapter
 * and the row's visibility logic. ContentAdapter reads the row's ScreenItem: each content entry
 * gets its own view type, and onCreateViewHolder picks a holder class by content type and binds it
 * to the CommunicationService. onBindViewHolder sizes each entry from a fixed width or from a
 * weighted share of the list width. applyVisibility checks the item's visibility rule against
 * current register values and shows, hides, dims or restores the content list. The public fields
 * are read by both parts, so they have to be set before the adapter or applyVisibility runs.
 */
package app.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.combos.Combo;
import ch.brimetra.connect.gsonentities.screens.ScreenItem;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;
import ch.brimetra.connect.gsonentities.screens.ScreenItemVisibility;
import ch.brimetra.connect.gsonentities.screens.ScreenItemVisibilityCondition;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.device.DataValue;
import app.device.ItemElementBinding;
import app.util.DeviceModeResolver;
import app.screens2.ButtonItemHolder;
import app.screens2.DropdownItemHolder;
import app.screens2.GraphItemHolder;
import app.screens2.HintItemHolder;
import app.screens2.ImageItemHolder;
import app.screens2.ImageTextboxHolder;
import app.screens2.PickerItemHolder;
import app.screens2.PlainViewHolder;
import app.screens2.ProtectViewHolder;
import app.screens2.RadioViewHolder;
import app.screens2.RegisterViewHolder;
import app.screens2.SeekBarViewHolder;
import app.screens2.SwitchHolder;
import app.screens2.TextHolder;
import app.screens2.TextboxItemHolder;
import app.util.ViewUtils;

public final class ScreenItemHolder extends RecyclerView.ViewHolder {
    public final class ContentAdapter extends RecyclerView.Adapter {
        @Override
        public final int getItemCount() {
            return screenItem.getScreenItemContent().size();
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ScreenItemContent item = screenItem.getScreenItemContent().get(position);

            // A null entry is still counted by getItemCount but gets no layout params here, so its
            // view keeps whatever params it already has.
            if (item == null) {
                return;
            }

            int width = item.getLayout().getWidth();

            if (width == 0) {
                // Without a fixed width the available space is shared out by weight
                final float weight = item.getLayout().getWeight();
                // weight is a float, so the division is not truncated: weight 1 of totalWeight 3,
                // in a list measured 1000 px wide with 100 px padding, gives (int)(1/3f × 900) =
                // 300.
                width = (int) (weight / totalWeight * (((RecyclerView) binding.element).getMeasuredWidth() - horizontalPadding));
            }

            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(width, item.getLayout().getHeight()));
        }

        // Every position gets its own view type, so the type is the content index
        @Override
        public final int getItemViewType(final int position) {
            return position;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup recyclerView, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
            // viewType equals the position, so it indexes the content list directly, and no two
            // positions ever share a holder.
            final ScreenItemContent item = screenItem.getScreenItemContent().get(viewType);
            final app.screens2.ScreenItemHolder holder;

            // STATUS and VERSION share ImageTextboxHolder with flag 0 or 1 and different layouts; any
            // unlisted type, and a null entry, falls back to BaseItemHolder.
            switch (item == null ? 0 : item.getType()) {
                case ScreenItemContent.TEXTBOX: {
                    holder = new TextboxItemHolder(inflater.inflate(R.layout.screen_item_textbox, recyclerView, false));
                    break;
                }
                case ScreenItemContent.STATUS: {
                    holder = new ImageTextboxHolder(inflater.inflate(R.layout.screen_item_image, recyclerView, false), 0);
                    break;
                }
                case ScreenItemContent.BUTTON: {
                    holder = new ButtonItemHolder(inflater.inflate(R.layout.screen_item_button, recyclerView, false));
                    break;
                }
                case ScreenItemContent.TEXT: {
                    holder = new TextHolder(inflater.inflate(R.layout.screen_item_text, recyclerView, false));
                    break;
                }
                case ScreenItemContent.IMAGE: {
                    holder = new ImageItemHolder(inflater.inflate(R.layout.screen_item_image, recyclerView, false));
                    break;
                }
                case ScreenItemContent.SEPARATOR: {
                    holder = new PlainViewHolder(inflater.inflate(R.layout.screen_item_separator, recyclerView, false));
                    break;
                }
                case ScreenItemContent.DROPDOWN: {
                    holder = new DropdownItemHolder(inflater.inflate(R.layout.screen_item_dropdown, recyclerView, false));
                    break;
                }
                case ScreenItemContent.SWITCH: {
                    holder = new SwitchHolder(inflater.inflate(R.layout.screen_item_switch, recyclerView, false));
                    break;
                }
                case ScreenItemContent.PICKER: {
                    holder = new PickerItemHolder(inflater.inflate(R.layout.screen_item_picker, recyclerView, false));
                    break;
                }
                case ScreenItemContent.VERSION: {
                    holder = new ImageTextboxHolder(inflater.inflate(R.layout.screen_item_textbox, recyclerView, false), 1);
                    break;
                }
                case ScreenItemContent.PROTECT: {
                    holder = new ProtectViewHolder(inflater.inflate(R.layout.screen_item_protect, recyclerView, false));
                    break;
                }
                case ScreenItemContent.REGISTER_TOOL: {
                    holder = new RegisterViewHolder(inflater.inflate(R.layout.screen_item_register_tool, recyclerView, false));
                    break;
                }
                case ScreenItemContent.SLIDER: {
                    holder = new SeekBarViewHolder(inflater.inflate(R.layout.screen_item_seekbar, recyclerView, false));
                    break;
                }
                case ScreenItemContent.HINT: {
                    holder = new HintItemHolder(inflater.inflate(R.layout.screen_item_hint, recyclerView, false));
                    break;
                }
                case ScreenItemContent.GRAPH: {
                    holder = new GraphItemHolder(inflater.inflate(R.layout.screen_item_graph, recyclerView, false));
                    break;
                }
                case ScreenItemContent.RADIO: {
                    holder = new RadioViewHolder(inflater.inflate(R.layout.screen_item_radio, recyclerView, false));
                    break;
                }
                default: {
                    holder = new app.screens2.ScreenItemHolder(inflater.inflate(R.layout.screen_item_base, recyclerView, false));
                    break;
                }
            }

            // If bind returns false, a NoDataHolder on the textbox layout takes the holder's place
            // and is not registered. Only holders that bind successfully are added, through a raw
            // Set cast, to the set in the service's valueStore.
            if (!holder.bind(communication, item)) {
                return new NoDataHolder(inflater.inflate(R.layout.screen_item_textbox, recyclerView, false));
            }

            ((Set) communication.valueStore.element).add(holder);
            return holder;
        }
    }

    public ScreenItemHolder(final View itemView) {
        super(itemView);

        // The content list is the only child required; if it is missing, this throws the same
        // NullPointerException message the binding classes use, and itemView itself must be a
        // ConstraintLayout.
        final RecyclerView contentList = ViewBindings.findChildViewById(itemView, R.id.item_element_content);

        if (contentList == null) {
            final String missingId = itemView.getResources().getResourceName(R.id.item_element_content);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        binding = new ItemElementBinding((ConstraintLayout) itemView, contentList);
    }

    public CommunicationService communication;
    public ScreenItem screenItem;
    public final ItemElementBinding binding;
    /**
     * Pixels subtracted from the measured list width before it is split by weight.
     */
    public int horizontalPadding;
    /**
     * Divisor for each entry's weight in onBindViewHolder.
     */
    public int totalWeight;

    /**
     * Re-evaluates the visibility rule. registerName is the register that changed; null forces
     * evaluation whatever registers the rule names.
     */
    public final void applyVisibility(final String registerName) {
        // With no visibility rule the row is left exactly as it is.
        final ScreenItemVisibility visibility = screenItem.getScreenItemVisibility();

        if (visibility == null) {
            return;
        }

        // Example: a change to register X is evaluated only if X is listed in the rule's regs or
        // the item's own regs; any other register returns here.
        if (registerName != null && !visibility.getRegs().contains(registerName) && !screenItem.getRegs().contains(registerName)) {
            return;
        }

        final String type = visibility.getType();
        final List<List<ScreenItemVisibilityCondition>> conditions = visibility.getConditions();
        boolean matched = false;

        // With no condition groups nothing is evaluated; hide hides the row outright, disable
        // dims it, and the method returns.
        if (conditions == null) {
            if ("hide".equalsIgnoreCase(type)) {
                ((RecyclerView) binding.element).setVisibility(View.GONE);
            }

            if ("disable".equalsIgnoreCase(type)) {
                ((RecyclerView) binding.element).setAlpha(0.5f);
            }

            // In this branch show, enable and any other type change nothing.
            return;
        }

        // The rule applies as soon as every condition of one group holds
        for (final List<ScreenItemVisibilityCondition> group : conditions) {
            // A null group is skipped and so can never match.
            if (group == null) {
                continue;
            }

            // count records how many conditions of this group hold; the group matches only when
            // count reaches the group size, so an empty group matches at once.
            int count = 0;

            for (final ScreenItemVisibilityCondition condition : group) {
                if (condition == null) {
                    // A null condition ends the group early with count below its size, so the
                    // group fails.
                    break;
                }

                final DataValue value = communication.getValue(condition.getRegister());

                if (value == null) {
                    // Likewise, a register with no current value makes the group fail.
                    break;
                }

                final DataValue masked;

                if (condition.getBitMask() != null) {
                    // The value goes through shiftBitsUp twice, first by the value of the posReg
                    // register and then by posDigit as a U32. The result is then ANDed with the
                    // mask, built in the shifted value's own type.
                    final DataValue shifted = value.shiftBitsUp(communication.getValue(condition.getBitMask().getPosReg()))
                            .shiftBitsUp(new DataValue("U32", String.valueOf(condition.getBitMask().getPosDigit())));

                    masked = shifted.bitwiseAnd(new DataValue(shifted.type, String.valueOf(condition.getBitMask().getMask())));
                } else {
                    masked = value;
                }

                boolean matches = false;

                // Only the first present criterion counts, in the order values, combo, mode; with
                // none present, matches stays false.
                if (condition.getValues() != null) {
                    for (final String expected : condition.getValues()) {
                        if (masked.toString().equals(expected)) {
                            matches = true;
                            break;
                        }
                    }
                } else if (condition.getCombo() != null) {
                    final Combo combo = communication.registerMap.getCombo(condition.getCombo());

                    if (combo != null) {
                        if (combo.getOther() != null) {
                            // A combo with an "other" entry accepts any value
                            matches = true;
                        } else if (combo.getItems() != null) {
                            for (int index = 0; index < combo.getItems().size(); index++) {
                                // Combo items compare by bytes: each item's value string is parsed
                                // with ViewUtils.parseBytes and must equal masked.getBytes().
                                if (Arrays.equals(ViewUtils.parseBytes(combo.getItems().get(index).getValue()), masked.getBytes())) {
                                    matches = true;
                                    break;
                                }
                            }
                        }
                    }
                } else if (condition.getMode() != null && condition.getMode().contains(DeviceModeResolver.getMode(communication.getApplicationContext()))) {
                    // mode matches when the condition's mode list contains the mode
                    // DeviceModeResolver reports for the application context.
                    matches = true;
                }

                // An inverted condition holds when it does not match
                if (matches != condition.getInverted()) {
                    // Example: an inverted condition whose value is in none of its expected
                    // strings has matches false, and false != true, so it counts.
                    count = count + 1;
                }
            }

            // The first fully matching group decides, and later groups are not evaluated.
            if (count == group.size()) {
                matched = true;
                break;
            }
        }

        // Only hide and show drive visibility, compared ignoring case; any other type, null
        // included, leaves the row visible. Example: show with no group matched gives
        // visibleSatisfied false, so the row is hidden.
        final boolean visibleRule = "hide".equalsIgnoreCase(type) || "show".equalsIgnoreCase(type);
        final boolean visibleSatisfied = matched ? !"hide".equalsIgnoreCase(type) : !"show".equalsIgnoreCase(type);
        final boolean visible = !visibleRule || visibleSatisfied;

        if (visible) {
            ((RecyclerView) binding.element).setVisibility(View.VISIBLE);
        } else {
            ((RecyclerView) binding.element).setVisibility(View.GONE);
        }

        // enable and disable work the same way for alpha: disable with a match, or enable without
        // one, dims to 0.5. Both properties are written on every call, so a hide or show rule also
        // resets alpha to 1.0.
        final boolean enableRule = "disable".equalsIgnoreCase(type) || "enable".equalsIgnoreCase(type);
        final boolean enableSatisfied = matched ? !"disable".equalsIgnoreCase(type) : !"enable".equalsIgnoreCase(type);
        final boolean enable = !enableRule || enableSatisfied;

        ((RecyclerView) binding.element).setAlpha(enable ? 1.0f : 0.5f);
    }
}
