package welnonor.com.gktapp.w020001_diaoduguanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.ShadowSaxXml;
import start.StartApp;
import updatehost.UpdateHostStandIn;
import welnonor.com.gktapp.R;

/** The screens as laid out in the 320×470 window: what a finger taps has a tappable size inside it, lists get the height left. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class ScreenLayoutTest {
    /** The words of the buttons shown on the screen; each button, field or view with a click handler shown outside lists and scrolled areas is checked to be tappable. */
    private static String buttons(View v) {
        if (!v.isShown())
            return "";
        if (v instanceof Button || v instanceof EditText || v instanceof ImageButton || v instanceof Spinner || v.hasOnClickListeners()) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            View root = v.getRootView();
            assertTrue(v + " at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight(), v.getWidth() >= 30 && v.getHeight() >= 30
                    && at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        }
        String words = v instanceof Button ? ((Button) v).getText() + " " : "";
        for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && !(v instanceof ScrollView) && i < ((ViewGroup) v).getChildCount(); i++)
            words += buttons(((ViewGroup) v).getChildAt(i));
        return words;
    }

    private static String buttons(Activity act) {
        shadowOf(Looper.getMainLooper()).idle();
        return buttons(act.findViewById(android.R.id.content)).trim();
    }

    /** The list, once it shows rows in its height. */
    private static ListView rows(Activity act, int id) throws Exception {
        ListView lv = (ListView) act.findViewById(id);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && lv.getChildCount() > 0 && lv.getHeight() > 100);
        return lv;
    }

    /** The task detail's fields stand one under another, each the width of the screen. */
    private static void oneFieldPerRow(Activity task) {
        ViewGroup fields = (ViewGroup) task.findViewById(R.id.c021_llshujucaiji);
        for (int i = 1; i < fields.getChildCount(); i++) {
            assertEquals(fields.getWidth(), fields.getChildAt(i).getWidth());
            assertTrue(fields.getChildAt(i).getTop() >= fields.getChildAt(i - 1).getBottom());
        }
    }

    @Test
    public void screensHaveTappableButtonsAndFieldsAndListsTheHeightLeft() throws Exception {
        UpdateHostStandIn photos = new UpdateHostStandIn(54080, new File("stubs/server/updatehost"));
        photos.start();
        try (Closeable c = StartApp.startStandIns()) {
            StartApp.playPhone(StartApp.SEEDED_IMSI);
            Activity main = StartApp.openMain(StartApp.launch());
            main.findViewById(R.id.main_btn_message).performClick();
            Activity messages = StartApp.startActivity(shadowOf(main).getNextStartedActivity());
            rows(messages, R.id.c021_lvtasklist); // shown before the next dispatch screen refills their one local table
            assertEquals("全部已读 清除已读", buttons(messages));
            Activity tasks = StartApp.openTile(main, "w020002");
            ListView lv = rows(tasks, R.id.c021_lvtasklist);
            assertEquals("", buttons(tasks)); // the 已读 filter only
            assertEquals(View.VISIBLE, tasks.findViewById(R.id.c021_imgbtnyidu).getVisibility());
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            Activity task = StartApp.startActivity(shadowOf(tasks).getNextStartedActivityForResult().intent);
            waitUntil(() -> task.findViewById(R.id.c021_llrenwu1).isShown());
            assertEquals("开始任务 拒绝 反馈", buttons(task));
            oneFieldPerRow(task);

            String[][] tiles = { { "w020101", "新建组" }, { "w020003", "预警条件" }, { "w020102", "添加 编辑" } };
            Activity list = null;
            for (String[] tile : tiles) {
                list = StartApp.openTile(main, tile[0]);
                rows(list, R.id.c021_lvtasklist);
                assertEquals(tile[0], tile[1], buttons(list));
            }

            lv = rows(list, R.id.c021_lvtasklist); // the contacts: 李四's conversation
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            Activity talk = StartApp.startActivity(shadowOf(list).getNextStartedActivityForResult().intent);
            rows(talk, R.id.c021_lvtasklist);
            assertEquals("录音 图片", buttons(talk));
            assertTrue(talk.findViewById(R.id.comm_title_tv).getBottom() <= talk.findViewById(R.id.c021_lvtasklist).getTop());
            list.findViewById(R.id.c021_btn_add).performClick();
            Activity users = StartApp.startActivity(shadowOf(list).getNextStartedActivityForResult().intent);
            rows(users, R.id.c021_lvtasklist);
            assertEquals("添加", buttons(users)); // and the search button
            Activity send = StartApp.openTile(main, "w020106");
            send.findViewById(R.id.rwdd_contactor).performClick();
            Activity picker = StartApp.startActivity(shadowOf(send).getNextStartedActivityForResult().intent);
            rows(picker, R.id.contactor_lv);
            assertEquals("联系人 临时组 确定 新建", buttons(picker));

            Activity warnings = StartApp.openTile(main, "w020003");
            lv = rows(warnings, R.id.c021_lvtasklist);
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            Activity warning = StartApp.startActivity(shadowOf(warnings).getNextStartedActivity());
            ImageView photo = (ImageView) warning.findViewById(R.id.c021_imgcheliangzhaopian);
            waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
            assertEquals("违章信息 车辆位置", buttons(warning));
            oneFieldPerRow(warning);

            Activity report = StartApp.openTile(main, "w020201");
            waitUntil(() -> report.findViewById(R.id.btn_group) != null && ((ViewGroup) report.findViewById(R.id.btn_group)).getChildCount() == 3);
            ViewGroup bar = (ViewGroup) report.findViewById(R.id.btn_group);
            assertEquals("", buttons(report)); // its buttons are words with a click handler, side by side:
            for (int i = 0; i < 3; i++) {
                assertEquals(new String[] { "暂存", "暂存列表", "提交" }[i], ((TextView) bar.getChildAt(i)).getText().toString());
                assertTrue(bar.getChildAt(i).getTop() == bar.getChildAt(0).getTop() && (i == 0 || bar.getChildAt(i - 1).getRight() <= bar.getChildAt(i).getLeft()));
            }

            Activity plans = StartApp.openTile(main, "w006207");
            assertEquals("查询", buttons(plans)); // with the back control, the range and its dates
            plans.findViewById(R.id.c001_bchaxun).performClick();
            rows(plans, R.id.lv_list_plan);
            assertEquals("", buttons(plans));
        } finally {
            photos.stop();
        }
    }
}
