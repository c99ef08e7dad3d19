package com.android.uct;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.uct.model.UctDataModelMgr;
import com.android.uct.model.ZShortMsgRecord;
import com.android.uct.service.UctSvcApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UctApiTest {

    private final List<String> logins = new ArrayList<String>();
    private final IUCTLoginListener listener = new IUCTLoginListener() {
        @Override
        public int UCT_LoginCfm(int ret, String telno, long svcTime) {
            logins.add(ret + ":" + telno);
            return 0;
        }
    };

    private void login(String pwd) throws Exception {
        UctSession.start();
        UctApi.addLoginListener(listener);
        try {
            assertEquals(0, UctApi.do_UCTLoginReq(UctSession.ME, pwd, "127.0.0.1", 0));
            UctSession.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !logins.isEmpty();
                }
            });
        } finally {
            UctApi.removeLoginListener(listener);
        }
    }

    @Test
    public void loginIsConfirmedToTheLoginListener() throws Exception {
        login(UctSession.PWD);
        assertEquals("0:" + UctSession.ME, logins.get(0));
        assertEquals(UctSession.ME, UctApi.getDataMgr().getLoginTelno());
    }

    /** The engine's code 1 (wrong password) reaches the app as 2003. */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        login("999");
        assertEquals("2003:" + UctSession.ME, logins.get(0));
    }

    @Test
    public void sentShortMessageIsStoredInUctDb() throws Exception {
        login(UctSession.PWD);
        assertEquals(0, UctApi.do_UCTImDataReq(1, UctSession.PEER, "到了吗"));
        final UctDataModelMgr mgr = UctApi.getDataMgr();
        UctSession.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return mgr.getShortMsgCount(2) > 0;
            }
        });
        ZShortMsgRecord sent = mgr.getShortMsgList(2).get(0);
        assertEquals(UctSession.PEER, sent.getRecvTel());
        assertEquals(UctSession.ME, sent.getSendTel());
        awaitRow(UctSession.PEER, 2, "到了吗");
    }

    /** A message from another user reaches the short message listener and is stored. */
    @Test
    public void receivedShortMessageIsStoredInUctDb() throws Exception {
        login(UctSession.PWD);
        final List<String> got = new ArrayList<String>();
        IUCTShortMsgListener l = new IUCTShortMsgListener() {
            @Override
            public int UCT_ImDataInd(String src, String dst, String content) {
                got.add(src + ">" + dst + ":" + content);
                return 0;
            }
        };
        UctApi.addShortMsgListener(l);
        UctSvcApi.deliverMessage(UctSession.PEER, UctSession.ME, "收到请回复");
        UctSession.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        UctApi.removeShortMsgListener(l);
        assertEquals(UctSession.PEER + ">" + UctSession.ME + ":收到请回复", got.get(0));
        awaitRow(UctSession.ME, 1, "收到请回复");
    }

    /** A colour-marked text message of more than 2 KB is stored whole. */
    @Test
    public void longColoredMessageIsStoredInUctDb() throws Exception {
        login(UctSession.PWD);
        String text = new String(new char[700]).replace('\0', '收'); // 2100 bytes in UTF-8
        UctSvcApi.deliverColorMessage(UctSession.PEER, UctSession.ME, text);
        awaitRow(UctSession.ME, 1, text);
    }

    /** Deleting a received message takes it out of the sender's conversation too. */
    @Test
    public void deletedReceivedMessageLeavesTheSendersConversation() throws Exception {
        login(UctSession.PWD);
        final UctDataModelMgr mgr = UctApi.getDataMgr();
        final String text = "删掉这条 " + System.nanoTime();
        UctSvcApi.deliverMessage(UctSession.PEER, UctSession.ME, text);
        UctSession.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return mgr.getUser(UctSession.PEER) != null && !mgr.getUser(UctSession.PEER).getMsgList().isEmpty()
                        && text.equals(mgr.getUser(UctSession.PEER).getMsgList().get(0).getContent());
            }
        });
        ZShortMsgRecord got = mgr.getUser(UctSession.PEER).getMsgList().get(0);
        mgr.delShortMsg(got);
        assertEquals(false, mgr.getUser(UctSession.PEER).getMsgList().contains(got));
    }

    private static void awaitRow(final String recvTel, final int type, final String content) throws Exception {
        final String db = UctSession.context().getDatabasePath("uctdb.db").getPath();
        UctSession.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                SQLiteDatabase d = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = d.rawQuery("select msgcontent from uctmsg where msgrecvtel = ? and imsgtype = ?",
                        new String[]{recvTel, String.valueOf(type)});
                try {
                    while (c.moveToNext()) {
                        if (content.equals(c.getString(0))) return true;
                    }
                    return false;
                } finally {
                    c.close();
                    d.close();
                }
            }
        });
    }
}
