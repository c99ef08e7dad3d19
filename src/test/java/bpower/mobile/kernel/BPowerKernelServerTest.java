package bpower.mobile.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.BPowerAndroidMobile;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.packet.BPowerPacket;
import bpower.server.BPowerStandInServer;

/** The kernel joined as ClientKernel joins it, against the stand-in server on a free port. */
@RunWith(RobolectricTestRunner.class)
public class BPowerKernelServerTest
{
    /** Plays the login screen: waits for onREDone or onREError. */
    private static class Screen implements BPowerKernelWaitCallback
    {
        final CountDownLatch m_cDone = new CountDownLatch(1);
        String m_sError;

        public void onREBegin(BPowerRemoteExecutor e, int nID) {}
        public void onREWait(BPowerRemoteExecutor e, int nID, int nFlags) {}
        public void onREDone(BPowerRemoteExecutor e, int nID, BPowerPacket cResult) { m_cDone.countDown(); }
        public void onREError(BPowerRemoteExecutor e, int nID, int nCode, String sError)
        {
            m_sError = sError;
            m_cDone.countDown();
        }
        public void onREProgress(BPowerRemoteExecutor e, int nID, int nAction, int nProgress) {}
        public void onREUser(BPowerRemoteExecutor e, int nID, Object cObj, int nArg1, int nArg2) {}
        public void onReTip(BPowerRemoteExecutor e, Object cObj, int nArg1, int nArg2) {}
    }

    private static String login(BPowerKernel cKernel, String sUser, String sPassword, String sExt) throws Exception
    {
        Screen cScreen = new Screen();
        cKernel.login(1, 0, sUser, sPassword, sExt, 32, new BPowerRPCExecutor(cKernel, cScreen));
        assertTrue(cScreen.m_cDone.await(30, TimeUnit.SECONDS));
        return cScreen.m_sError;
    }

    @Test
    public void logsInGetsAuthListAndQueries() throws Exception
    {
        Application cApp = RuntimeEnvironment.getApplication();
        shadowOf(cApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) cApp.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        try (BPowerStandInServer cServer = new BPowerStandInServer(0, new File("stubs/server/bpower")))
        {
            BPowerKernel cKernel = new BPowerKernel(new BPowerAndroidMobile(cApp, 0, null));
            BPowerSystemParameters.setDataDir(cApp.getFilesDir() + "/bpower/");
            cKernel.start();
            cKernel.getSysParams().setConnectHost("127.0.0.1," + cServer.getPort());
            cKernel.notifyConnect();
            try
            {
                assertEquals("无此用户或登录密码不正确", login(cKernel, "zhangsan", "wrong", ""));
                assertTrue(!cKernel.isLogined());

                // The login screen sends no user name, only the phone's IMSI.
                assertNull(login(cKernel, "", "", "IMSI=460001234567890;ClientVer=1.0;OS=Android;型号=x;OSVer=15"));
                assertEquals("1003", cKernel.getUserNum());
                assertEquals(35, cKernel.getAuthList().size());
                assertEquals("welnonor.com.gktapp.order.MessageListActivity",
                        cKernel.getAuthList().findItemByNum("w020117").getFileName());
                assertEquals("15", cKernel.getUserPropertyStr("全局参数.登录时间差"));

                AndroidDatasetExport cExport = new AndroidDatasetExport(cApp, "", "签到点", null);
                BPowerQueryParam cQry = new BPowerQueryParam(cExport);
                cQry.SQL = "select 签到点电脑编号, 签到点名称 from 签到点 where 计划编号='P001' and (签到点状态<>1)";
                cQry.ReleaseType = 1;
                cQry.MaxRows = 100;
                assertEquals(1, new BPowerRPCThreadExecutor(cKernel, null).remoteQuery(cQry, 30));
                try (Cursor cCur = cExport.customQuery("select * from 签到点"))
                {
                    assertTrue(cCur.moveToFirst());
                    assertEquals(1, cCur.getInt(0));
                    assertEquals("东门", cCur.getString(1));
                    assertEquals(1, cCur.getCount());
                }

                // A data change the server refuses comes back without a record count.
                BPowerQueryParam cChange = new BPowerQueryParam(cExport);
                cChange.SQLType = 1;
                cChange.SQL = "update 无此表 set a=1";
                assertTrue(new BPowerRPCThreadExecutor(cKernel, null).remoteQuery(cChange, 30) < 0);
            }
            finally
            {
                cKernel.stop();
            }
        }
    }

    /** A login retried after the server could not be reached goes through: the failed connect leaves no dead socket behind. */
    @Test
    public void loginAfterAFailedConnectGoesThrough() throws Exception
    {
        Application cApp = RuntimeEnvironment.getApplication();
        int nDeadPort;
        try (ServerSocket cFree = new ServerSocket(0))
        {
            nDeadPort = cFree.getLocalPort();
        }
        String sExt = "IMSI=460001234567890;ClientVer=1.0;OS=Android;型号=x;OSVer=15";
        try (BPowerStandInServer cServer = new BPowerStandInServer(0, new File("stubs/server/bpower")))
        {
            BPowerKernel cKernel = new BPowerKernel(new BPowerAndroidMobile(cApp, 0, null));
            BPowerSystemParameters.setDataDir(cApp.getFilesDir() + "/bpower/");
            cKernel.start();
            cKernel.getSysParams().setConnectHost("127.0.0.1," + nDeadPort);
            try
            {
                assertTrue(login(cKernel, "", "", sExt) != null); // refused: nothing listens there
                cKernel.getSysParams().setConnectHost("127.0.0.1," + cServer.getPort());
                assertNull(login(cKernel, "", "", sExt));
                assertEquals("1003", cKernel.getUserNum());
            }
            finally
            {
                cKernel.stop();
            }
        }
    }
}
