/*
 * Holds the process-wide in-memory model of groups, users, call history, short messages, recent
 * contacts and message templates. One read-write lock guards this model, and UctDb mirrors it to a
 * database. Construction queues a database load on a single-thread database executor.
 * loadOrganizeFormUct later builds a fresh organization from UCT on the background executor,
 * cancels any unfinished database load and replaces the shared collections, after which a late
 * database load discards its own result. Getters hand out shallow clones taken under the read
 * lock, while mutators change shared state under the write lock, report through
 * UctDataChangedNotify and then queue the matching database write, which runs in submission order
 * because each executor has one thread.
 */
package com.android.uct.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.android.uct.USER_INFO;
import com.android.uct.UctApi;
import com.android.uct.util.UCTUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton obtained through getInstance. Its fields are shared between caller threads, the
 * database thread and the background thread, so the collection fields are swapped or changed under
 * dataLock.
 */
public class UctDataModelMgr {

    /**
     * Caps enforced through checkListNum: each message list keeps its 200 newest entries, each
     * history list 50 and the recent-contacts list 10, with the excess dropped from the tail.
     */
    static final int MAX_MSG_NUM = 200;
    static final int MAX_HIS_NUM = 50;
    static final int MAX_TALKING_NUM = 10;

    /**
     * Created lazily by getInstance under the class monitor; the first caller's Context is the one
     * used to open the database and the preferences.
     */
    private static UctDataModelMgr m_instance = null;

    // 工具
    private UctDb uctDb = null;

    // 短信记录
    private ArrayList<ZShortMsgRecord> msg_send_List = new ArrayList<ZShortMsgRecord>();
    /**
     * With msg_send_List above, these lists map to message types 3 (msg_tmp_List), 1
     * (msg_recvied_List) and 2 (msg_send_List); inserts go in at index 0, so each list runs newest
     * first.
     */
    private ArrayList<ZShortMsgRecord> msg_tmp_List = new ArrayList<ZShortMsgRecord>();
    private ArrayList<ZShortMsgRecord> msg_recvied_List = new ArrayList<ZShortMsgRecord>();

    // 未读短信数量
    private int m_unread_recvied_msg_num = 0;
    // 呼叫记录
    private ArrayList<ZHistoryRecordModel> his_callout_List = new ArrayList<ZHistoryRecordModel>();
    /**
     * History lists map to type 3 (his_callout_List), 1 (his_missed_List) and 2
     * (his_recvied_List), newest first.
     */
    private ArrayList<ZHistoryRecordModel> his_missed_List = new ArrayList<ZHistoryRecordModel>();
    private ArrayList<ZHistoryRecordModel> his_recvied_List = new ArrayList<ZHistoryRecordModel>();
    /**
     * Indexes history records by telno + ":" + type, for example "1001:1", so insertHistory can
     * find an existing record and move it to the front instead of adding a second one.
     */
    private HashMap<String, ZHistoryRecordModel> historyHm = new HashMap<String, ZHistoryRecordModel>();

    // 群组和用户
    private ArrayList<ZGroupModel> groupList = new ArrayList<ZGroupModel>();
    /**
     * groupHm and usrHm are keyed by telephone number. getOrganizeObj consults groupHm first, so a
     * number present in both maps resolves to the group. groupList holds the groups, re-sorted by
     * updateGroupModel.
     */
    private HashMap<String, ZGroupModel> groupHm = new HashMap<String, ZGroupModel>();
    private HashMap<String, ZUserModel> usrHm = new HashMap<String, ZUserModel>();

    // 最近联系人
    private ArrayList<ZUserModel> talkingList = new ArrayList<ZUserModel>();

    // 定制信息方案
    private HashMap<String, String> msgModel = new HashMap<String, String>();

    // 当前登录号码
    private String currentLoginTelno = "";

    // 配置信息 key : value
    private SharedPreferences userConfig = null;
    // 组织数据是否来自UCT
    private boolean isOrganizeLoadedFormUct = false;

    // 各种数据的读写锁
    private ReentrantReadWriteLock dataLock = new ReentrantReadWriteLock();
    // 数据库操作执行器
    private ScheduledExecutorService dbExecutor = Executors.newSingleThreadScheduledExecutor();
    // 后台操作执行器
    private ScheduledExecutorService bgExecutor = Executors.newSingleThreadScheduledExecutor();

    // 新消息指示信息
    private String mBlinkTelno = "";

    /**
     * In the methods below, notifications are raised after the write lock has been released.
     */
    private UctDataChangedNotify changedNotifyer = new UctDataChangedNotify();
    public UctDataChangedNotify getChangedNotifyer() {
        return changedNotifyer;
    }
    // 在数据库中加载组织结构的future，通过该future可以在从UCT加入数据后，终止从数据库里面设置数据的操作
    private Future loadDataFromDbFuture = null;

    // 短信倒序比较，空对象排在后面
    private Comparator<ZShortMsgRecord> msgComparator = new Comparator<ZShortMsgRecord>() {
        @Override
        public int compare(ZShortMsgRecord object1, ZShortMsgRecord object2) {
            // A null first argument sorts after anything else; a null second argument is passed on
            // to compareTo unchanged.
            if (object1 == null) {
                return 1;
            }
            int ret = object1.compareTo(object2);
            if (ret == 0) {
                return 0;
            }
            // Turns the natural order into descending order, and only the sign of compareTo
            // matters: if object1.compareTo(object2) is 5, this returns -1 and object1 is placed
            // first.
            return ret > 0 ? -1 : 1;
        }
    };

    /**
     * The class monitor makes creation happen once even with concurrent first callers; later calls
     * ignore their Context.
     */
    static public UctDataModelMgr getInstance(Context context) {
        synchronized (UctDataModelMgr.class) {
            if (m_instance == null) {
                m_instance = new UctDataModelMgr(context);
            }
            return m_instance;
        }
    }

    /**
     * Opens UctDb and the private "user_config" preferences, then queues the database load and the
     * thread-naming task. The constructor does not wait for them, so the collections stay empty
     * until the load swaps its results in.
     */
    private UctDataModelMgr(Context context) {
        uctDb = new UctDb(context);
        isOrganizeLoadedFormUct = false;

        userConfig = context.getSharedPreferences("user_config",
                Context.MODE_PRIVATE);

        try {
            // 提交从数据库里面加载到数据的任务
            loadDataFromDbFuture = dbExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    Thread.currentThread().setName("DbOPThread");
                    try {
                        // Raises the database thread's priority for the initial load, and the end
                        // of the task lowers it to 10. A failure to change priority is only
                        // printed.
                        Process.setThreadPriority(-8);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Loads into local collections, so readers keep seeing the previous, empty
                    // state until the swap below replaces them in one locked step.
                    HashMap<String,ZUserModel> _usrHm = new HashMap<String,ZUserModel>();
                    ArrayList<ZGroupModel> _groupList = new ArrayList<ZGroupModel>();
                    HashMap<String,ZGroupModel> _groupHm = new HashMap<String,ZGroupModel>();
                    long time = System.currentTimeMillis();
                    Log.i("UctLib"," loadUserCfg time = "+(System.currentTimeMillis()-time));
                    time = System.currentTimeMillis();
                    uctDb.loadOrganizeFromDb(_groupList,_groupHm,_usrHm);
                    long callTime = System.currentTimeMillis()-time;
                    Log.i("UctLib"," loadOrganizeFromDb time = "+callTime);

                    time = System.currentTimeMillis();
                    // History gets this manager itself rather than local collections, so it is
                    // published and notified before the organization swap. The message load also
                    // receives the local user map and group list.
                    uctDb.loadHisFromDb(UctDataModelMgr.this);
                    changedNotifyer.notifyHistoryListChanged(-1);
                    uctDb.loadShortMsgFromDb(UctDataModelMgr.this,_usrHm,_groupList);
                    changedNotifyer.notifyMsgListChanged(-1, null);
                    callTime = System.currentTimeMillis()-time;
                    Log.i("UctLib"," loadShortMsgFromDb time = "+callTime);

                    time = System.currentTimeMillis();
                    ArrayList<ZUserModel> _talkingList = uctDb.loadTalking(_usrHm);
                    callTime = System.currentTimeMillis()-time;
                    Log.i("UctLib"," loadTalking time = "+callTime);

                    time = System.currentTimeMillis();
                    // Sorting before taking the lock keeps the write lock held only for the
                    // reference swap.
                    Collections.sort(_talkingList);
                    Collections.sort(_groupList);

                    Lock lock = writeLock();
                    lock.lock();

                    // If loadOrganizeFormUct has already published UCT data, the database result
                    // is dropped so it cannot overwrite the newer data. The return still unlocks
                    // through finally, and it skips both notifications below.
                    try {
                        //在数据库读部分数据失败时，被UCT覆盖了；
                        if(isOrganizeLoadedFormUct)
                            return;

                        //有可能数据只从数据库加载部分，不置isOrganizeLoadedFormUct= true,
                        //因为如果置了该标记，在从UCT加载到数据后，不会校验之前的标记

                        talkingList = _talkingList;
                        groupHm = _groupHm;
                        usrHm = _usrHm;
                        groupList = _groupList;

                        // Clearing the future tells loadOrganizeFormUct there is no database load
                        // left to cancel.
                        loadDataFromDbFuture = null;
                    } finally {
                        lock.unlock();
                    }
                    changedNotifyer.notifyTalkingChanged();
                    // Code 1 is the one loadOrganizeFormUct also sends after a full organization
                    // load. Group changes use 2 and user resorts use 3.
                    changedNotifyer.notifyOrgnazieChanged(1);

                    try {
                        Process.setThreadPriority(10);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            //将Data的线程优先级调大
            bgExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    // Runs first on the background executor to name its thread and raise its
                    // priority. Later background tasks run on that same thread for as long as the
                    // executor keeps it.
                    Thread.currentThread().setName("UctDataOPThread");
                    try {
                        Process.setThreadPriority(-8);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            // A failure to submit is only printed; the instance is still created and returned.
            e.printStackTrace();
        }
    }

    /**
     * Write and read views of dataLock. A thread holding the read lock cannot upgrade it to the
     * write lock, so methods release the read lock before writing, as _updateGroupSubscript does
     * between getUser and its usrHm put.
     */
    Lock writeLock(){
        return dataLock.writeLock();
    }

    Lock readLock(){
        return dataLock.readLock();
    }

    /**
     * 获取当前登录成功的话机号码
     *
     * @return
     */
    public String getLoginTelno() {
        return currentLoginTelno;
    }

    /**
     * 设置当前登录成功的话机号码
     */
    public void setLoginTel(String telno) {
        currentLoginTelno = telno;
    }

    /**
     * dispose回收系统资源
     */
    public void dispose() {
        // shutdown lets tasks already queued, including delayed ones under the default policy,
        // still run, but it does not wait for them; uctDb.dispose is called right away.
        dbExecutor.shutdown();
        bgExecutor.shutdown();
        uctDb.dispose();
    }

    void setMsgList(ArrayList<ZShortMsgRecord> send_List,
            ArrayList<ZShortMsgRecord> tmp_List,
            ArrayList<ZShortMsgRecord> recvied_List) {

        // recvied_List must not be null. Unread records are counted before locking, so the lock is
        // held only for the swap. The three lists and the count are replaced together, so a reader
        // never pairs a count with a different list. For example, a received list of 3 records
        // with one unread sets the count to 1.
        int unread_msg_num = 0;
        for (ZShortMsgRecord msg : recvied_List) {
            if (!msg.isReaded())
                unread_msg_num++;
        }

        Lock lock = writeLock();
        lock.lock();

        try {
            msg_send_List = send_List;
            msg_tmp_List = tmp_List;
            msg_recvied_List = recvied_List;
            m_unread_recvied_msg_num = unread_msg_num;
        } finally {
            lock.unlock();
        }
    }

    void setHisList(ArrayList<ZHistoryRecordModel> his_callout_List,
            ArrayList<ZHistoryRecordModel> his_missed_List,
            ArrayList<ZHistoryRecordModel> his_recvied_List,
            HashMap<String, ZHistoryRecordModel> historyHm) {
        // Replaces all three history lists and the lookup map in one locked step. historyHm must
        // hold these lists' records under telno:type keys for insertHistory and delHistory to find
        // them.
        Lock lock = writeLock();
        lock.lock();
        try {
            this.his_callout_List = his_callout_List;
            this.his_missed_List = his_missed_List;
            this.his_recvied_List = his_recvied_List;
            this.historyHm = historyHm;
        } finally {
            lock.unlock();
        }
    }

    // 是否是组
    public boolean isGroup(String tel) {
        Lock lock = readLock();
        lock.lock();
        try {
            return groupHm.containsKey(tel);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 通过号码获取ZGroupModel对象
     */
    public ZGroupModel getGroup(String tel) {
        Lock lock = readLock();
        lock.lock();
        try {
            return groupHm.get(tel);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取PPT组号码，该号码不是组时返回第一个组的号码
     */
    public String getPPTGroupTelphone(String oldTel) {
        // When oldTel names a group it is returned unchanged. Otherwise the telno of groupList's
        // first entry is returned, or "" when there are no groups.
        ZGroupModel grp = getGroup(oldTel);
        if (grp == null) {
            Lock lock = readLock();
            lock.lock();
            try {
                if (groupList.size() > 0) {
                    oldTel = groupList.get(0).getTelno();
                } else {
                    oldTel = "";
                }
            } finally {
                lock.unlock();
            }
        }
        return oldTel;
    }

    /**
     * 通过号码获取组织结构ZUserModel或ZGroupModel对象
     */
    public AOrganizeBase getOrganizeObj(String tel) {
        Lock lock = readLock();
        lock.lock();
        try {
            // Groups are looked up before users, so a number present in both maps resolves to the
            // group; null comes back when neither map has the number.
            AOrganizeBase uctobj = groupHm.get(tel);
            if (uctobj == null) {
                ZUserModel usr = usrHm.get(tel);
                if (usr != null) {
                    uctobj = usr;
                }
            }
            return uctobj;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 根据号码获取组织结构AOrganizeBase的icon数据
     */
    public String getIconbyTelphone(String tel) {
        AOrganizeBase obj = getOrganizeObj(tel);
        // An unknown number gives an empty icon string rather than null.
        return (obj != null) ? obj.getIcon() : "";
    }

    /**
     * 根据号码获取组织结构AOrganizeBase的名字
     */
    public String getNamebyTelphone(String tel) {
        AOrganizeBase obj = getOrganizeObj(tel);
        // Falls back to the number itself when no organization object exists or reading the name
        // fails; a null name, for example, makes getBytes throw and the number is returned.
        String name = tel;
        if (obj != null) {
            try {
                name = obj.getName();
                byte[] utfByte = name.getBytes("UTF-8");
                // A name longer than 64 UTF-8 bytes is cut to its first 64 bytes, decoded with the
                // platform charset, shortened by three more characters and given "...". For a
                // 70-letter ASCII name, 64 bytes decode to 64 characters, 61 are kept, and the
                // result is again 64 characters long.
                if (utfByte.length > 64) {
                    String name1 = (new String(utfByte, 0, 64));
                    name1 = name1.substring(0, name1.length() - 3);
                    name = name1 + "...";
                }
            } catch (Exception e) {
                name = tel;
            }
        }
        return name;
    }

    /**
     * 获取用户userModel
     */
    public ZUserModel getUser(String tel) {
        Lock lock = readLock();
        lock.lock();
        try {
            // Returns the shared model object rather than a copy, so changes the caller makes to
            // it are seen by every reader.
            return usrHm.get(tel);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取所有用户
     *
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, ZUserModel> getAllUser() {
        Lock lock = readLock();
        lock.lock();
        try {
            // clone makes a shallow copy: the caller may add or remove entries freely, but the
            // ZUserModel values are the shared objects.
            return (HashMap<String, ZUserModel>)usrHm.clone();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取群组列表
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ZGroupModel> getGroupList() {
        Lock lock = readLock();
        lock.lock();
        try {
            // A shallow copy, so callers can iterate it while groupList is swapped or changed
            // elsewhere; the ZGroupModel objects themselves are shared.
            return (ArrayList<ZGroupModel>) groupList.clone();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取最近联系人列表
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ZUserModel> getTalkingList() {
        Lock lock = readLock();
        lock.lock();
        try {
            // A shallow copy of the recent contacts, newest first; each insertTaking trims the
            // list to MAX_TALKING_NUM.
            return (ArrayList<ZUserModel>) talkingList.clone();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取历史呼叫表的对象数目
     */
    public int getHistoryCount(int type) {
        Lock lock = readLock();
        lock.lock();
        try {
            // Type 3 selects his_callout_List, 1 his_missed_List and 2 his_recvied_List, as in
            // insertHistory; any other type yields 0.
            switch (type) {
                case 3:
                    return his_callout_List.size();
                case 1:
                    return his_missed_List.size();
                case 2:
                    return his_recvied_List.size();
            }
            return 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取历史呼叫表的对象列表
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ZHistoryRecordModel> getHistoryList(int type) {
        Lock lock = readLock();
        lock.lock();
        try {
            // Same type codes as getHistoryCount. An unknown type gets a new empty list instead of
            // null, and known types get shallow copies.
            switch (type) {
                case 3:
                    return (ArrayList<ZHistoryRecordModel>) his_callout_List
                            .clone();
                case 1:
                    return (ArrayList<ZHistoryRecordModel>) his_missed_List
                            .clone();
                case 2:
                    return (ArrayList<ZHistoryRecordModel>) his_recvied_List
                            .clone();
            }
            return new ArrayList<ZHistoryRecordModel>();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取短信对象列表
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ZShortMsgRecord> getShortMsgList(int type) {
        Lock lock = readLock();
        lock.lock();
        try {
            // Message types are 1 for received, 2 for sent and 3 for the temporary list. These are
            // the same values insertShortMsg receives as type and _insertShortMsg uses to pick a
            // list.
            switch (type) {
                case 1:
                    return (ArrayList<ZShortMsgRecord>) msg_recvied_List.clone();
                case 2:
                    return (ArrayList<ZShortMsgRecord>) msg_send_List.clone();
                case 3:
                    return (ArrayList<ZShortMsgRecord>) msg_tmp_List.clone();
            }
            return new ArrayList<ZShortMsgRecord>();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取未读短信数量
     */
    public int getUnreadShortMsgCount() {
        Lock lock = readLock();
        lock.lock();
        try
        {
            // The count is kept in step with msg_recvied_List by setMsgList, insertShortMsg, the
            // eviction in _insertShortMsg, clearUnReadedFlag and delShortMsg.
            return m_unread_recvied_msg_num;
        } finally {
            lock.unlock();
        }

    }

    /**
     * 获取短信列表对象数目
     */
    public int getShortMsgCount(int type) {
        Lock lock = readLock();
        lock.lock();
        try {
            switch (type) {
                case 1:
                    return msg_recvied_List.size();
                case 2:
                    return msg_send_List.size();
                case 3:
                    return msg_tmp_List.size();
            }
            return 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 清除未读短信
     *
     * @param tel
     *            : 号码
     * @param isGroup
     *            : 是否是组短信
     */
    public void clearUnreadMsg(final String tel, final boolean isGroup) {
        // The in-memory list on the user or group model is cleared and listeners are told the
        // number first. The database update is left to the database thread, so the database
        // catches up after the UI has changed.
        AOrganizeBase obj = getOrganizeObj(tel);
        if (obj != null) {
            obj.clearShortMsgList();
        }
        changedNotifyer.notifyMsgListChanged(-1, tel);
        //异步删除数据库
        dbExecutor.submit(new Runnable() {
            @Override
            public void run() {
                uctDb.clearUnreadMsg(tel, isGroup);
            }
        });
    }

    /**
     * 只清除数据库中的未读短信
     */
    public void clearUnreadMsgFromDb(final String tel, final boolean isGroup) {
        //异步删除数据库
        dbExecutor.submit(new Runnable() {
            // Unlike clearUnreadMsg, this leaves the in-memory models and the listeners untouched.
            @Override
            public void run() {
                uctDb.clearUnreadMsg(tel, isGroup);
            }
        });
    }

    /**
     * Returns at once; the subscription query and the model updates run on the background thread.
     */
    public void updateGroupSubscript(final String dn, final int subType) {
        bgExecutor.submit(new Runnable() {
            @Override
            public void run() {
                _updateGroupSubscript(dn, subType);
            }
        });
    }

    private void _updateGroupSubscript(String dn, int subType) {
        List<USER_INFO> usrList = new ArrayList<USER_INFO>();
        // A return value of 0 counts as success; any other value leaves every model unchanged.
        int ret = UctApi.do_QuerySubscibeUList(dn, usrList);
        if (ret == 0) {
            // Subscription types 0 and 3 only update presence: members in the group but absent
            // from the reply are set offline, and membership stays as it is. Any other type
            // replaces the group's children with the reply.
            boolean isOnlineOnly = (subType == 3||subType == 0) ? true : false;
            ZGroupModel groupModel = getGroup(dn);
            if (groupModel != null) {
                ArrayList<ZUserModel> newChildren = new ArrayList<ZUserModel>();
                for (USER_INFO usrInfo : usrList) {
                    if (usrInfo.iType == 255 || TextUtils.isEmpty(usrInfo.Name)) {
                        // 跳过类型为255或没有名字的用户
                        continue;
                    }

                    // getUser has released the read lock before the write lock is taken here. A
                    // user first seen in the reply is added to usrHm, so later lookups return this
                    // same object.
                    ZUserModel usrModel = getUser(usrInfo.Uid);
                    if (usrModel == null) {
                        usrModel = new ZUserModel(usrInfo.Uid);
                        Lock lock = writeLock();
                        lock.lock();
                        try {
                            usrHm.put(usrInfo.Uid, usrModel);
                        } finally {
                            lock.unlock();
                        }
                    }

                    newChildren.add(usrModel);
                    usrModel.setIcon(usrInfo.Icon);
                    usrModel.setName(usrInfo.Name);
                    usrModel.setStatus(usrInfo.iState);
                    usrModel.setUserType(usrInfo.iType);
                    // setOnine's result gates the resort, which updateUserModel queues only when
                    // it returns true. State 3 is passed as the busy flag, and UctDb.isUserOffline
                    // decides the online flag.
                    if (usrModel.setOnine(!UctDb.isUserOffline(usrInfo.iState),(usrInfo.iState==3) ? true
                                    : false)) {
                        updateUserModel(usrModel);
                    }
                }

                if (isOnlineOnly) {
                    ArrayList<ZUserModel> oldChildren = groupModel
                            .getChindren();

                    for (ZUserModel usr : oldChildren) {
                        // contains uses ZUserModel.equals. Each member missing from the reply gets
                        // status 18, is marked offline and not busy, and then has its groups
                        // resorted.
                        if (!newChildren.contains(usr)) {
                            usr.setStatus(18);
                            usr.setOnine(false,false);
                            updateUserModel(usr);
                        }
                    }

                } else {
                    // The children are replaced outright, then a group resort is queued.
                    groupModel.setChildren(newChildren);
                    updateGroupModel();
                }
            }
        }
    }

    /**
     * The pending delayed save from loadOrganizeFormUct. A new UCT load cancels it without
     * interrupting, and the save task clears it when it finishes.
     */
    Future  saveOrganizeFuture = null;
    /**
     * 从UCT加载组织结构
     */
    public void loadOrganizeFormUct() {
        Log.d("UctDataModelMgr", "loadOrganizeFormUct()");
        bgExecutor.submit(new Runnable() {

            @Override
            public void run() {
                final HashMap<String, ZGroupModel> tmp_groupHm = new HashMap<String, ZGroupModel>();
                final HashMap<String, ZUserModel> tmp_usrHm = new HashMap<String, ZUserModel>();
                final ArrayList<ZGroupModel> tmp_groupList = new ArrayList<ZGroupModel>();
                // Both futures are cancelled before the UCT fetch: cancel(false) lets a save that
                // is already running finish, and cancel(true) interrupts a database load in
                // progress. A database load that still reaches its swap afterwards sees
                // isOrganizeLoadedFormUct and drops its data.
                Lock lock = readLock();
                lock.lock();
                try {
                    if ( saveOrganizeFuture != null)
                        saveOrganizeFuture.cancel(false);

                    //取消尚未完成的数据库加载任务
                    if (loadDataFromDbFuture != null) {
                        loadDataFromDbFuture.cancel(true);
                        loadDataFromDbFuture = null;
                    }

                } finally {
                    lock.unlock();
                }

                // The new organization is built in local collections; when the load reports
                // failure, nothing is replaced and the previous data stays.
                boolean bRet = uctDb.loadOrganizeFormUct(tmp_groupList,
                        tmp_groupHm, tmp_usrHm);

                if (bRet) {
                    Collections.sort(tmp_groupList);
                    // History and messages are reloaded, and the message load gets the new user
                    // map and group list.
                    uctDb.loadHisFromDb(UctDataModelMgr.this);
                    changedNotifyer.notifyHistoryListChanged(-1);
                    {
                        long time = System.currentTimeMillis();
                        uctDb.loadShortMsgFromDb(UctDataModelMgr.this,tmp_usrHm,tmp_groupList);
                        changedNotifyer.notifyMsgListChanged(-1,null);
                        long callTime = System.currentTimeMillis()-time;
                        Log.i("UctLib"," loadShortMsgFromDb time = "+callTime);
                    }
                    long time = System.currentTimeMillis();
                    final ArrayList<ZUserModel> _talkingList = uctDb.loadTalking(tmp_usrHm);
                    Collections.sort(_talkingList);
                    long callTime = System.currentTimeMillis()-time;
                    Log.i("UctLib"," loadTalking time = "+callTime);
                    {
                        @SuppressWarnings("unchecked")
                        final HashMap<String,ZGroupModel> groupHmCopy = (HashMap<String,ZGroupModel>)tmp_groupHm.clone();
                        @SuppressWarnings("unchecked")
                        final HashMap<String,ZUserModel> usrHmCopy = (HashMap<String,ZUserModel>)tmp_usrHm.clone();
                        @SuppressWarnings("unchecked")
                        final ArrayList<ZGroupModel> groupListCopy = (ArrayList<ZGroupModel>)tmp_groupList.clone();

                        Lock wlock = writeLock();
                        wlock.lock();
                        try {
                            // Setting the flag in the same locked step as the swap keeps the
                            // constructor's database load from overwriting this data.
                            isOrganizeLoadedFormUct = true;

                            groupHm = tmp_groupHm;
                            usrHm = tmp_usrHm;
                            groupList = tmp_groupList;
                            talkingList = _talkingList;
                            //延迟1秒保存组织结构
                            saveOrganizeFuture = dbExecutor.schedule(new Runnable() {

                                @Override
                                public void run() {
                                    long time = System.currentTimeMillis();
                                    // Runs on the database thread one second after the swap,
                                    // behind any database work already queued. A further UCT load
                                    // within that second cancels it and schedules its own.
                                    uctDb.saveOrganize();
                                    long callTime = System.currentTimeMillis()-time;
                                    Log.i("UctLib"," saveOrganize time = "+callTime);

                                    Lock lock = writeLock();
                                    lock.lock();
                                    try
                                    {
                                        // Cleared under the write lock because loadOrganizeFormUct
                                        // reads this field while holding dataLock.
                                        saveOrganizeFuture = null;
                                    }finally {
                                        lock.unlock();
                                    }
                                }
                            }, 1, TimeUnit.SECONDS);
                        } finally {
                            wlock.unlock();
                        }
                        changedNotifyer.notifyOrgnazieChanged(1);
                        changedNotifyer.notifyTalkingChanged();
                    }

                }
            }
        });
    }

    /**
     * 获取用户配置信息
     */
    public String getUserData(String key, String defaultValue) {
        // Takes the write lock because a missing key is written back. The first call for a key
        // stores defaultValue with a synchronous commit and returns it, so later calls return that
        // stored value even when they pass a different default.
        String retValue = defaultValue;
        Lock lock = writeLock();
        lock.lock();
        try {
            if (userConfig.contains(key))
                retValue = userConfig.getString(key, defaultValue);
            else {
                SharedPreferences.Editor editor = userConfig.edit();
                editor.putString(key, defaultValue);
                editor.commit();
            }
        } finally {
            lock.unlock();
        }

        return retValue;
    }

    /**
     * 存储用户配置信息
     */
    public void putUserData(String key, String value) {
        Lock lock = writeLock();
        lock.lock();
        try {
            // commit waits for the write to finish, and the write lock keeps this in order with
            // the write-back in getUserData.
            SharedPreferences.Editor editor = userConfig.edit();
            editor.putString(key, value);
            editor.commit();
        } finally {
            lock.unlock();
        }

    }

    /**
     * 添加群组
     */
    public void addGroupHmItem(ZGroupModel grp) {
        Lock lock = writeLock();
        lock.lock();
        try {
            // A number that is already present is ignored, which keeps groupHm and groupList free
            // of duplicates. A new group is appended at the end, and the queued updateGroupModel
            // later moves it to its sorted place.
            if (!groupHm.containsKey(grp.getTelno())) {
                groupHm.put(grp.getTelno(), grp);
                groupList.add(grp);
                updateGroupModel();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 清除blink信息
     *
     * @param telno
     * @param lockTel
     *            ：是否锁定该号码，如果锁定，则在有新短信时也不会将该号码置为新消息阶段 <br/>
     *            true: 锁定该号码
     */
    public void clearBlink(String telno, boolean lockTel) {
        Lock lock = writeLock();
        lock.lock();
        try {
            // With lockTel true the number is kept in mBlinkTelno, which _insertShortMsg checks
            // before setting blink on a group or on the receiver of a sent message; with false,
            // any kept number is cleared. Users are looked up before groups.
            mBlinkTelno = !lockTel ? "" : telno;
            ZUserModel model = usrHm.get(telno);
            if (model != null) {
                // A resort is queued only when setBlink reports a change by returning true.
                if (model.setBlink(false)) {
                    updateUserModel(model);
                }
            } else {
                ZGroupModel grpModel = groupHm.get(telno);
                if (grpModel != null) {
                    if (grpModel.setBlink(false)) {
                        updateGroupModel();
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    void updateGroupModel() {
        bgExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // Sorts a snapshot taken under the read lock while holding no lock, then swaps the
                // sorted list in under the write lock, so readers never see a half-sorted list;
                // listeners get code 2.
                ArrayList<ZGroupModel> tmpgrpList = UctDataModelMgr.this
                        .getGroupList();
                Collections.sort(tmpgrpList);
                Lock lock = writeLock();
                lock.lock();
                try {
                    groupList = tmpgrpList;
                } finally {
                    lock.unlock();
                }
                changedNotifyer.notifyOrgnazieChanged(2);
            }
        });

    }

    void updateUserModel(final ZUserModel usr) {
        bgExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // Iterates a copy of groupList, so the list can be swapped in the meantime. Each
                // group resorts the user among its children, and then listeners get code 3.
                List<ZGroupModel> grpList = getGroupList();
                for (ZGroupModel grp : grpList) {
                    grp.resortChildren(usr);
                }
                changedNotifyer.notifyOrgnazieChanged(3);
            }

        });

    }

    /**
     * 更新组在线状态
     *
     * @param dn
     * @param online_num
     * @param all_num
     */
    public void updateGrpOnline(String dn, int online_num, int all_num) {
        // Updates the group's shown name from the counts and notifies listeners with code 2; an
        // unknown number is ignored.
        ZGroupModel grp = getGroup(dn);
        if (grp != null) {
            grp.updateShowName(online_num, all_num);
            changedNotifyer.notifyOrgnazieChanged(2);
        }
    }

    /**
     * 更新用户在线状态
     *
     * @param telno
     * @param isOnline
     * @param isBusy
     */
    public void updateUserOnline(String telno, boolean isOnline, boolean isBusy) {
        // An unknown number is ignored, and a resort is queued only when setOnine returns true.
        ZUserModel model = getUser(telno);
        if (model != null && model.setOnine(isOnline, isBusy)) {
            updateUserModel(model);
        }
    }

    /**
     * 清减未读状态
     */
    public void clearUnReadedFlag(final ZShortMsgRecord record) {
        // Acts only on records still in the received list. When setReadedAndAddableObjList returns
        // true, the unread count drops by one and listeners are told. The database entry keyed by
        // the record's time is marked read either way.
        if (msg_recvied_List.contains(record)) {
            boolean bRet = record.setReadedAndAddableObjList();
            if (bRet) {
                Lock lock = writeLock();
                lock.lock();
                try {
                    m_unread_recvied_msg_num--;

                } finally {
                    lock.unlock();
                }
                changedNotifyer.notifyMsgListChanged(-1,null);
            }
            final long time = record.getTime();
            dbExecutor.submit(new Runnable() {
                public void run() {
                    uctDb.clearUnreadMsg(time);
                }
            });
        }
    }

    /**
     * 删除短消息记录
     */
    public void delShortMsg(final ZShortMsgRecord record) {
        // Sent and received messages are also removed from the group found by the receiver
        // number, or from the contact that _insertShortMsg added them to.
        if (record.getType() == 2
                || record.getType() == 1) {
            if (record.isGroupMsg()) {
                ZGroupModel model = UctDataModelMgr.this.getGroup(record
                        .getRecvTel());
                if (model != null) {
                    model.removeMsg(record);
                    changedNotifyer.notifyMsgListChanged(-1, model.getTelno());
                }
            } else {
                ZUserModel model = UctDataModelMgr.this
                        .getUser(record.getType() == 1 ? record.getSendTel() : record.getRecvTel());
                if (model != null) {
                    model.removeMsg(record);

                    changedNotifyer.notifyMsgListChanged(-1, model.getTelno());
                }
            }

        }
        // The record leaves its type list under the write lock. Deleting an unread received record
        // also lowers the unread count, so the count keeps matching the unread records that
        // remain.
        Lock lock = writeLock();
        lock.lock();
        try {
            switch (record.getType()) {
                case 2:
                    msg_send_List.remove(record);
                    break;
                case 3:
                    msg_tmp_List.remove(record);
                    break;
                case 1:
                    msg_recvied_List.remove(record);
                    if(!record.isReaded()){
                        m_unread_recvied_msg_num--;
                    }
                    break;
                default:
                    break;
            }
        } finally {
            lock.unlock();
        }
        changedNotifyer.notifyMsgListChanged(record.getType(),null);

        try {
            dbExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    // The database entry is identified by the record's type and its time.
                    uctDb.delShortMsg(record.getType(), record.getTime());
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入短消息记录
     */
    public void insertShortMsg(final String recvTel, final String sendTel,
            final String context, final int type, final boolean isGroupMsg) {
        // Sends a plain message with no extra info: info is null and both MMS ids are 0.
        insertShortMsg(recvTel, sendTel, context, type, isGroupMsg, null, 0, 0);
    }

    /**
     * 插入短消息记录
     */
    public void insertShortMsg(final String recvTel, final String sendTel,
            final String context, final int type, final boolean isGroupMsg,final ZShortMsgRecord.InfoObj info,final int MMS_msgid,final int MMS_flagId) {
        // The unread count rises at once on the caller's thread, before the background thread
        // builds the record. For a moment, getUnreadShortMsgCount can be ahead of the received
        // list.
        if (type == 1) {
            Lock lock = writeLock();
            lock.lock();
            try {
                m_unread_recvied_msg_num++;
            } finally {
                lock.unlock();
            }

        }

        try {
            bgExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    // Record creation, model linking and list insertion happen on the background
                    // thread, and only then is the database save queued, so the save always
                    // follows the in-memory insert.
                    final ZShortMsgRecord record = _insertShortMsg(recvTel,
                            sendTel, context, type, isGroupMsg);
                    record.setInfo(MMS_msgid,MMS_flagId,info);
                    changedNotifyer.notifyMsgListChanged(type, null);
                    dbExecutor.submit(new Runnable() {

                        @Override
                        public void run() {
                            record.saveToDb(uctDb);
                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入短消息记录
     * @return
     */
    private ZShortMsgRecord _insertShortMsg(String recvTel, String sendTel,
            String context, int type, boolean isGroupMsg) {
        // The fifth argument is 2 for group messages and 1 otherwise.
        ZShortMsgRecord record = new ZShortMsgRecord(recvTel, sendTel, context,
                type, isGroupMsg ? 2 : 1);

        // Only received (1) and sent (2) records are linked to a group or user model; temporary
        // records (3) go only into msg_tmp_List.
        if (type == 2 || type == 1) {
            if (isGroupMsg) {
                ZGroupModel model = getGroup(recvTel);
                if (model != null) {
                    model.addMsg(record);
                    // A group blinks only for received messages, and only when it is not the
                    // number kept by clearBlink.
                    if (type == 1
                            && !model.getTelno().equals(mBlinkTelno)) {
                        if (model.setBlink(true)) {
                            updateGroupModel();
                        }
                    }

                    changedNotifyer.notifyMsgListChanged(type, model.getTelno());
                }
            } else {
                // A sent message is attached to the receiver's contact and a received one to the
                // sender's, and both move that contact into the recent list through insertTaking.
                // The sent branch skips blinking for the number in mBlinkTelno, while the received
                // branch sets blink in every case.
                if (type == 2) {
                    ZUserModel model = getUser(recvTel);
                    if (model != null) {
                        model.addMsg(record);
                        if (!model.getTelno().equals(mBlinkTelno)) {
                            if (model.setBlink(true)) {
                                updateUserModel(model);
                            }
                        }
                        changedNotifyer.notifyMsgListChanged(type, model.getTelno());
                        insertTaking(model.getTelno(), 1);
                    }
                } else if (type == 1) {
                    ZUserModel model = getUser(sendTel);
                    if (model != null) {
                        model.addMsg(record);
                        if (model.setBlink(true)) {
                            updateUserModel(model);
                        }
                        changedNotifyer.notifyMsgListChanged(type,model.getTelno());
                        insertTaking(model.getTelno(), 1);
                    }
                }
            }
        }

        Lock lock = writeLock();
        lock.lock();
        try {
            switch (type) {
                case 2:
                    // The newest record goes to index 0, then the list is trimmed to MAX_MSG_NUM
                    // from the tail.
                    msg_send_List.add(0, record);
                    checkListNum(msg_send_List, MAX_MSG_NUM);
                    break;
                case 3:
                    msg_tmp_List.add(0, record);
                    checkListNum(msg_tmp_List, MAX_MSG_NUM);
                    break;
                case 1:
                    msg_recvied_List.add(0, record);
                    // When the list was within the cap, the new record makes it 201 long and the
                    // oldest is evicted. If that evicted record was unread, the count drops by one
                    // to match the list.
                    ZShortMsgRecord removeShortMsg = (ZShortMsgRecord) checkListNum(
                            msg_recvied_List, MAX_MSG_NUM);
                    if (removeShortMsg != null
                            && !removeShortMsg.isReaded()) {

                        m_unread_recvied_msg_num--;
                    }
                    break;
                default:
                    break;
            }
        } finally {
            lock.unlock();
        }
        return record;
    }

    /**
     * Only type 1 is handled; other types do nothing. The user must already be in usrHm, otherwise
     * the method returns, through finally, without notifying or saving. A user already in the list
     * keeps its position, while a new one goes to index 0 and the list is cut back to
     * MAX_TALKING_NUM.
     */
    public void insertTaking(final String telno, final int type) {
        if (type == 1) {
            Lock lock = writeLock();
            lock.lock();
            try {
                ZUserModel user = usrHm.get(telno);
                if (user != null) {
                    if (!talkingList.contains(user))
                        talkingList.add(0, user);
                    checkListNum(talkingList, MAX_TALKING_NUM);
                } else
                    return;
            } finally {
                lock.unlock();
            }
            changedNotifyer.notifyTalkingChanged();
            // Persisted on the database thread after listeners have been told.
            dbExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    uctDb.insertTalking(telno, type);
                }
            });

        }
    }

    /**
     * Removes from the tail until the size equals maxNum. It returns the last element removed,
     * which is the one that was at index maxNum, or null when nothing was removed. For example,
     * size 202 with maxNum 200 removes index 201 and then index 200, and returns the element that
     * was at index 200.
     */
    private Object checkListNum(ArrayList list, int maxNum) {
        Object o = null;
        if (list.size() > maxNum) {
            for (int i = list.size() - 1; i >= maxNum; --i) {
                o = list.remove(i);
            }
        }
        return o;
    }

    /**
     * 删除通话记录
     */
    public void delHistory(final ZHistoryRecordModel record) {
        Lock lock = writeLock();
        lock.lock();
        try {
            // The key must be built exactly as insertHistory builds it, telno + ":" + type, or the
            // lookup map keeps the deleted record.
            historyHm.remove(record.getTelno() + ":" + record.getType());
            switch (record.getType()) {
                case 3:
                    his_callout_List.remove(record);
                    break;
                case 1:
                    his_missed_List.remove(record);
                    break;
                case 2:
                    his_recvied_List.remove(record);
                    break;
                default:
                    break;
            }
        } finally {
            lock.unlock();
        }
        changedNotifyer.notifyHistoryListChanged(record.getType());

        dbExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // The database entry is identified by type and number, matching one history record
                // for each number and type.
                uctDb.delHistory(record.getType(), record.getTelno());
            }
        });
    }

    /**
     * 插入历史通话记录
     */
    public void insertHistory(final int type, final String tel, final long time) {
        ZHistoryRecordModel record = null;
        Lock lock = writeLock();
        lock.lock();
        try {
            // A new number and type pair creates a record stamped with the given time, puts it at
            // the front and trims the list to MAX_HIS_NUM. A repeated pair updates its existing
            // record with the current clock time instead of the time argument, and moves it to the
            // front of its list.
            record = historyHm.get(tel + ":" + type);
            if (record == null) {
                record = new ZHistoryRecordModel(tel, type);
                record.update(time);
                historyHm.put(tel + ":" + type, record);
                switch (type) {
                    case 3:
                        his_callout_List.add(0, record);
                        checkListNum(his_callout_List, MAX_HIS_NUM);
                        break;
                    case 1:
                        his_missed_List.add(0, record);
                        checkListNum(his_missed_List, MAX_HIS_NUM);
                        break;
                    case 2:
                        his_recvied_List.add(0, record);
                        checkListNum(his_recvied_List, MAX_HIS_NUM);
                        break;
                    default:
                        break;
                }
            } else {
                record.update(System.currentTimeMillis());
                switch (type) {
                    case 3:
                        his_callout_List.remove(record);
                        his_callout_List.add(0, record);
                        break;
                    case 1:
                        his_missed_List.remove(record);
                        his_missed_List.add(0, record);
                        break;
                    case 2:
                        his_recvied_List.remove(record);
                        his_recvied_List.add(0, record);
                        break;
                    default:
                        break;
                }
            }

        } finally {
            lock.unlock();
        }

        changedNotifyer.notifyHistoryListChanged(type);

        // Saved on the database thread after listeners are notified; the same record object is
        // saved whether it was new or updated.
        final ZHistoryRecordModel model = record;
        dbExecutor.submit(new Runnable() {

            @Override
            public void run() {
                model.saveToDb(uctDb);
            }
        });

    }

    /**
     * 刷新短消息定制方案
     *
     */
    public void refreshMsgModelData() {
        // Runs on the main looper rather than the database thread. The template map is re-read
        // from the database and replaced as a whole before listeners are told.
        UCTUtils.getMainLoopHander().post(new Runnable() {

            @Override
            public void run() {
                msgModel = uctDb.getMsgModel();
                changedNotifyer.notifyMsgModelChanged();
            }
        });
    }

    /**
     * 插入短消息定制方案
     *
     */
    public void insertMsgModel(final String content) {
        UCTUtils.getMainLoopHander().post(new Runnable() {

            @Override
            public void run() {
                // Writing, re-reading and notifying happen in one main-thread task, so listeners
                // see a map that already includes the new template.
                uctDb.insertMsgModel(content);
                msgModel = uctDb.getMsgModel();
                changedNotifyer.notifyMsgModelChanged();
            }
        });
    }

    /**
     * 删除短消息定制方案
     *
     */
    public void deleteMsgModel(final String id) {
        UCTUtils.getMainLoopHander().post(new Runnable() {

            @Override
            public void run() {
                // Deleting, re-reading and notifying happen in one main-thread task, so listeners
                // see a map without the removed template.
                uctDb.deleteMsgModel(id);
                msgModel = uctDb.getMsgModel();
                changedNotifyer.notifyMsgModelChanged();
            }
        });
    }

    /**
     * 更新短消息定制方案
     *
     */
    public void updateMsgModel(final String id, final String content) {
        UCTUtils.getMainLoopHander().post(new Runnable() {

            @Override
            public void run() {
                // Updating, re-reading and notifying happen in one main-thread task, so listeners
                // see the changed content.
                uctDb.updateMsgModel(id, content);
                msgModel = uctDb.getMsgModel();
                changedNotifyer.notifyMsgModelChanged();
            }
        });
    }

    /**
     * 获取消息定制方案
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> getMsgModelList() {
        Lock lock = readLock();

        lock.lock();
        try {
            // Returns a shallow copy of the template map; null comes back only if the clone
            // throws.
            return (HashMap<String, String>) msgModel.clone();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

        return null;
    }
}
