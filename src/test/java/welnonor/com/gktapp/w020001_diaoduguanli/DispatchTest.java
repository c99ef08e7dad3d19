package welnonor.com.gktapp.w020001_diaoduguanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;
import bpower.server.BPowerStandInServer;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.w020001_diaoduguanli.adapter.C021_ContactorGroupAdapter;
import start.StartApp;

/** Dispatch tasks, contacts and groups against the stand-in BPower server (王五 1001 and 赵六 1002). */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    private BPowerStandInServer server;

    @Before
    public void start() throws Exception {
        server = new BPowerStandInServer(0, new File("stubs/server/bpower"));
    }

    @After
    public void stop() throws Exception {
        ClientKernel.finish();
        server.close();
    }

    private void logIn(String imsi, String userNum) throws Exception {
        BPowerKernel kernel = StartApp.startKernel(server.getPort());
        StartApp.logIn(kernel, imsi);
        assertEquals(userNum, kernel.getUserNum());
    }

    private String value(String sql) throws Exception {
        try (PreparedStatement ps = server.getDB().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The send form (menu calltype w020106) with 赵六 picked as receiver. */
    private C021_ShouFaRenWuMainActivity composeTo赵六(String text) {
        C021_ShouFaRenWuMainActivity act = Robolectric.buildActivity(C021_ShouFaRenWuMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("calltype://w020106"))).setup().get();
        act.onActivityResult(93, Activity.RESULT_OK, new Intent().putExtra("lianxirenid", new String[] { "1002" })
                .putExtra("name", new String[] { "赵六" }).putExtra("selectFlag", 0));
        ((EditText) act.findViewById(R.id.rwdd_address_et)).setText("东门路1号");
        ((EditText) act.findViewById(R.id.rwdd_desc_et)).setText(text);
        return act;
    }

    @Test
    public void sentTaskReachesTheReceiverWhoStartsIt() throws Exception {
        logIn("460001234567811", "1001");
        C021_ShouFaRenWuMainActivity send = composeTo赵六("查看东门积水");
        assertEquals("赵六", ((TextView) send.findViewById(R.id.rwdd_contactor)).getText().toString());
        send.findViewById(R.id.rwdd_address_pin).performClick();
        Intent map = shadowOf(send).getNextStartedActivityForResult().intent;
        shadowOf(send).receiveResult(map, 20, new Intent().putExtra("lat", "22.54").putExtra("lng", "113.95"));
        send.findViewById(R.id.send_btn).performClick();
        waitUntil(() -> value("select 任务指令编号 from 任务指令 where 接收组或人='1002'") != null);
        assertEquals("1001", value("select 发送人 from 任务指令 where 接收组或人='1002'"));

        logIn("460001234567812", "1002");
        C021_DiaoDuGuanLiMainActivity inbox = Robolectric.buildActivity(C021_DiaoDuGuanLiMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("calltype://w020002:1"))).setup().get();
        final ListView lv = (ListView) inbox.findViewById(R.id.c021_lvtasklist);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        Cursor row = (Cursor) lv.getAdapter().getItem(0);
        assertEquals("查看东门积水", row.getString(row.getColumnIndex("指令内容")));
        assertEquals("王五", row.getString(row.getColumnIndex("发送人")));

        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        C021_RenWuActivity task = Robolectric.buildActivity(C021_RenWuActivity.class,
                shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
        waitUntil(() -> "1".equals(value("select 是否已读 from 任务指令 where 接收组或人='1002'"))); // opening marks it read
        task.findViewById(R.id.c021_bstart).performClick();
        for (String text : new String[] { "请务必卸载或关闭省电软件", "是否接受任务？(请务必卸载或关闭省电软件)" }) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            if (text.equals(shadowOf(ask).getMessage().toString()))
                ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        waitUntil(() -> "1".equals(value("select 指令状态 from 任务指令 where 接收组或人='1002'")));
        assertEquals("接受任务", value("select 反馈内容 from 任务指令 where 接收组或人='1002'"));
        assertTrue(value("select 任务开始时间 from 任务指令 where 接收组或人='1002'") != null);
    }

    /** The task screen of the only task in the inbox of this calltype. */
    private C021_RenWuActivity openTask(String calltype) throws Exception {
        C021_DiaoDuGuanLiMainActivity inbox = Robolectric.buildActivity(C021_DiaoDuGuanLiMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(calltype))).setup().get();
        final ListView lv = (ListView) inbox.findViewById(R.id.c021_lvtasklist);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        return Robolectric.buildActivity(C021_RenWuActivity.class, shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Fills in the data form that the task screen opened for result (the screen its action resolves to) and hands its result back. */
    private void fillForm(C021_RenWuActivity task, String text) throws Exception {
        Intent ask = shadowOf(task).getNextStartedActivityForResult().intent;
        assertEquals(C021_ShuJuCaiJiActivity.class.getName(), task.getPackageManager().resolveActivity(ask, 0).activityInfo.name);
        C021_ShuJuCaiJiActivity form = Robolectric.buildActivity(C021_ShuJuCaiJiActivity.class, new Intent(ask)).setup().get();
        ((EditText) form.findViewById(R.id.c021_etshujucaiji)).setText(text);
        form.findViewById(R.id.c021_btijiao).performClick();
        waitUntil(form::isFinishing);
        shadowOf(task).receiveResult(ask, shadowOf(form).getResultCode(), null);
    }

    /** The receiver's feedback starts the task, the receiver then asks to cancel it and the sender cancels it. */
    @Test
    public void feedbackCancelRequestAndCancelAreStoredOnTheTask() throws Exception {
        // a task from 王五 to 赵六 as the web page sends it (指令来源 1)
        try (PreparedStatement ps = server.getDB().prepareStatement("insert into 任务指令 (指令内容, 指令来源, 发送人, 接收人类型, 接收组或人,"
                + " 新增时间, 任务有效期) values ('清理东门积水', 1, '1001', 0, '1002', '2026-12-01 09:00:00', '2099-12-31 00:00:00')")) {
            ps.executeUpdate();
        }
        logIn("460001234567812", "1002");
        C021_RenWuActivity task = openTask("calltype://w020002:1");
        task.findViewById(R.id.c021_bfankui).performClick();
        fillForm(task, "半小时内到");
        waitUntil(() -> "1".equals(value("select 指令状态 from 任务指令 where 指令内容='清理东门积水'")));
        assertEquals("半小时内到", value("select 反馈内容 from 任务指令 where 指令内容='清理东门积水'"));
        assertTrue(value("select 任务开始时间 from 任务指令 where 指令内容='清理东门积水'") != null);

        task.findViewById(R.id.c021_bshenqingquxiaozhixing).performClick();
        fillForm(task, "车辆故障");
        assertEquals("5|车辆故障", value("select 指令状态||'|'||申请取消原因 from 任务指令 where 指令内容='清理东门积水'"));

        logIn("460001234567811", "1001");
        task = openTask("calltype://w020112:1");
        task.findViewById(R.id.c021_bquxiaozhixing).performClick();
        fillForm(task, "改派他人");
        assertEquals("3|改派他人", value("select 指令状态||'|'||取消原因 from 任务指令 where 指令内容='清理东门积水'"));
    }

    @Test
    public void emptyTaskTextIsRefused() throws Exception {
        logIn("460001234567811", "1001");
        composeTo赵六("  ").findViewById(R.id.send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("指令内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("0", value("select count(*) from 任务指令 where 接收组或人='1002'"));
    }

    @Test
    public void pickerCreatesATemporaryGroup() throws Exception {
        logIn("460001234567811", "1001");
        C021_ContactorActivity picker = Robolectric.buildActivity(C021_ContactorActivity.class,
                new Intent().putExtra("calltype", "w020106")).setup().get();
        final ListView lv = (ListView) picker.findViewById(R.id.contactor_lv);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0); // 赵六, the contact
        ((RadioGroup) picker.findViewById(R.id.mtab)).check(R.id.group_btn);
        waitUntil(() -> lv.getAdapter() instanceof C021_ContactorGroupAdapter && lv.getAdapter().getCount() == 1);

        picker.findViewById(R.id.add_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_create_group_name)).setText("夜巡组");
        dialog.findViewById(R.id.btn_create_group).performClick();
        waitUntil(() -> value("select b.用户编号 from 临时组 a join 用户临时组 b on a.临时组编号=b.临时组编号 where a.组名='夜巡组'") != null);
        assertEquals("1001", value("select 创建人 from 临时组 where 组名='夜巡组'"));
        waitUntil(() -> lv.getAdapter().getCount() == 2); // the picker lists it
    }

    @Test
    public void pickingAGroupFromTheFilteredListReturnsThatGroup() throws Exception {
        try (PreparedStatement group = server.getDB().prepareStatement("insert into 临时组 (组名, 创建人) values ('夜巡组', '1001')");
                PreparedStatement member = server.getDB().prepareStatement("insert into 用户临时组 (临时组编号, 用户编号)"
                        + " select 临时组编号, '1001' from 临时组 where 组名='夜巡组'")) {
            group.executeUpdate();
            member.executeUpdate();
        }
        logIn("460001234567811", "1001");
        C021_ContactorActivity picker = Robolectric.buildActivity(C021_ContactorActivity.class,
                new Intent().putExtra("calltype", "w020106")).setup().get();
        final ListView lv = (ListView) picker.findViewById(R.id.contactor_lv);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        ((RadioGroup) picker.findViewById(R.id.mtab)).check(R.id.group_btn);
        waitUntil(() -> lv.getAdapter() instanceof C021_ContactorGroupAdapter && lv.getAdapter().getCount() == 2); // 巡查一组 first
        ((EditText) picker.findViewById(R.id.filter_edit)).setText("夜");
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals("夜巡组", shadowOf(picker).getResultIntent().getStringArrayExtra("name")[0]);
    }

    @Test
    public void attachmentAtALocalPathGivesItsInsertData() {
        ObjectAttach att = new ObjectAttach();
        att.m_sURL = "/sdcard/bpowergkt/a.jpg"; // a file on the phone: no "//" in it
        att.type = 2;
        String data = att.getInsertData("7");
        assertTrue(data, data.contains("<位置信息>/sdcard/bpowergkt/</位置信息><文件名称>a.jpg</文件名称>"));
    }
}
