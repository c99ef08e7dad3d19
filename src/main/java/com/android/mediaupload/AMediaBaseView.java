/*
 * Abstract LinearLayout base that each media tab view extends. Subclasses free their resources in
 * dispose, list menu entries through getActions and follow visibility changes through setActive.
 */
package com.android.mediaupload;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Base of the tab views of the media screens.
 */
public abstract class AMediaBaseView extends LinearLayout {
	/** Placeholder images for txt, doc, ppt and xls files. */
	protected int[] thumbs;

	public AMediaBaseView(Context context) {
		super(context);
	}

	public abstract void dispose();

	public abstract ArrayList<AMenuAction> getActions();

	/** Called on every tab switch and lifecycle change with whether the view is showing. */
	public abstract void setActive(boolean active);
}
