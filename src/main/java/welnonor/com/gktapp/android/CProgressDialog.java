/*
 * Builds a title-less dialog from either the fixed progress layout or a caller's view.
 * setTitleText and setMessage find their views by id and change them only when a TextView is
 * found. On a dialog from createAskNoDialog they therefore do nothing unless that view has
 * matching ids.
 */
package welnonor.com.gktapp.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import welnonor.com.gktapp.R;

/**
 * The app's wait dialog: a title, a message and a cancel button (layout lib_progress_dialog).
 * createAskNoDialog instead shows a caller's own view in the same frameless dialog.
 */
public class CProgressDialog extends Dialog {

    public CProgressDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_progress_dialog);
    }

    private CProgressDialog(Context context, View view) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    public static CProgressDialog createAskNoDialog(Context context, View view) {
        return new CProgressDialog(context, view);
    }

    public void setTitleText(String title) {
        View tv = findViewById(R.id.lib_progress_title);
        if (tv instanceof TextView)
            ((TextView) tv).setText(title);
    }

    public void setMessage(String msg) {
        View tv = findViewById(R.id.lib_progress_content);
        if (tv instanceof TextView)
            ((TextView) tv).setText(msg);
    }
}
