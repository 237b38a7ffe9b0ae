package app.layout.bind;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ch.brimetra.connect.R;
import ch.brimetra.connect.views.CustomButton;
import ch.brimetra.connect.views.FaButton;

import com.google.android.material.datepicker.b_2;
import com.google.android.material.datepicker.g_2;

import app.resources.ColorAttrs;
import app.resources.ThemeAttrs;
import app.styleable.StyleableIds;

/**
 * Has two unrelated constructors filling the same Object fields: one from the calendar theme
 * style, one from given views.
 */
public final class CalendarStyleSet {
    public CalendarStyleSet(final Context context) {
        final TypedArray styles = context.obtainStyledAttributes(
                ThemeAttrs.resolveStyle(context, R.attr.materialCalendarStyle, g_2.class.getCanonicalName()),
                StyleableIds.MATERIAL_CALENDAR
        );

        // An attribute absent from the style yields resource ID 0 here.
        application = b_2.a(context, styles.getResourceId(3, 0));
        background = b_2.a(context, styles.getResourceId(1, 0));
        day = b_2.a(context, styles.getResourceId(2, 0));
        userInterface = b_2.a(context, styles.getResourceId(4, 0));
        final ColorStateList color = ColorAttrs.getColorStateList(context, styles, 6);
        registers = b_2.a(context, styles.getResourceId(8, 0));
        serial = b_2.a(context, styles.getResourceId(7, 0));
        voids = b_2.a(context, styles.getResourceId(9, 0));

        // Only the default color of the state list reaches the paint; other states are dropped.
        divider = new Paint();
        ((Paint) divider).setColor(color.getDefaultColor());

        // Recycled after the last read; the TypedArray must not be touched afterwards.
        styles.recycle();
    }

    public final Object application;
    public final Object background;
    public final Object day;
    public final Object userInterface;
    public final Object registers;
    public final Object serial;
    public final Object voids;
    public final Object divider;

    /**
     * Field names do not follow the views here: divider takes the text view h, background the
     * FaButton g.
     */
    public CalendarStyleSet(
            final ConstraintLayout a,
            final CustomButton b,
            final RelativeLayout c,
            final RelativeLayout d,
            final CustomButton e,
            final RelativeLayout f,
            final FaButton g,
            final AppCompatTextView h
    ) {
        this.application = a;
        this.day = b;
        this.registers = c;
        this.serial = d;
        this.userInterface = e;
        this.voids = f;
        this.background = g;
        this.divider = h;
    }
}
