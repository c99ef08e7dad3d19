/*
 * Drives the substitute-patrol modules through the main menu. StartApp.openModule launches the app
 * as a given phone and opens the tile for a calltype. One test files a request and, in separate
 * processes, passes it as the approver and agrees to it as the substitute, checking each stage's
 * column in the request table. The other test runs the two searches over a single day. Each test
 * keeps the local services open in try-with-resources, and StartApp.endProcess between roles makes
 * the next openModule start from scratch.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.dbValue;
import static start.StartApp.find;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Closeable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;

/** Substitute patrol from the menu tiles: request, approval and confirmation through the SOAP stand-in, and the request searches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class ReplaceProwlTest {

    @Test
    public void requestIsApprovedAndConfirmed() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity apply = StartApp.openModule(StartApp.SEEDED_IMSI, "w006064");
            final RecyclerView persons = (RecyclerView) apply.findViewById(R.id.contactor_rcv);
            // Waits for exactly two persons, which makes index 0 below a known entry.
            assertTrue(StartApp.idleUntil(() -> persons.getAdapter() != null && persons.getAdapter().getItemCount() == 2)); // the squad the main screen looked up
            // Robolectric gives the RecyclerView no size, so it is measured and laid out by hand
            // at 480×800. Without this, findViewHolderForAdapterPosition finds no holder.
            persons.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            persons.layout(0, 0, 480, 800);
            // Picks the first listed person as the substitute; the request later stores that
            // person as 1001.
            persons.findViewHolderForAdapterPosition(0).itemView.performClick();
            ((EditText) apply.findViewById(R.id.reason_edit)).setText("家中有事");
            apply.findViewById(R.id.replaceprowl_btn).performClick();
            // Backing out of the confirmation answers no; the dialog must close without sending
            // anything.
            ShadowAlertDialog.getLatestAlertDialog().onBackPressed(); // 确认提交数据吗? answered no
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            apply.findViewById(R.id.replaceprowl_btn).performClick();
            // The confirmation is kept so that the wait below can tell the success notice apart
            // from it.
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            confirmLatestDialog();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask); // the success notice
            ShadowAlertDialog.getLatestAlertDialog().onBackPressed(); // closes only by 确定
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            String request = "from 定点代巡申请 where ShenQingLiYou='家中有事'";
            // One row, not two, shows that the first attempt stored nothing.
            assertEquals("1", dbValue("select count(*) " + request)); // the answer no stored nothing
            assertEquals("1001", dbValue("select DaiXunRenDaiMa " + request));

            // the squad's approver lists the request (10162) and approves it
            StartApp.endProcess();
            // Opens the approver's list; answer takes its first request and presses 提交 with no
            // opinion.
            answer(StartApp.openModule(StartApp.SEEDED_IMSI, "w006060"), "提交", null);
            waitUntil(() -> "通过".equals(dbValue("select ShenPiJieGuo " + request)));

            // the substitute, 王五, sees it (10163) and agrees
            StartApp.endProcess();
            // A different phone logs in as the substitute, who agrees with the opinion 可以.
            answer(StartApp.openModule("460001234567811", "w006061"), "同意代巡", "可以");
            waitUntil(() -> "同意".equals(dbValue("select QueRenJieGuo " + request)));
            assertEquals("可以", dbValue("select QueRenYiJian " + request));
        }
    }

    @Test
    public void approvedAndOwnRequestsAreFound() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            // 张三 approved the seeded request of 10 December and asked for it
            assertEquals(1, search(StartApp.openModule(StartApp.SEEDED_IMSI, "w006063"), "通过"));
            StartApp.endProcess();
            assertEquals(1, search(StartApp.openModule(StartApp.SEEDED_IMSI, "w006062"), "确认代巡"));
        }
    }

    /** Sets the search's days and result as the pickers do, searches and counts the rows found. */
    private static int search(Activity act, String result) throws Exception {
        ((TextView) act.findViewById(R.id.startTime_tv)).setText("2026-12-10 00:00:00");
        ((TextView) act.findViewById(R.id.endTime_tv)).setText("2026-12-10 23:59:59");
        // The result spinner is set by matching item text. If no item matches, it keeps its
        // default selection.
        Spinner results = (Spinner) act.findViewById(R.id.reason_sp);
        for (int i = 0; i < results.getCount(); i++) {
            if (result.equals(results.getItemAtPosition(i))) {
                results.setSelection(i);
            }
        }
        // The search button starts the results list, which is built from the recorded intent.
        act.findViewById(R.id.replaceprowl_btn).performClick();
        ListView lv = (ListView) StartApp.startActivity(shadowOf(act).getNextStartedActivity()).findViewById(R.id.query_lv);
        waitUntil(() -> lv.getAdapter() != null);
        // Only data rows are counted, with header and footer views subtracted.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static void confirmLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens the first row of a request list, and presses the form's button, with an opinion if given. */
    private static void answer(Activity list, String buttonText, String opinion) throws Exception {
        final ListView lv = (ListView) list.findViewById(R.id.query_lv);
        // Waits until at least one data row exists beyond the headers and footers, so that pos is
        // a request.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        int pos = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
        // Idles so that the item click shows its form inside base_content.
        shadowOf(Looper.getMainLooper()).idle();
        View form = list.findViewById(R.id.base_content);
        if (opinion != null) {
            // The opinion goes into the form's text field, which is found by class alone.
            find(form, EditText.class, null).setText(opinion);
        }
        find(form, Button.class, buttonText).performClick();
        // Each answer must be confirmed in its dialog before it is sent.
        confirmLatestDialog();
    }
}
