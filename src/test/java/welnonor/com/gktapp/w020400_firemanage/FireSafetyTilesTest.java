package welnonor.com.gktapp.w020400_firemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Closeable;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bpower.mobile.lib.RowDataItem;
import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_Show_Activity;

/** The menu's fire-safety tiles as the seeded phone's 张三 (1003) reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class FireSafetyTilesTest {
    private static ListView rows(Activity act, int id) throws Exception {
        final ListView lv = (ListView) act.findViewById(id);
        assertTrue(StartApp.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
        return lv;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** 消防安全任务查询's list of the user's checks of today; its row 0 is the pull header. */
    private static ListView todaysChecks() throws Exception {
        Activity search = StartApp.openModule(StartApp.SEEDED_IMSI, "w020413");
        search.findViewById(R.id.search_btn).performClick(); // the range is today
        return rows(search, R.id.lv_list_plan);
    }

    /** The detail of a row of that list. */
    private static Activity openRow(ListView lv, int row) throws Exception {
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        return StartApp.startActivity(shadowOf((Activity) lv.getContext()).getNextStartedActivity());
    }

    @Test
    public void taskSearchTileFindsTodaysChecksOfTheUser() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity detail = openRow(todaysChecks(), 1);
            assertEquals("RW20261205001消防安全任务", text(detail, R.id.comm_title_tv));
            assertEquals("FS00000000001", text(detail, R.id.bianhao_tv));
            assertTrue(StartApp.idleUntil(() -> "灭火器过期".equals(text(detail, R.id.xunchamiaoshu_tv)))); // the check the row names
        }
    }

    @Test
    public void handlingListTileListsFailedChecksAwaitingEnforcement() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            ListView lv = rows(StartApp.openModule(StartApp.SEEDED_IMSI, "w020408"), R.id.c040_lvxinxixiangqing);
            assertEquals(1, lv.getAdapter().getCount());
            Activity list = (Activity) lv.getContext();
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            Activity handling = StartApp.startActivity(shadowOf(list).getNextStartedActivityForResult().intent);
            assertEquals("FS00000000001", text(handling, R.id.bianhao_tv));
            ((EditText) handling.findViewById(R.id.miaoshu_edit)).setText("已断水断电");
            handling.findViewById(R.id.commit_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(StartApp.idleUntil(() -> StartApp.dbValue("select 处置描述 from 消防纳管任务检查表 where 是否处置='1'") != null));
            assertEquals("已断水断电", StartApp.dbValue("select 处置描述 from 消防纳管任务检查表 where 是否处置='1'"));
        }
    }

    @Test
    public void reviewTileListsPersonChangesToReview() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            ListView lv = rows(StartApp.openModule(StartApp.SEEDED_IMSI, "w020407"), R.id.listview);
            assertEquals(1, lv.getAdapter().getCount());
            assertEquals("陈一", ((JSONObject) lv.getAdapter().getItem(0)).getString("姓名"));
        }
    }

    @Test
    public void reportAddressButtonFillsTheAddressOfThePlaceAtTheFix() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity report = StartApp.openModule(StartApp.SEEDED_IMSI, "w006201");
            ViewGroup row = (ViewGroup) StartApp.find(report.findViewById(android.R.id.content), TextView.class, "*发生地址").getParent();
            ViewGroup box = (ViewGroup) row.getChildAt(1); // the field and its button
            String[][] fixes = { { "113.949", "22.54", "东门广场" }, { "113.925", "22.5159", "南门路1号" } }; // 100 m west, 100 m north
            for (int i = 0; i < fixes.length; i++) {
                String[] fix = fixes[i];
                StartApp.playFix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), i + 1); // fixes an hour apart: each one reaches the app
                box.getChildAt(1).performClick();
                assertTrue(StartApp.idleUntil(() -> fix[2].equals(((EditText) box.getChildAt(0)).getText().toString())));
            }
        }
    }

    @Test
    public void taskAddressButtonOpensTheMapAtTheBuilding() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            ListView lv = todaysChecks();
            String[] at = { "113.975,22.585", "113.925,22.515" }; // 东门公寓's check, then 南门大厦's
            for (int row = 1; row <= 2; row++) {
                Activity detail = openRow(lv, row);
                detail.findViewById(R.id.address_icon).performClick();
                waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
                Intent map = shadowOf(detail).getNextStartedActivity();
                assertEquals(Map_Show_Activity.class.getName(), map.getComponent().getClassName());
                assertEquals(at[row - 1], map.getDoubleExtra("lng", 0) + "," + map.getDoubleExtra("lat", 0));
            }
        }
    }

    @Test
    public void taskAddressThatNoPlaceHoldsOpensNothing() throws Exception {
        try (Closeable c = StartApp.startStandIns();
                PreparedStatement ps = StartApp.server().getDB().prepareStatement("update 楼栋信息 set 楼栋经度=null, 楼栋纬度=null where 建筑物编码=?")) {
            ps.setString(1, "FS00000000010"); // 南门大厦's position is not recorded
            ps.executeUpdate();
            Activity detail = openRow(todaysChecks(), 2);
            detail.findViewById(R.id.address_icon).performClick();
            Thread.sleep(1000); // the lookup's thread has started
            waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("RPCThreadExecutor.run")));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    @Test
    public void buildingQueryTileRefusesIllFormedCodesAndOpensTheBuilding() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity query = StartApp.openModule(StartApp.SEEDED_IMSI, "w020402");
            EditText code = (EditText) query.findViewById(R.id.jianzhuwubianma_edit);
            for (String[] t : new String[][] { { "", "楼栋编码不能为空" }, { "FS0001", "请输入正确的楼栋编码" } }) {
                code.setText(t[0]);
                query.findViewById(R.id.next_btn_codeinfo).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(t[1], ShadowToast.getTextOfLatestToast());
            }
            assertNull(shadowOf(query).getNextStartedActivity());
            code.setText("FS00000000001");
            query.findViewById(R.id.next_btn_codeinfo).performClick();
            Activity building = StartApp.startActivity(shadowOf(query).getNextStartedActivity());
            building.findViewById(R.id.c040_rljichuxinxi).performClick();
            waitUntil(() -> shadowOf(building).peekNextStartedActivity() != null);
            List<RowDataItem> page = shadowOf(building).getNextStartedActivity().getParcelableArrayListExtra("RowDataItem");
            assertEquals("东门公寓", PublicTools.getRowDataItemValue(page, "建筑物名称"));
        }
    }

    @Test
    public void taskListTilesOpenChecklistsThatStoreAFailedItem() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            StartApp.playPhone(StartApp.SEEDED_IMSI);
            Activity main = StartApp.openMain(StartApp.launch());
            // the task in review (RW20261205001), then the grid's two; row 0's task (its 流水号) is checked
            for (String[] t : new String[][] { { "w020409", "1", "2" }, { "w020405", "2", "1" } }) {
                ListView lv = rows(StartApp.openTile(main, t[0]), R.id.c040_lvxinxixiangqing);
                assertEquals(Integer.parseInt(t[1]), lv.getAdapter().getCount());
                lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
                Activity check = StartApp.startActivity(shadowOf((Activity) lv.getContext()).getNextStartedActivityForResult().intent);
                waitUntil(() -> FireManageTest.pages(check).size() == 3);
                List<View> p = FireManageTest.pages(check);
                ((EditText) p.get(0).findViewById(R.id.miaoshu_edit)).setText("楼梯间堆放纸箱" + t[2]);
                ListView items = (ListView) p.get(0).findViewById(R.id.c040_listview);
                for (int i = 0; i < 2; i++) { // the first item fails, the second passes, each with its photo
                    items.performItemClick(null, i, i);
                    ((EditText) p.get(i + 1).findViewById(R.id.xuncha_miaoshu_tv)).setText("已查看");
                    p.get(i + 1).findViewById(R.id.question1_iv1).performClick();
                    StartApp.playCamera(check);
                    CheckBox answer = (CheckBox) p.get(i + 1).findViewById(i == 0 ? R.id.question1_cb2 : R.id.question1_cb1);
                    answer.setChecked(false);
                    answer.performClick();
                    p.get(i + 1).findViewById(R.id.finish_btn).performClick(); // back to the items, the result set by them
                }
                p.get(0).findViewById(R.id.commit_btn).performClick();
                String failed = "select c.描述 from 消防纳管任务检查表 c join 消防纳管任务检查表项目 r on r.检查记录流水号=c.流水号"
                        + " where r.是否合格='0' and c.是否合格='0' and c.任务明细流水号=" + t[2];
                waitUntil(() -> StartApp.dbValue(failed) != null);
                assertEquals("楼梯间堆放纸箱" + t[2], StartApp.dbValue(failed));
                // the failed check is reported as an event that carries the failed item's photo
                int reported = t[0].equals("w020409") ? 1 : 2;
                waitUntil(() -> StartApp.dbValue("select count(*) from 事件 where 描述 like '%复查任务'").equals("" + reported));
                assertEquals("" + reported, StartApp.dbValue("select count(*) from 事件 e join 事件附件 f on f.事件编号=e.instid where e.描述 like '%复查任务'"));
                Object shown = lv.getAdapter(); // 提交's tip confirmed: the list loads its tasks again
                shadowOf((Activity) lv.getContext()).receiveResult(check.getIntent(), 20, null);
                waitUntil(() -> lv.getAdapter() != shown);
                assertEquals(Integer.parseInt(t[1]), lv.getAdapter().getCount());
            }
            assertEquals(2, rows(StartApp.openTile(main, "w020411"), R.id.c040_lvxinxixiangqing).getAdapter().getCount());
        }
    }
}
