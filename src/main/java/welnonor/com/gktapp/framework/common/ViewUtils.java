/*
 * Static view helpers for toasts, detaching a view from its parent, a dismissible popup and
 * one-pixel separators in a LinearLayout; each method stands alone and keeps no state.
 */
package welnonor.com.gktapp.framework.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

public class ViewUtils {

    public static void showToast(Context context, String text) {
        // Toast.makeText needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the view out of its parent so it can be added elsewhere.
     */
    public static void removeParent(View view) {
        // A null view or one without a ViewGroup parent is left alone; detaching first lets a
        // later addView succeed, since a view that still has a parent is rejected.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * A focusable popup showing content, closed by a touch outside it.
     */
    public static PopupWindow getPopupWindow(LinearLayout content, int width, int height) {
        PopupWindow pw = new PopupWindow(content, width, height, true);
        // The background drawable lets touches outside reach the popup and dismiss it; the last
        // constructor argument makes it focusable, so back closes it too.
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setOutsideTouchable(true);
        return pw;
    }

    /**
     * Draws a one-pixel line of the colour between the layout's children.
     */
    public static void setDividerLine(Activity activity, LinearLayout layout, int color) {
        GradientDrawable line = new GradientDrawable();
        line.setColor(color);
        // The 1x1 size is the line's thickness: 1 px tall between rows of a vertical layout, 1 px
        // wide in a horizontal one.
        line.setSize(1, 1);
        layout.setDividerDrawable(line);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }
}
