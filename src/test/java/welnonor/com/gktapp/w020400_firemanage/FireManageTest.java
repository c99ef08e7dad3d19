package welnonor.com.gktapp.w020400_firemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;
import bpower.server.BPowerStandInServer;
import welnonor.com.gktapp.R;
import bpower.mobile.lib.RowDataItem;
import welnonor.com.gktapp.lib.PublicTools;
import start.ShadowSaxXml;
import start.StartApp;

/** The building form and the inspection screen against the stand-in BPower server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class FireManageTest {
    private BPowerStandInServer server;
    private volatile Throwable uncaught;

    @Before
    public void logIn() throws Exception {
        server = new BPowerStandInServer(0, new File("stubs/server/bpower"));
        BPowerKernel kernel = StartApp.startKernel(server.getPort());
        // the kernel ends the process on an uncaught exception; here it fails the test instead
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { uncaught = e; e.printStackTrace(); });
        StartApp.logIn(kernel, "460001234567890");
    }

    @After
    public void stop() throws Exception {
        // the screens' background calls end first: one left waiting would take a later reply
        waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("RPCThreadExecutor.run")));
        ClientKernel.finish();
        server.close();
        assertNull(uncaught);
    }

    private String value(String sql) throws Exception {
        try (Statement st = server.getDB().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @SuppressWarnings("unchecked")
    static List<View> pages(Activity act) throws Exception {
        Field f = act.getClass().getDeclaredField("mPageViews");
        f.setAccessible(true);
        return (List<View>) f.get(act);
    }

    private static void set(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static void person(View page, int save, String name) {
        set(page, R.id.name_edit, name);
        set(page, R.id.idenNumber_edit, "440301198001010011");
        set(page, R.id.idenAddress_edit, "东门路5号");
        set(page, R.id.phone_edit, "13800000031");
        set(page, R.id.address_edit, "东门路5号");
        if (save != 0)
            page.findViewById(save).performClick();
    }

    private LouDongXinXiActivity openForm() throws Exception {
        Intent intent = new Intent("welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity", Uri.parse("calltype://w020401"));
        final LouDongXinXiActivity act = Robolectric.buildActivity(LouDongXinXiActivity.class, intent).setup().get();
        // the streets come from query 10070 once the position lookup is done
        waitUntil(() -> ((Spinner) pages(act).get(1).findViewById(R.id.street_sp)).getCount() > 0);
        return act;
    }

    /** The screen that an intent the app started resolves to, started as the system would. */
    private static Activity open(Activity from, Intent intent) throws Exception {
        return StartApp.startActivity(new Intent(intent).setClassName(from, from.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
    }

    /** What a row of the building list shows: its two lines. */
    private static String shown(ListView lv, int row) {
        LinearLayout lines = (LinearLayout) lv.getAdapter().getView(row, null, lv).findViewById(R.id.c023_lly);
        return ((TextView) lines.getChildAt(0)).getText() + "|" + ((TextView) lines.getChildAt(1)).getText();
    }

    @Test
    public void buildingTileListsSearchesAndOpensABuilding() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity list = StartApp.openModule(StartApp.SEEDED_IMSI, "w020400");
            final ListView lv = (ListView) list.findViewById(R.id.c040_lvloudongxinxi);
            assertTrue(StartApp.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
            assertEquals("南门大厦 东门一网格|南门路1号", shown(lv, 0));

            list.findViewById(R.id.c023_imagebutton_usrsearch).performClick();
            Intent ask = shadowOf(list).getNextStartedActivity();
            Activity search = open(list, ask);
            ((EditText) search.findViewById(R.id.c023_edittext_search)).setText("东门公寓");
            search.findViewById(R.id.c023_btn_search).performClick();
            shadowOf(list).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
            assertTrue(StartApp.idleUntil(() -> lv.getAdapter().getCount() == 1));
            assertEquals("东门公寓 东门一网格|东门路2号", shown(lv, 0));

            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            Activity building = open(list, shadowOf(list).getNextStartedActivity());
            building.findViewById(R.id.c040_rljichuxinxi).performClick();
            waitUntil(() -> shadowOf(building).peekNextStartedActivity() != null);
            List<RowDataItem> page = shadowOf(building).getNextStartedActivity().getParcelableArrayListExtra("RowDataItem");
            assertEquals("东门公寓", PublicTools.getRowDataItemValue(page, "建筑物名称"));
        }
    }

    /** Fills the new-building form page by page as a user does, the owner 林二 and these landlords, and commits it. */
    private static void fillNewBuilding(LouDongXinXiActivity act, String code, String name, String... landlords) throws Exception {
        List<View> p = pages(act);
        set(p.get(0), R.id.jianzhuwubianma_edit, code);
        p.get(0).findViewById(R.id.next_btn_codeinfo).performClick();
        // the streets, then the street's communities and the community's grids come from the server as the choices are made
        assertTrue(StartApp.idleUntil(() -> ((Spinner) p.get(1).findViewById(R.id.wangge_sp)).getCount() > 0));
        set(p.get(1), R.id.jianzhuwuname_edit, name);
        set(p.get(1), R.id.address_edit, "西门路8号");
        set(p.get(1), R.id.loucengup_edit, "6");
        set(p.get(1), R.id.loucengdown_edit, "1");
        p.get(1).findViewById(R.id.next_btn_baseinfo).performClick();
        assertTrue(StartApp.idleUntil(() -> ((Spinner) p.get(2).findViewById(R.id.zu_sp)).getCount() > 0));
        p.get(2).findViewById(R.id.next_btn_fangwuinfo).performClick();
        p.get(3).findViewById(R.id.next_btn_xiaofanginfo).performClick();
        person(p.get(4), R.id.c040_save_btn_yezhu, "林二");
        p.get(4).findViewById(R.id.next_btn_yezhuinfo).performClick();
        for (String landlord : landlords)
            person(p.get(5), R.id.c040_save_btn_fangdong, landlord);
        p.get(5).findViewById(R.id.next_btn_fangdonginfo).performClick();
        person(p.get(6), 0, "黄三");
        p.get(6).findViewById(R.id.commit_btn).performClick();
        // the form tells that it is stored, and the user confirms
        assertTrue(StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "楼栋信息采集信息已成功提交至服务器!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void twoNewBuildingsFromTheTileKeepTheSeededOne() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            LouDongXinXiCaiJiActivityActivity list = (LouDongXinXiCaiJiActivityActivity) StartApp.openModule(StartApp.SEEDED_IMSI, "w020400");
            final ListView lv = (ListView) list.findViewById(R.id.c040_lvloudongxinxi);
            waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
            for (String[] b : new String[][] { { "FS00000000002", "西门公寓", "3" }, { "FS00000000003", "北门公寓", "4" } }) {
                list.findViewById(R.id.c040_bnew).performClick();
                fillNewBuilding((LouDongXinXiActivity) open(list, shadowOf(list).getNextStartedActivity()), b[0], b[1], "林二");
                list.onRefresh(); // the user pulls the list down
                assertTrue(StartApp.idleUntil(() -> lv.getAdapter().getCount() == Integer.parseInt(b[2])));
            }
            List<String> names = new ArrayList<>();
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                names.add(shown(lv, i).split(" ")[0]);
            assertEquals(Arrays.asList("西门公寓", "南门大厦", "北门公寓", "东门公寓"), names);
        }
    }

    @Test
    public void formRefusesMissingBuildingCode() throws Exception {
        LouDongXinXiActivity act = openForm();
        pages(act).get(0).findViewById(R.id.next_btn_codeinfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("楼栋编码不能为空", ShadowToast.getTextOfLatestToast());
        set(pages(act).get(0), R.id.jianzhuwubianma_edit, "FS0001");
        pages(act).get(0).findViewById(R.id.next_btn_codeinfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的楼栋编码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedPlateFillsTheBuildingCodeAndAShortCodeIsRefused() throws Exception {
        LouDongXinXiActivity act = openForm();
        View page = pages(act).get(0);
        for (String scanned : new String[] { "440305FS00000000002西门路8号", "4403FS2" }) {
            page.findViewById(R.id.jianzhuwubianma_iv).performClick();
            Intent scan = shadowOf(act).getNextStartedActivity();
            shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", new String(scanned.getBytes("GB2312"), "ISO-8859-1")));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("FS00000000002", ((TextView) page.findViewById(R.id.jianzhuwubianma_edit)).getText().toString());
        assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newBuildingIsStored() throws Exception {
        fillNewBuilding(openForm(), "FS00000000002", "西门公寓", "林二");
        assertEquals("西门公寓|第一网格站|东门一网格|6", value("select 建筑物名称||'|'||街道||'|'||网格名||'|'||地面层数 from 楼栋信息 where 建筑物编码='FS00000000002'"));
        // the owner who is also the landlord is one person with both roles; the manager is another
        assertEquals("林二:业主,林二:房东,黄三:消防安全管理人", people());
    }

    /** The new building's people as 姓名:类别, one per person and role. */
    private String people() throws Exception {
        return value("select listagg(p.姓名||':'||r.类别, ',') within group (order by p.流水号, r.类别)"
                + " from 楼栋相关人员 r join 消防纳管人员 p on p.流水号=r.人员流水号 join 楼栋信息 b on b.流水号=r.楼栋流水号"
                + " where b.建筑物编码='FS00000000002'");
    }

    @Test
    public void ownerWhoIsTheSecondOfTwoLandlordsIsStoredOnce() throws Exception {
        fillNewBuilding(openForm(), "FS00000000002", "西门公寓", "周四", "林二");
        assertEquals("周四:房东,林二:业主,林二:房东,黄三:消防安全管理人", people());
    }

    @Test
    public void failedInspectionItemIsStoredWithItsState() throws Exception {
        Intent intent = new Intent().putExtra("WorkItem", "w020406").putParcelableArrayListExtra("RowDataItem", PublicTools.initRowDataItemList(
                "_id=1#任务明细流水号=1#任务编号=RW20261201001#建筑物编码=FS00000000001#任务状态=1#当前环节=1#下一环节=2"));
        final LouDongXinXiXiangQingMainActivity act = Robolectric.buildActivity(LouDongXinXiXiangQingMainActivity.class, intent).setup().get();
        waitUntil(() -> pages(act).size() == 3);
        List<View> p = pages(act);
        ((Spinner) p.get(0).findViewById(R.id.reason_sp)).setSelection(1);
        for (int i = 1; i < 3; i++) {
            set(p.get(i), R.id.xuncha_miaoshu_tv, "已查看");
            set(p.get(i), R.id.txt_question1_iv1, "q" + i + ".jpg");
        }
        // the first item's question fails, the second's passes
        ListView items = (ListView) p.get(0).findViewById(R.id.c040_listview);
        for (int i = 0; i < 2; i++) {
            items.performItemClick(null, i, i);
            CheckBox answer = (CheckBox) p.get(i + 1).findViewById(i == 0 ? R.id.question1_cb2 : R.id.question1_cb1);
            answer.setChecked(false);
            answer.performClick();
        }
        p.get(2).findViewById(R.id.finish_btn).performClick(); // back to the items
        // the server first refuses a description over its 2000 characters; the user shortens it and commits again
        set(p.get(0), R.id.miaoshu_edit, new String(new char[2001]).replace('\0', '纸'));
        p.get(0).findViewById(R.id.commit_btn).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "保存出错".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        set(p.get(0), R.id.miaoshu_edit, "楼梯间堆放纸箱");
        p.get(0).findViewById(R.id.commit_btn).performClick();

        waitUntil(() -> value("select 是否合格 from 消防纳管任务检查表 where 任务明细流水号=1") != null // the stand-in stores the items after the check
                && "2".equals(value("select count(*) from 消防纳管任务检查表项目 where 检查项流水号 in ('2', '4')")));
        assertEquals("0|2|楼梯间堆放纸箱", value("select 是否合格||'|'||检查环节||'|'||描述 from 消防纳管任务检查表 where 任务明细流水号=1"));
        assertEquals("0|1", value("select listagg(是否合格, '|') within group (order by 检查项流水号) from 消防纳管任务检查表项目"
                + " where 检查项流水号 in ('2', '4')"));
        assertEquals("2|3", value("select 当前环节||'|'||下一环节 from 消防纳管任务明细 where 流水号=1"));
    }
}
