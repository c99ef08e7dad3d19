/*
 * Wraps one drawable to make copies of it, and copies drawing state from one drawable to another,
 * so one marker image can be shown in different states at once.
 */
package com.oblerio.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Copies a marker drawable so that ItemizedOverlay can keep its normal and focused looks apart.
 */
public class DrawableCloner {
	private final Drawable drawable;

	public DrawableCloner(Drawable drawable) {
		this.drawable = drawable;
	}

	/**
	 * A new drawable from the same constant state, mutated so that it keeps its own state and
	 * bounds. Without a constant state the drawable itself is returned.
	 */
	public Drawable cloneDrawable() {
		Drawable.ConstantState state = drawable.getConstantState();
		if (state == null)
			return drawable;
		// mutate stops state changes on the copy from reaching other drawables that share the same
		// constant state.
		Drawable copy = state.newDrawable().mutate();
		copy.setBounds(drawable.getBounds());
		return copy;
	}

	/**
	 * Gives dst the bounds, state and level of src.
	 */
	public static void copyFrom(Drawable dst, Drawable src) {
		dst.setBounds(src.copyBounds());
		dst.setState(src.getState());
		dst.setLevel(src.getLevel());
	}
}
