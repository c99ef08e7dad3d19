/*
 * Drives DateTimePickDialogUtil's dialog by clicking its positive button and checks where the
 * confirmed time goes. With no listener, the time is written into the TextView passed to
 * dateTimePicKDialog, in the same format as the initial text. Once setOnChangeListener is called
 * with true, the listener receives the time and the field keeps its earlier text.
 */
package welnonor.com.gktapp.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickDialogUtilTest {

    @Test
    public void confirmGivesTheTimeInTheFormFormat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView field = new TextView(activity);
        new DateTimePickDialogUtil(activity, "2026年03月05日 18:07").dateTimePicKDialog(field)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026年03月05日 18:07", field.getText().toString());

        // With a listener that decides, the field is left to it.
        final String[] picked = new String[1];
        DateTimePickDialogUtil util = new DateTimePickDialogUtil(activity, "2026年12月31日 09:30");
        AlertDialog dialog = util.dateTimePicKDialog(field);
        // Registered after the dialog was built, so it is the listener present at click time that
        // counts.
        util.setOnChangeListener(new DateTimePickDialogUtil.OnChangeListener() {
            @Override
            public void onTimeClick(String time) {
                picked[0] = time;
            }
        }, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026年12月31日 09:30", picked[0]);
        // The field still shows the text from the first dialog, which proves the second confirm
        // did not write to it.
        assertEquals("2026年03月05日 18:07", field.getText().toString());
    }
}
