package com.android.mediaupload;

/**
 * A menu action that a media view may offer through getActions(). The views offer none so far.
 */
public class AMenuAction {
}
