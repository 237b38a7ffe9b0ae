/*
 * Pairs an item's root layout with its single content view, either an image or a custom text box,
 * each found by a fixed id. The static bind methods throw a NullPointerException that names the
 * missing id, and they cast the root view to ConstraintLayout.
 */
package app.device;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ch.brimetra.connect.R;
import ch.brimetra.connect.views.CustomTextbox;

import java.util.HashMap;
import java.util.HashSet;

public final class ItemElementBinding {

	/**
	 * Holds a ConstraintLayout from the two-argument constructor or an empty HashMap from the
	 * no-argument one; element likewise holds a view or an empty HashSet.
	 */
	public final Object root;
	public final Object element;

	public ItemElementBinding(ConstraintLayout root, View image) {
		this.root = root;
		this.element = image;
	}

	public ItemElementBinding() {
		this.root = new HashMap<>();
		this.element = new HashSet<>();
	}

	public static ItemElementBinding bindImage(View rootView) {

		ImageView image = ViewBindings.findChildViewById(rootView, R.id.item_element_image);
		if(image == null) {
		  String missingId = rootView.getResources().getResourceName(R.id.item_element_image);
		  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
		return new ItemElementBinding((ConstraintLayout) rootView, image);
	}

	public static ItemElementBinding bindTextbox(View rootView) {

		CustomTextbox textbox = ViewBindings.findChildViewById(rootView, R.id.item_element_textbox);
		if(textbox == null) {
			String missingId = rootView.getResources().getResourceName(R.id.item_element_textbox);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
		return new ItemElementBinding((ConstraintLayout) rootView, textbox);
	}
}
