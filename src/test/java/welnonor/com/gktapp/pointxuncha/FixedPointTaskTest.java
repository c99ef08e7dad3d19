/*
 * End-to-end Robolectric tests that start at the main screen. Each test keeps the local services
 * open in try-with-resources, logs the seeded phone in and waits for the alert announcing the open
 * fixed-point tasks; openTask follows it into the list and the first task. The tests then drive
 * the task screen's spinner, camera, commit and abort controls, accept each confirmation dialog,
 * and check the result in the server database through dbValue or in the main menu's badges. The
 * static main field is written by notice and read by openTask and the badge checks, so notice must
 * run first. After each click the tests wait or idle the main looper, because loading and uploads
 * finish later.
 */
package welnonor.com.gktapp.pointxuncha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.dbValue;
import static start.StartApp.find;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.BadgeView;

/** A fixed-point task as the main screen's notice of new tasks opens it: an event created on it, a check-in the menu's badge counts, an aborted patrol. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class FixedPointTaskTest {
    /**
     * The main activity from the latest notice call. It is static so the static helpers can share
     * it, and it is overwritten every time notice runs.
     */
    private static Activity main;

    /** Logs the seeded phone in; the main screen's notice of 张三's open tasks. */
    private static AlertDialog notice(int open) throws Exception {
        // The phone's identity is played before launch, so that the login that follows is for that
        // subscriber.
        StartApp.playPhone(StartApp.SEEDED_IMSI);
        main = StartApp.openMain(StartApp.launch());
        // Runs the looper until the latest alert's message names exactly open tasks; for example,
        // open 2 looks for "(2件)定点巡查任务". The assertion fails if that never happens.
        assertTrue(StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString().contains("(" + open + "件)定点巡查任务")));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Follows the notice of the open tasks and opens the first, 东门路1号 (a managed object) at first. */
    private static Activity openTask(int open) throws Exception {
        // The positive button starts the task list. The looper must idle before the click's
        // startActivity is recorded.
        notice(open).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not launch the recorded intent, so StartApp.startActivity builds the
        // list from it.
        Activity list = StartApp.startActivity(shadowOf(main).getNextStartedActivity());
        ListView tasks = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until at least one row beyond the headers is loaded, so that pos below is a real
        // task.
        waitUntil(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > tasks.getHeaderViewsCount());
        // The first task row comes directly after the header views.
        int pos = tasks.getHeaderViewsCount();
        // Passing the adapter's own view makes performItemClick call the list's item handler as a
        // tap would.
        tasks.performItemClick(tasks.getAdapter().getView(pos, null, tasks), pos, 0);
        Activity task = StartApp.startActivity(shadowOf(list).getNextStartedActivity());
        View taskContent = task.findViewById(android.R.id.content);
        // The server's data on the object arrives later, so the label's appearance shows the
        // screen is filled before the test uses it.
        waitUntil(() -> texts(taskContent).contains("属性")); // the user reads what the server has on the managed object (10160)
        return task;
    }

    @Test
    public void eventFromAPatrolPointIsReportedWithItsPhoto() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity task = openTask(2);
            Spinner found = (Spinner) task.findViewById(R.id.xunchaqingkong_sp);
            found.setSelection(1); // 发现异常
            // Selecting the abnormal state opens the event form later. peek waits without taking
            // the intent, and the next line takes it.
            waitUntil(() -> shadowOf(task).peekNextStartedActivity() != null);
            Activity form = StartApp.startActivity(shadowOf(task).getNextStartedActivity());
            View content = form.findViewById(android.R.id.content);
            // The type picker is found by its class alone.
            Spinner types = find(content, Spinner.class, null); // 业务类型, of the categories (10169)
            // The categories load later, so the lookup is repeated until the option exists.
            waitUntil(() -> types.getAdapter() != null && ((ArrayAdapter<String>) types.getAdapter()).getPosition("城市管理") >= 0);
            types.setSelection(((ArrayAdapter<String>) types.getAdapter()).getPosition("城市管理"));
            // Picking a type fills its subcategories; this label appearing shows that they
            // arrived.
            waitUntil(() -> texts(content).contains("市容环境"));
            find(content, EditText.class, null).setText("油站门口堆放杂物");

            // 拍照 asks for the one photo needed and opens the camera, which writes its picture where it is told
            find(content, Button.class, "拍照").performClick();
            // Accepting the dialog about the photo still needed launches the camera, but only
            // after the looper idles.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent camera = shadowOf(form).getNextStartedActivity();
            // EXTRA_OUTPUT holds the file URI the form expects the camera to write, so the test
            // writes an 80×60 JPEG there itself.
            Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream jpeg = new FileOutputStream(out.getPath())) {
                Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            }
            // RESULT_OK is sent with no data, so the form must read the photo from the file it
            // named, not from the result.
            shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

            find(content, Button.class, "提交").performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A non-null instid means the event row has been stored after the upload.
            waitUntil(() -> dbValue("select instid from 事件 where 描述='油站门口堆放杂物'") != null);
            // The event takes its place from the task's address.
            assertEquals("东门路1号", dbValue("select 地点 from 事件 where 描述='油站门口堆放杂物'"));
            // Exactly one attachment, joined on 事件编号 to the event's instid: the photo written
            // above.
            assertEquals("1", dbValue("select count(*) from 事件 e join 事件附件 x on x.事件编号=e.instid where e.描述='油站门口堆放杂物'"));
        }
    }

    @Test
    public void cameraClosedWithoutAPhotoSaysSoOnTheEventForm() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity task = openTask(2);
            ((Spinner) task.findViewById(R.id.xunchaqingkong_sp)).setSelection(1); // 发现异常
            waitUntil(() -> shadowOf(task).peekNextStartedActivity() != null);
            Activity form = StartApp.startActivity(shadowOf(task).getNextStartedActivity());
            find(form.findViewById(android.R.id.content), Button.class, "拍照").performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The camera intent is answered with RESULT_CANCELED and no file is written, which
            // must produce the toast below.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertEquals("拍照失败，请检查你的相机！", ShadowToast.getTextOfLatestToast());
        }
    }


    @Test
    public void checkInPhotoShowsTheAddressWhereItWasTakenAndTheCheckInStoresThatPosition() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            // hour counts the rounds and is incremented before it is passed to playFix, so the two
            // fixes differ in that argument.
            int hour = 0;
            // Each round gives a longitude, a latitude and the address expected at that position.
            for (String[] at : new String[][] { { "113.96", "22.55", "南门路口" }, { "113.975", "22.585", "东门路2号" } }) {
                // Round one expects 2 open tasks and round two expects 1, because round one
                // completed a task.
                Activity task = openTask(2 - hour); // the first task not yet done
                // The position is fixed before the camera opens, so the photo's address comes from
                // this round's fix.
                StartApp.playFix(Double.parseDouble(at[0]), Double.parseDouble(at[1]), ++hour);
                task.findViewById(R.id.camera_btn).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the one photo needed
                shadowOf(Looper.getMainLooper()).idle();
                StartApp.playCamera(task);
                // The address shown must be the one for this round; for example 113.96, 22.55
                // gives the first round's label.
                waitUntil(() -> at[2].equals(((TextView) task.findViewById(R.id.xuncha_address)).getText().toString()));
                ((EditText) task.findViewById(R.id.miaoshu_edit)).setText("一切正常");
                task.findViewById(R.id.commit_btn).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // The stored check-in coordinates are matched as numbers against the same strings
                // the fix was played with.
                waitUntil(() -> "1".equals(dbValue("select count(*) from 定点巡查任务 where QianDaoJingDu=" + at[0] + " and QianDaoWeiDu=" + at[1])));
                // Ending the process makes the next round start with a new launch and a new
                // notice.
                StartApp.endProcess();
            }
        }
    }

    @Test
    public void noticeBackedOutOfLeavesTheMenuWithBothBadges() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            // Backing out of the notice must start nothing. Both tiles keep their counts: 2 patrol
            // tasks on one and 1 on the other.
            notice(2).onBackPressed();
            waitUntil(() -> find(StartApp.tile(main, "w006050"), BadgeView.class, "2") != null
                    && find(StartApp.tile(main, "w006205"), BadgeView.class, "1") != null);
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void menuBadgesCountWhatAwaitsTheUserAndACheckInLowersThePatrolOne() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity task = openTask(2);
            task.findViewById(R.id.camera_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 请拍摄必需的照片
            shadowOf(Looper.getMainLooper()).idle();
            StartApp.playCamera(task);
            ((EditText) task.findViewById(R.id.miaoshu_edit)).setText("油站周边无异常");
            task.findViewById(R.id.commit_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The completion is read for task 1, the first listed task, the one just checked in.
            waitUntil(() -> "已完成".equals(dbValue("select WanChengZhuangTai from 定点巡查任务 where LiuShuiHao=1")));
            // The main activity is resumed by hand so that it refreshes its badges, as on
            // returning to the menu.
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back on the menu
            // one task left, and the seeded event at 上报 in 张三's street
            waitUntil(() -> find(StartApp.tile(main, "w006050"), BadgeView.class, "1") != null
                    && find(StartApp.tile(main, "w006205"), BadgeView.class, "1") != null);
        }
    }

    @Test
    public void abortedPatrolIsReported() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity task = openTask(2);
            ((EditText) task.findViewById(R.id.miaoshu_edit)).setText("油站大门紧锁");
            // The exception button asks for confirmation first. After confirming, the looper runs
            // so the abort dialog is shown.
            task.findViewById(R.id.commit_exception_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog abort = ShadowDialog.getLatestDialog(); // the abort report: its type and reason
            ((EditText) abort.findViewById(R.id.abort_report_edit)).setText("无法进入");
            ((Spinner) abort.findViewById(R.id.abort_report_type_spinner)).setSelection(3); // 已找到目标: 标注位置 picks a point on the map
            // Tag-on-map starts the map; the test answers that intent with result code 20 and a
            // lat/lng pair given as strings.
            abort.findViewById(R.id.tag_map_btn).performClick();
            Intent map = shadowOf(task).getNextStartedActivity();
            shadowOf(task).receiveResult(map, 20, new Intent().putExtra("lat", "22.55").putExtra("lng", "113.96"));
            shadowOf(Looper.getMainLooper()).idle(); // the buttons take the next tap once the looper ran
            abort.findViewById(R.id.confirm).performClick();
            // The stored report is JSON text. The checks look for the task number, the reason and
            // the picked point, with the longitude under the key lgt.
            waitUntil(() -> dbValue("select 内容 from 巡查记录 where 类型='ZTDingDianXunCha'") != null);
            String report = dbValue("select 内容 from 巡查记录 where 类型='ZTDingDianXunCha'");
            assertTrue(report, report.contains("\"liushuihao\":\"1\"") && report.contains("\"shenqingyuanyin\":\"无法进入\"")
                    && report.contains("\"lat\":\"22.55\"") && report.contains("\"lgt\":\"113.96\""));
        }
    }

    /**
     * Collects v's own text and then, depth first in child order, the text of every descendant. A
     * view that is not a group gives at most its own text.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
