package welnonor.com.gktapp.caiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.collection.bean.PhotoGroup;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.lib.PublicTools;

/** The event report form: opened by its menu action, kept as a draft, offered again, then submitted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class C031_caiji_MainTest {
    private Closeable standIns;

    @Before
    public void start() throws Exception {
        standIns = StartApp.startStandIns();
        PublicTools.WSERVICETOKEN = "";
        // the phone's card: else the kernel keeps its data (张三's background tasks) in ./bpower, shared by every run
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() throws Exception {
        standIns.close();
    }

    private static void logIn() throws Exception {
        StartApp.logIn(StartApp.startKernel(StartApp.server().getPort()), StartApp.SEEDED_IMSI);
    }

    @Test
    public void reportIsKeptAsDraftOfferedAgainAndStoredOnSubmit() throws Exception {
        logIn();
        C031_caiji_Main form = openForm();
        List<EditText> edits = new ArrayList<>();
        collect(form.findViewById(android.R.id.content), edits, null);

        click(form, "提交");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("基本信息采集不能留空！", ShadowToast.getTextOfLatestToast());

        edits.get(0).setText("路边堆放建材");
        edits.get(1).setText("南门");
        Spinner kinds = (Spinner) StartApp.find(form.findViewById(android.R.id.content), TextView.class, "乱堆物料").getParent();
        kinds.setSelection(1); // 暴露垃圾: a draft with a 小类 picked
        shadowOf(Looper.getMainLooper()).idle();
        click(form, "暂存");
        form.finish();

        C031_caiji_Main again = openForm(); // the draft reopened in a new form
        click(again, "暂存列表");
        Intent list = shadowOf(again).getNextStartedActivity();
        C031_caiji_storage storage = Robolectric.buildActivity(C031_caiji_storage.class, list).setup().get();
        ListView lv = (ListView) ((ViewGroup) storage.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, lv.getCount());
        assertTrue(lv.getItemAtPosition(0).toString().contains("路边堆放建材"));
        lv.performItemClick(null, 0, 0);
        shadowOf(again).receiveResult(list, shadowOf(storage).getResultCode(), shadowOf(storage).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the form refuses submits within 3 s of start
        assertTrue(!again.isFinishing());
        List<View> texts = new ArrayList<>();
        collect(again.findViewById(android.R.id.content), null, texts);
        int shown = 0;
        for (View v : texts) if ("李四".equals(((TextView) v).getText().toString())) shown++;
        assertEquals("the opening event's row (QueryData) once in the restored draft", 1, shown);
        click(again, "提交");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "C".equals(value("select ABC类型 from 事件 where 地点='南门' and 描述='路边堆放建材'")));
    }

    private static C031_caiji_Main openForm() throws Exception {
        C031_caiji_Main form = Robolectric.buildActivity(C031_caiji_Main.class, new Intent("welnonor.com.gktapp.caiji.C031_caiji_Main",
                Uri.parse("calltype://事件上报.xml/城市管理?action=上报")).putExtra("QueryData", new String[] { "上报人!@!李四" })).setup().get();
        final List<EditText> edits = new ArrayList<>();
        waitUntil(() -> {
            edits.clear();
            collect(form.findViewById(android.R.id.content), edits, null);
            return edits.size() == 2 && StartApp.find(form.findViewById(android.R.id.content), TextView.class, "乱堆物料") != null;
        });
        return form;
    }

    @Test
    public void planEventListShowsTheServersEvents() throws Exception {
        logIn();
        EvenQueryListActivity list = Robolectric.buildActivity(EvenQueryListActivity.class, new Intent("welnonor.com.gktapp.caiji.EvenQueryListActivity",
                Uri.parse("calltype://综合巡查事件查询.xml")).putExtra("PlanId", "P001")).setup().get();
        waitUntil(() -> list.fujinLv != null && list.fujinLv.getAdapter() != null && list.fujinLv.getAdapter().getCount() > 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.fujinLv.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.fujinLv.getAdapter().getItem(i)));
        }
        assertTrue(rows.toString(), rows.toString().contains("SJ20261201001") && rows.toString().contains("SJ20261202001"));
    }

    @Test
    public void photosTakenInTheReportAreStoredAndShownInItsVerification() throws Exception {
        StartApp.playPhone(StartApp.SEEDED_IMSI);
        Activity main = StartApp.openMain(StartApp.launch());
        C031_caiji_Main form = (C031_caiji_Main) StartApp.openTile(main, "w020201");
        waitUntil(() -> form.findViewById(R.id.photo_title_tv) != null);
        form.findViewById(R.id.photo_title_tv).performClick();
        ShadowActivity.IntentForResult photos = shadowOf(form).getNextStartedActivityForResult();
        Activity capture = StartApp.startActivity(photos.intent);
        for (int i = 0; i < 2; i++) {
            capture.findViewById(R.id.pickphotobtn).performClick();
            StartApp.playCamera(capture);
        }
        capture.onBackPressed();
        Intent result = shadowOf(capture).getResultIntent();
        shadowOf(form).receiveResult(photos.intent, shadowOf(capture).getResultCode(), result);
        PhotoItem photo = ((PhotoGroup) result.getSerializableExtra("pGroup")).getpItems().get(0);
        assertTrue(new File(photo.getFullName()).length() > 0); // the copy with the time and place written on it
        assertEquals(2, ((ViewGroup) form.findViewById(R.id.mygallery)).getChildCount());

        List<EditText> edits = new ArrayList<>();
        collect(form.findViewById(android.R.id.content), edits, null);
        edits.get(0).setText("井盖缺失");
        edits.get(1).setText("北门");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the form refuses submits within 3 s of start
        click(form, "提交");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "2".equals(value("select count(*) from 事件附件 x join 事件 e on e.instid=x.事件编号 where e.描述='井盖缺失'")));
        Activity check = StartApp.openTile(main, "w006205"); // 事件核实列表: the report, newest first, opens with its photos from the server
        ListView lv = (ListView) check.findViewById(R.id.query_lv);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        lv.performItemClick(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv), lv.getHeaderViewsCount(), 0);
        waitUntil(() -> {
            ViewGroup shown = (ViewGroup) check.findViewById(R.id.example_photo_llt);
            return shown != null && shown.getChildCount() == 2 && ((ImageView) shown.getChildAt(0)).getDrawable() instanceof RoundedDrawable
                    && ((ImageView) shown.getChildAt(1)).getDrawable() instanceof RoundedDrawable; // loaded, not the placeholder of a failed load
        });
    }

    @Test
    public void importedPhotosCountTowardsTheGroupsMostAndADeletedOneFreesItsPlace() throws Exception {
        logIn();
        PhotoGroup group = new PhotoGroup();
        group.setMostCount("2");
        group.setSavePath("most2");
        group.setPrefixFormat("m");
        Activity capture = Robolectric.buildActivity(C031_CaptureActivity.class, new Intent().putExtra("pGroup", group)
                .putExtra("action", "上报").putExtra("PhotoList", new ArrayList<PhotoItem>())).setup().get();
        File album = new File(capture.getCacheDir(), "album.jpg");
        StartApp.takePicture(album.getPath());
        capture.findViewById(R.id.capturebtn).performClick();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(album.getPath(), album.getPath()))));
        ListView lv = (ListView) capture.findViewById(R.id.my_lv);
        waitUntil(() -> lv.getCount() == 2);
        capture.findViewById(R.id.pickphotobtn).performClick();
        assertNull(shadowOf(capture).getNextStartedActivityForResult()); // two of at most two: no camera
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.lv_garbage).performClick();
        capture.findViewById(R.id.pickphotobtn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertTrue(camera != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
    }

    @Test
    public void captureOpensWithoutAPhotoList() throws Exception {
        logIn();
        Activity capture = Robolectric.buildActivity(C031_CaptureActivity.class, new Intent().putExtra("pGroup", new PhotoGroup())
                .putExtra("action", "上报")).setup().get();
        assertEquals(0, ((ListView) capture.findViewById(R.id.my_lv)).getCount());
    }

    private String value(String sql) throws Exception {
        try (PreparedStatement ps = StartApp.server().getDB().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static void click(Activity act, String text) {
        List<View> found = new ArrayList<>();
        collect(act.findViewById(android.R.id.content), null, found);
        for (View v : found) {
            if (text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void collect(View v, List<EditText> edits, List<View> texts) {
        if (v instanceof EditText) {
            if (edits != null) edits.add((EditText) v);
        } else if (v instanceof TextView) {
            if (texts != null) texts.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), edits, texts);
            }
        }
    }
}
