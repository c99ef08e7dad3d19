package com.android.uct.service;

import android.content.Context;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the native push-to-talk engine (JNI) and its platform server. It keeps the
 * platform's directory in memory (users with number, name, password and whether online; groups
 * with their members), loaded from the stand-in BPower server's tables (loadDirectory), and answers
 * like the engine: through the callback given to UCTStart, on its own thread. A login is checked
 * against the directory, calls to an online user or a known group are confirmed, lists come from
 * the directory. No audio or video is carried.
 */
public final class UctSvcApi {
    private static final int ONLINE = 1, LOGOUT = 0x11;
    private static final LinkedHashMap<String, String[]> users = new LinkedHashMap<String, String[]>(); // tel -> name, pwd
    private static final LinkedHashMap<String, Boolean> online = new LinkedHashMap<String, Boolean>();
    private static final LinkedHashMap<String, String> groups = new LinkedHashMap<String, String>();
    private static final LinkedHashMap<String, List<String>> members = new LinkedHashMap<String, List<String>>();
    private static final ExecutorService engine = Executors.newSingleThreadExecutor();
    private static UCTSvcCallbackWrap cb;
    private static String loginTel;
    private static String serverIp = "";
    private static String talking = "";

    private UctSvcApi() {
    }

    /**
     * The server side: the platform's accounts are the BPower server's 普天语音用户 rows in use
     * (name from 用户), its groups the unit groups of 普天语音组织台帐 with the users that
     * 普天用户组角色台帐 puts in them. Nobody is logged in yet.
     */
    public static synchronized void loadDirectory(Connection db) throws SQLException {
        try (Statement st = db.createStatement()) {
            ResultSet rs = st.executeQuery("select p.呼叫号码, u.用户名称, p.用户密码 from 普天语音用户 p"
                    + " left join 用户 u on u.普天语音用户电脑编号=p.普天语音用户电脑编号 where p.系统状态='正常'");
            while (rs.next()) {
                users.put(rs.getString(1), new String[]{rs.getString(2), rs.getString(3)});
                online.put(rs.getString(1), false);
            }
            rs = st.executeQuery("select z.所属单位组号码, z.用户组名称, p.呼叫号码 from 普天语音组织台帐 z"
                    + " join 普天用户组角色台帐 r on r.用户组编号=z.用户组编号 join 用户 u on u.用户编号=r.用户编号"
                    + " join 普天语音用户 p on p.普天语音用户电脑编号=u.普天语音用户电脑编号");
            members.clear();
            while (rs.next()) {
                groups.put(rs.getString(1), rs.getString(2));
                if (!members.containsKey(rs.getString(1))) members.put(rs.getString(1), new ArrayList<String>());
                members.get(rs.getString(1)).add(rs.getString(3));
            }
        }
    }

    /** The server side: a user logs in or out on his own phone. */
    public static synchronized void setOnline(String tel, boolean isOnline) {
        online.put(tel, isOnline);
    }

    /** The server side: another user sends a short message (UTF-8) to the logged-in user. */
    public static void deliverMessage(final String from, final String to, final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    cb.UCT_ImDataInd(from, to, text.getBytes("UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** The server side: another user sends a colour-marked text message (sub type 0, UTF-8). */
    public static void deliverColorMessage(final String from, final String to, final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                byte[] b = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                cb.UCT_ImDataColorInd(to, from, 0, 0, 1, b, b.length);
            }
        });
    }

    /** The server side: another user calls the logged-in user. */
    public static void deliverCall(final String from) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.UCT_SCallMtInd(from);
            }
        });
    }

    private static void post(final Runnable r) {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                if (cb != null) r.run();
            }
        });
    }

    private static synchronized boolean isOnline(String tel) {
        return Boolean.TRUE.equals(online.get(tel));
    }

    public static void loadJni(boolean awp, Context context) {
    }

    public static int initVideoUpCfg(int size, int fps, int kbps) { return 0; }

    public static int initGPSCfg(int sw, int signal, int time, int ip, int port) { return 0; }

    public static int SetLogDir(String dir) { return 0; }

    public static int enableLog(int enable) { return 0; }

    public static int WriteLog(String msg) { return 0; }

    public static boolean isOpenSlesSurport() { return false; }

    public static int UCTRegisterDevice(int id, String name, IUCTDevice device, int isIn, int frameLen) { return 0; }

    public static void setPhoneDeviceId(Context context) {
    }

    public static int do_NotifyWaveDeviceChanged() { return 0; }

    public static synchronized int UCTStart(UCTSvcCallbackWrap callback) {
        cb = callback;
        return 0;
    }

    public static synchronized int UCTEnd() {
        cb = null;
        return 0;
    }

    public static String UCTDisplayVer() { return "UCT stand-in 1.0"; }

    /** 0 logged in, 1 unknown number or wrong password (the engine's codes). */
    public static synchronized int UCTLoginReq(final String tel, String pwd, String ip, int type) {
        String[] u = users.get(tel);
        final int result = (u != null && u[1].equals(pwd)) ? 0 : 1;
        if (result == 0) {
            loginTel = tel;
            serverIp = ip;
            online.put(tel, true);
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.UCT_LoginCfm(result, tel);
                if (result == 0) cb.UCT_UctGDataInd();
            }
        });
        return 0;
    }

    public static synchronized int UCTLogOut() {
        if (loginTel != null) online.put(loginTel, false);
        loginTel = null;
        return 0;
    }

    public static synchronized int UCTModifyPwdReq(String newPwd, String oldPwd) {
        String[] u = loginTel == null ? null : users.get(loginTel);
        final int result = (u != null && u[1].equals(oldPwd)) ? 0 : 1;
        if (result == 0) u[1] = newPwd;
        post(new Runnable() {
            @Override
            public void run() {
                cb.UCT_ModifyPwdCfm(result);
            }
        });
        return 0;
    }

    /** A call to an online user is answered at once; to anyone else it is released (cause 1). */
    public static int UCTSCallMoReq(final String called, int isVideo) {
        if (loginTel == null) return -1;
        final boolean reached = isOnline(called);
        post(new Runnable() {
            @Override
            public void run() {
                if (reached) cb.UCT_SCallMoCfm(called, "");
                else cb.UCT_SCallRelInd(1);
            }
        });
        return 0;
    }

    public static int UCTSCallMtRsp() { return loginTel == null ? -1 : 0; }

    public static int UCTSCallRelReq(int cause) { return 0; }

    public static int UCTSetVolume(int volume) { return 0; }

    public static synchronized int UCTGCallMoReq(String gid) {
        if (loginTel == null) return -1;
        final int result = groups.containsKey(gid) ? 0 : 1;
        post(new Runnable() {
            @Override
            public void run() {
                cb.UCT_GCallMoCfm(result);
            }
        });
        return 0;
    }

    /** Pressing takes the floor for the logged-in user; releasing frees it. */
    public static synchronized int UCTGCallPressReq() {
        if (loginTel == null) return -1;
        talking = loginTel;
        final String tel = loginTel, name = users.get(loginTel)[0];
        post(new Runnable() {
            @Override
            public void run() {
                cb.UCT_GCallPressCfm(0);
                cb.UCT_GCallPressChagInd(1, tel, name);
            }
        });
        return 0;
    }

    public static synchronized int UCTGCallPressRelReq() {
        talking = "";
        post(new Runnable() {
            @Override
            public void run() {
                cb.UCT_GCallPressRelCfm(0);
                cb.UCT_GCallPressChagInd(0, "", "");
            }
        });
        return 0;
    }

    public static synchronized int UCTGCallRelReq(int ret, String gid) {
        talking = "";
        return 0;
    }

    public static synchronized String UCTGcallQueryTalking() { return talking; }

    /** A message to oneself comes back as received; to others it is accepted when logged in. */
    public static int UCTImDataReq(int dnType, final String dst, final byte[] content, int len) {
        final String src = loginTel;
        if (src == null) return -1;
        if (src.equals(dst)) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.UCT_ImDataInd(src, dst, content);
                }
            });
        }
        return 0;
    }

    public static int UCTImDataColorReq(int dnType, String dst, int flagId, int subType, byte[] content, int len) {
        return loginTel == null ? -1 : 0;
    }

    public static int ImDataColorAck(String dst, int msgid, int flagid, int subtype, int cfm) { return 0; }

    public static synchronized int UCTQueryGList(String gid, QueryGroupResult result) {
        if (loginTel == null) return -1;
        for (String g : groups.keySet()) result.add(g, groups.get(g));
        return 0;
    }

    public static synchronized int UCTQueryUList(String gid, QueryUsrResult result) {
        List<String> list = members.get(gid);
        if (loginTel == null || list == null) return -1;
        for (String tel : list) {
            String[] u = users.get(tel);
            if (u != null) result.add(tel, u[0], "", isOnline(tel) ? ONLINE : LOGOUT, 0);
        }
        return 0;
    }

    public static int QuerySubscibeUList(String gid, QueryUsrResult result) {
        return UCTQueryUList(gid, result);
    }

    public static int QueryGListFormIdx(final String gid) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.UCT_GetUctGrpDataFormIdx(0, 0, gid);
            }
        });
        return 0;
    }

    public static int CancelQueryGListFormIdx() { return 0; }

    /** Video is carried through the server that the login named. */
    public static int PhoneVideoDownReq(String tel) {
        final String ip = serverIp;
        post(new Runnable() {
            @Override
            public void run() {
                cb.UCT_PhoneVideoDownCfm(0, ip);
            }
        });
        return 0;
    }

    public static int PhoneVideoUpReq(int dnType, String tel) {
        final String ip = serverIp;
        post(new Runnable() {
            @Override
            public void run() {
                cb.UCT_PhoneVideoUpCfm(0, ip);
            }
        });
        return 0;
    }

    public static int PhoneVideoUpRsp(String calling, int accept) { return 0; }

    public static int PhoneVideoDownRsp(String calling, int accept, String to) { return 0; }

    public static int PhoneVideoDownRsp(String calling, int accept) { return 0; }

    public static int StartVideoDown(String myDn, String peer, String ip, int port, int pt, int link) { return 1; }

    public static int StopVideoDown(int handle) { return 0; }

    public static int StartVideoUpTask(String myDn, String ip, int port, int pt, int w, int h, int br, int fps, int link) { return 1; }

    public static int StopVideoUpTask(int handle) { return 0; }

    public static int SendVideoUpData(int handle, byte[] data, int len) { return len; }

    public static int LoadMpeg4Config(int handle, String path) { return -1; }

    public static int UCTCOMMReq(int type, int arg1, int arg2, int arg3, String s1, String s2, String s3) { return 0; }

    public static int GetPlayData(byte[] buffer, int len, int force) { return 0; }

    public static int PutMicData(byte[] buffer, int len, int delayMs) { return len; }

    public static int setMicGain(int gain) { return 0; }

    public static int setSpeakerGain(int gain) { return 0; }

    public static int setVEBufSize(int mic, int play) { return 0; }

    public static int do_setPhoneComment(String dst, String src, String in, String out, int outLen) { return 0; }

    public static int UctCommMsgUp(int len, byte[] data, String to) { return 0; }
}
