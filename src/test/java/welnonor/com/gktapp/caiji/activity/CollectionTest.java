package welnonor.com.gktapp.caiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import start.ShadowSaxXml;
import welnonor.com.gktapp.R;
import start.StartApp;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.MapTilesTest;

/** The collection screens from their menu tiles: the fire-safety report, the own-event lists, the event search and verification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class CollectionTest {

    @Test
    public void formRendersRefusesEmptyRequiredFieldAndSubmits() throws Exception {
        try (Closeable c = StartApp.startStandIns(); Closeable fire = StartApp.startFireService()) {
            Activity act = StartApp.openModule(StartApp.SEEDED_IMSI, "w006201");
            View root = act.findViewById(android.R.id.content);
            List<String> texts = new ArrayList<>();
            List<EditText> edits = new ArrayList<>();
            collect(root, texts, edits);
            assertTrue(texts.toString(), texts.contains("*事件描述") && texts.contains("现场照片") && texts.contains("提交"));
            assertEquals(2, edits.size());

            Button submit = find(root, Button.class, "提交");
            submit.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("请填写事件描述", ShadowToast.getTextOfLatestToast());
            assertEquals("0", dbValue("select count(*) from 事件 where 业务类型='消防安全' and uuid is null"));

            edits.get(0).setText("楼道堆放杂物");
            edits.get(1).setText("东门3号楼");
            submit.performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(ask);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> "东门3号楼".equals(dbValue("select 地点 from 事件 where 业务类型='消防安全' and 描述='楼道堆放杂物'")));
            waitUntil(() -> "数据已成功提交！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(act.isFinishing()); // the report answered closes, not to be sent again
        }
    }

    @Test
    public void ownReportedEventsAreListedByDateAndStatus() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity act = StartApp.openModule(StartApp.SEEDED_IMSI, "w006203");
            assertEquals("本人上报事件查询", ((TextView) act.findViewById(R.id.comm_title_tv)).getText().toString());
            ((TextView) act.findViewById(R.id.startTime)).setText("2026-12-02"); // what the date pickers set
            ((TextView) act.findViewById(R.id.endTime)).setText("2026-12-02");
            assertEquals("[SJ20261202001]", ownEvents(act).toString());
            act.onBackPressed();
            ((TextView) act.findViewById(R.id.startTime)).setText("2026-12-01");
            ((Spinner) act.findViewById(R.id.linkname_spinner)).setSelection(1); // 未处理
            assertEquals("[SJ20261201001]", ownEvents(act).toString());
            act.onBackPressed();
            ((Spinner) act.findViewById(R.id.linkname_spinner)).setSelection(0);
            ((TextView) act.findViewById(R.id.endTime)).setText("2026-12-01"); // a range ending on a day: none of the next day's
            assertEquals("[SJ20261201001]", ownEvents(act).toString());
        }
    }

    private static List<String> ownEvents(Activity act) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the query button takes the next tap once the looper ran
        act.findViewById(R.id.c001_bchaxun).performClick();
        ListView list = (ListView) act.findViewById(R.id.lv_list_plan);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        List<String> found = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            found.add(((android.database.Cursor) list.getAdapter().getItem(i)).getString(1));
        }
        return found;
    }

    @Test
    public void ownEventGetsTheBuildingScannedFromItsPlate() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity act = StartApp.openModule(StartApp.SEEDED_IMSI, "w006203");
            ((TextView) act.findViewById(R.id.startTime)).setText("2026-12-01");
            act.findViewById(R.id.c001_bchaxun).performClick();
            ListView list = (ListView) act.findViewById(R.id.lv_list_plan);
            waitUntil(() -> list.getAdapter() != null);
            int pos = list.getHeaderViewsCount(); // the newest, SJ20261202001
            list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
            Activity view = StartApp.startActivity(shadowOf(act).getNextStartedActivity());
            View root = view.findViewById(android.R.id.content);
            waitUntil(() -> find(root, TextView.class, "信息更新") != null);
            find(root, TextView.class, "信息更新").performClick();
            Activity update = StartApp.startActivity(shadowOf(view).getNextStartedActivity());

            // the scanner reads the plate's code, the building code and its address, in UTF-8 or GB2312, from a picked picture
            scanPlate(update, "44030000000002A0002南门路8号".getBytes("UTF-8"));
            assertEquals("南门路8号", ((TextView) update.findViewById(R.id.jzwaddress_edit)).getText().toString());
            scanPlate(update, "44030000000001A0001东门路2号".getBytes("GB2312"));
            assertEquals("44030000000001A0001", ((TextView) update.findViewById(R.id.jzwqrcode_edit)).getText().toString());
            assertEquals("东门路2号", ((TextView) update.findViewById(R.id.jzwaddress_edit)).getText().toString());

            ((EditText) update.findViewById(R.id.miaoshu_edit)).setText("消防通道被占用，已核对楼栋");
            update.findViewById(R.id.update_sure_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> "数据已成功修改！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            String event = dbValue("select 内容 from 事件 where 案件编号='SJ20261202001'");
            assertTrue(event, event.contains("\"loudongbianhao\":\"44030000000001A0001\"") && event.contains("东门路2号"));
        }
    }

    private static void scanPlate(Activity update, byte[] text) throws Exception {
        update.findViewById(R.id.jzwqrcode_icon).performClick();
        Intent scan = shadowOf(update).getNextStartedActivity();
        Activity scanner = StartApp.startActivity(scan);
        File plate = new File(scanner.getCacheDir(), "plate.png");
        BitMatrix code = new QRCodeWriter().encode(new String(text, "ISO-8859-1"), BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bmp.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(plate)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plate)));
        shadowOf(update).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void seniorSearchFindsTheCategorysEventsAndOpensOne() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity act = StartApp.openModule(StartApp.SEEDED_IMSI, "w006206");
            Spinner names = (Spinner) act.findViewById(R.id.eventname_sp);
            waitUntil(() -> names.getSelectedItem() != null); // business types, their categories and names, one after the other
            Spinner types = (Spinner) act.findViewById(R.id.eventtype_sp);
            pick((Spinner) act.findViewById(R.id.businesstype_sp), "城市管理", types, names); // names: types' new first item loads them
            pick(types, "市容环境", names); // 大类
            pick(names, "乱堆物料"); // 小类
            ((TextView) act.findViewById(R.id.startTime)).setText("2026年12月01日 00:00"); // what the date picker sets
            ((CheckBox) act.findViewById(R.id.state_checkbox1)).setChecked(true); // 待处理: the steps up to 办理
            act.findViewById(R.id.commit_btn).performClick();
            Activity result = StartApp.startActivity(shadowOf(act).getNextStartedActivity());
            ListView list = (ListView) ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
            waitUntil(() -> list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertNotNull(find(row, TextView.class, "anjianbianhao: SJ20261201001"));
            list.performItemClick(row, 0, 0);
            Intent open = shadowOf(result).getNextStartedActivity();
            assertTrue(Arrays.asList(open.getStringArrayExtra("QueryData")).contains("place!@!东门广场"));
            StartApp.startActivity(open); // the event form answers it
        }
    }

    @Test
    public void seniorSearchTellsAFailedListLoad() throws Exception {
        try (Closeable c = StartApp.startStandIns(); Statement st = StartApp.server().getDB().createStatement()) {
            st.executeUpdate("delete from 移动查询 where QryID=10070"); // the server knows no street list
            StartApp.playPhone(StartApp.SEEDED_IMSI);
            Activity main = StartApp.openMain(StartApp.launch());
            int shown = ShadowToast.shownToastCount();
            StartApp.openTile(main, "w006206");
            waitUntil(() -> ShadowToast.shownToastCount() > shown);
        }
    }

    @SuppressWarnings("unchecked")
    /** Selects the item once the spinner lists it, then waits for the lists that the choice loads into the spinners after it. */
    private static void pick(Spinner sp, String item, Spinner... loaded) throws Exception {
        waitUntil(() -> ((ArrayAdapter<String>) sp.getAdapter()).getPosition(item) >= 0);
        Object[] old = new Object[loaded.length];
        for (int i = 0; i < loaded.length; i++)
            old[i] = loaded[i].getAdapter();
        sp.setSelection(((ArrayAdapter<String>) sp.getAdapter()).getPosition(item));
        for (int i = 0; i < loaded.length; i++) {
            final int n = i;
            waitUntil(() -> loaded[n].getAdapter() != old[n]);
        }
    }

    @Test
    public void eventIsVerified() throws Exception {
        try (Closeable c = StartApp.startStandIns(); Statement st = StartApp.server().getDB().createStatement()) {
            st.executeUpdate("update 事件 set 环节='上报', 组织编号='010101' where instid=2"); // waits in 东门社区, of the street 第一网格站
            Activity act = StartApp.openModule(StartApp.SEEDED_IMSI, "w006205"); // the events waiting in 张三's street (10171)
            ListView lv = (ListView) act.findViewById(R.id.query_lv);
            waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
            assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
            int pos = lv.getHeaderViewsCount();
            lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
            List<String> texts = new ArrayList<>();
            List<EditText> edits = new ArrayList<>();
            waitUntil(() -> {
                texts.clear();
                edits.clear();
                collect(act.findViewById(R.id.base_content), texts, edits);
                return texts.contains("东门社区"); // the street's communities (10071), filled after the street
            });
            edits.get(3).setText("张三"); // 核实人, after the place, the form's place and the building code
            edits.get(4).setText("现场已清理"); // 核实说明
            PublicTools.WSERVICETOKEN = "expired"; // the server answers 2: the form logs in again and resends
            find(act.findViewById(R.id.base_content), Button.class, "提交").performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> "数据已成功修改！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertEquals("属实:现场已清理", dbValue("select 内容 from 事件流转 where instid=1 and 环节='核实' and 处理人='张三'"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventReportStoresThePickedCategoryAndPosition() throws Exception { // its class C, which 查询 finds
        try (Closeable c = StartApp.startStandIns()) {
            StartApp.playPhone(StartApp.SEEDED_IMSI);
            StartApp.playFix(113.95, 22.54, 1);
            Activity main = StartApp.openMain(StartApp.launch());
            Activity form = StartApp.openTile(main, "w020201");
            View root = form.findViewById(android.R.id.content);
            List<String> texts = new ArrayList<>();
            List<EditText> edits = new ArrayList<>();
            waitUntil(() -> {
                texts.clear();
                edits.clear();
                collect(root, texts, edits);
                return texts.contains("市容环境"); // the categories of 城市管理 (10003)
            });
            Spinner kinds = (Spinner) find(root, TextView.class, "乱堆物料").getParent();
            kinds.setSelection(((ArrayAdapter<String>) kinds.getAdapter()).getPosition("暴露垃圾"));
            waitUntil(() -> find(root, TextView.class, "垃圾未入桶") != null); // its description
            edits.get(0).setText("垃圾桶旁散落垃圾");
            edits.get(1).setText("北门");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the form refuses submits within 3 s of start
            find(root, TextView.class, "提交").performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> dbValue("select ABC类型 from 事件 where 描述='垃圾桶旁散落垃圾'") != null);
            assertEquals("113.95,22.54", dbValue("select 经度||','||纬度 from 事件 where 描述='垃圾桶旁散落垃圾'"));
            Activity query = MapTilesTest.form(main);
            query.findViewById(R.id.event_tab).performClick();
            ((Spinner) query.findViewById(R.id.event_abc_spinner)).setSelection(3); // C
            assertTrue(MapTilesTest.rows(main, query).contains("地点: 北门"));
        }
    }

    @Test
    public void eventReportsPlaceButtonFillsTheAddressAtTheFix() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            String[][] fixes = { { "113.96", "22.55", "南门路口" }, { "113.975", "22.585", "东门路2号" } };
            for (int i = 0; i < fixes.length; i++) {
                String[] fix = fixes[i];
                View root = StartApp.openModule(StartApp.SEEDED_IMSI, "w020201").findViewById(android.R.id.content);
                StartApp.playFix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), i + 1);
                waitUntil(() -> find(root, TextView.class, "*事件地点") != null);
                ViewGroup box = (ViewGroup) ((ViewGroup) find(root, TextView.class, "*事件地点").getParent()).getChildAt(1); // the field and its button
                box.getChildAt(1).performClick();
                waitUntil(() -> fix[2].equals(((EditText) box.getChildAt(0)).getText().toString()));
                StartApp.endProcess();
            }
        }
    }

    private static void collect(View v, List<String> texts, List<EditText> edits) {
        if (v instanceof EditText) {
            edits.add((EditText) v);
        } else if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, edits);
            }
        }
    }
}
