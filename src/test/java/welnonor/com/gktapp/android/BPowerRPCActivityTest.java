/*
 * Checks that a remote call run through a BPowerRemoteExecutor tied to a BPowerRPCActivity shows a
 * CProgressDialog titled 请稍后 while the call is open, and hides that same dialog once the executor
 * reports the call done.
 */
package welnonor.com.gktapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import bpower.mobile.kernel.BPowerRemoteExecutor;
import welnonor.com.gktapp.R;

@RunWith(RobolectricTestRunner.class)
public class BPowerRPCActivityTest {

    @Test
    public void remoteCallShowsTheWaitDialogUntilDone() {
        BPowerRPCActivity act = Robolectric.buildActivity(BPowerRPCActivity.class).create().start().resume().get();
        // The anonymous body is empty and only makes a concrete executor; the activity is passed
        // as the second argument, and the dialog appears on that activity.
        BPowerRemoteExecutor exec = new BPowerRemoteExecutor(null, act) {
        };

        exec.onREBegin(1);
        // The main looper is drained before each check so that any show or dismiss posted by
        // onREBegin or onREDone has run when the dialog is inspected.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CProgressDialog);
        assertTrue(dialog.isShowing());
        assertEquals("请稍后", ((TextView) dialog.findViewById(R.id.lib_progress_title)).getText().toString());

        exec.onREDone(1, null);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
