/*
 * Keeps a local SQLite copy of the organisation tree, message templates, call history, short
 * messages, user settings and recent talk partners, and rebuilds in-memory group and user models
 * from it. Each public or package method borrows the helper's shared connection through
 * getWritableDatabase or getReadableDatabase, which hand out null until the constructor has opened
 * the file once and set isDbOk. Group and user data can come either from the stored tables or live
 * from UctApi, and saveOrganize copies the live result into the tables. Writes that touch more
 * than one row run inside one transaction, and inserts into history, messages and talk partners
 * end with a delete that trims each to a fixed size.
 */
package com.android.uct.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.android.uct.GRP_INFO;
import com.android.uct.USER_INFO;
import com.android.uct.UctApi;
import com.android.uct.util.UCTUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UctDb {
	
	/**
	 * Treats the three status codes 0x11, 0x12 and 0x13 as offline; every other value, busy (3)
	 * included, counts as online.
	 */
	public static boolean  isUserOffline(int status){
		return status==UctDb.Status_VLR_USER_STATUS_LOGOUT ||
				status==UctDb.Status_VLR_USER_STATUS_UNREACH ||
				status==UctDb.Status_VLR_USER_STATUS_NOT_EXIST;
	}
	
	/**
	 * Compares against the private group constants, which hold the same three values as the user
	 * ones.
	 */
	public static boolean  isGroupOffline(int status){
		return status==UctDb.Status_GROUP_STATUS_LOGOUT ||
				status==UctDb.Status_GROUP_STATUS_UNREACH ||
				status==UctDb.Status_GROUP_STATUS_NOT_EXIST;
	}
	
    private static final int Status_GROUP_STATUS_NOT_EXIST=0x13 ;
    private static final int Status_GROUP_STATUS_LOGOUT =0x11 ;// %未签入  Z_LOGOUT
    private static final int Status_GROUP_STATUS_UNREACH=0x12 ;// %不可达  Z_UNREACH
    
    public static final int Status_VLR_USER_STATUS_NOT_EXIST=0x13 ;
    public static final int Status_VLR_USER_STATUS_LOGOUT =0x11 ;// %未签入  Z_LOGOUT
    public static final int Status_VLR_USER_STATUS_UNREACH=0x12 ;// %不可达  Z_UNREACH
    public static final int Status_VLR_USER_STATUS_BUSY   =   3 ;// %忙    Z_BUSY 
	
	private static final String TAG = "UctDataBase";
	private static String DATABASE_NAME = "uctdb.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs, which drops every
     * table, so all stored data is lost.
     */
    private static final int DATABASE_VERSION = 21;
    private static final String TABLE_GROUP = "uctgroup";
    private static final String TABLE_USER = "uctuser";
    private static final String TABLE_GROUP_USER = "uctgrpuser";
    private static final String TABLE_HISTORY = "ucthistory";
    private static final String TABLE_Talking = "ucttalking";
    private static final String TABLE_MESSAGE = "uctmsg";
    private static final String TABLE_MSG_MODEL = "uctmsgmodel";
    private static final String TABLE_OPLOG = "uctoplog";
    private static final String TABLE_USER_CONFIG = "uctusercfg";
    private static final String SQL_ClearUnreadMsg = "update uctmsg set imsgread = 1 where ";
    /**
     * Used as a delete clause after an insert: when more than 50 rows share the type, it removes
     * the single row with the smallest _id of that type. With 51 rows of type 2, the oldest type-2
     * row goes and 50 remain; only one row is removed per call.
     */
    private final static String WHERE_CHECK_HISTORY_FULL = " (select count(_id) from "+TABLE_HISTORY+" where ihistype=? ) >  50 and _id = (select min(_id) from "+TABLE_HISTORY+" where ihistype=? )  ";
    /**
     * Same trimming rule as the history clause but with a limit of 200 rows per imsgtype; both
     * placeholders take the same type value.
     */
    private final static String WHERE_CHECK_MSG_FULL = " (select count(_id) from "+TABLE_MESSAGE+" where imsgtype =?  ) > 200 and _id = (select min(_id) from "+TABLE_MESSAGE+" where imsgtype =?  )  ";
    /**
     * No type filter here: the whole talk table is capped, so an eleventh row removes the row with
     * the lowest _id.
     */
    private final static String WHERE_CHECK_TALKING_FULL = " (select count(_id) from "+TABLE_Talking+" ) >  10 and _id = (select min(_id) from "+TABLE_Talking+" )  ";
    /**
     * Gate for every database access; while false the two accessors return null and callers
     * quietly do nothing.
     */
    private boolean isDbOk = false;
    private DatabaseHelper mOpenHelper;
    private Context context;
    /**
     * Set by the anonymous helper's onCreate, so it becomes true only when the tables were just
     * built during the open in the constructor.
     */
    private boolean mIsFirstCreate=false;
    public UctDb(Context context) {
        this.context = context;
        File mf = context.getDatabasePath(DATABASE_NAME);
        // Creates the databases directory when it is missing; if mkdirs fails, a single mkdir is
        // tried and the flag stays false until the open attempt below decides it.
        if(!mf.getParentFile().exists()){
        	boolean ret = mf.getParentFile().mkdirs();
        	if(!ret){
        		mf.getParentFile().mkdir();
        		isDbOk=false;
        		
        	}
        }

        // onCreate is overridden here rather than in DatabaseHelper so it can reach this
        // instance's flag. Because onUpgrade calls onCreate through normal dispatch, an upgrade
        // also sets the flag and reseeds the templates.
        mOpenHelper = new DatabaseHelper(context) {
        	@Override
        	public void onCreate(SQLiteDatabase db) {
        		super.onCreate(db);
        		mIsFirstCreate=true;
        	}
		};
		try {
			// Opening once forces the helper to create or upgrade the schema now; the handle is
			// closed straight away and the helper reopens it lazily on the next request.
			mOpenHelper.getWritableDatabase().close();
			isDbOk=true;
		} catch (Throwable e) {
			e.printStackTrace();
			isDbOk=false;
		}
		// Must come after isDbOk is set, because insertMsgModel gets its database through
		// getWritableDatabase, which returns null while the flag is false, and every template
		// insert would be skipped.
		if(mIsFirstCreate){
			initMsgModel();
			mIsFirstCreate=false;
		}
    }

	public void dispose() {
		mOpenHelper.close();
	}

	/**
	 * Copies src into des in 1024-byte chunks; des is opened first, so it is created or truncated
	 * even if src then fails to open. Errors are printed, not thrown, and both streams are closed
	 * separately so a failure on one close does not skip the other.
	 */
	private void copyfile(File src, File des) {
		FileInputStream in = null;  
        FileOutputStream out = null;  
        try {  
            out = new FileOutputStream(des);  

            in = new FileInputStream(src);  
            byte[] buf = new byte[1024];  
            int len;  
            while ((len = in.read(buf)) > 0) {  
                out.write(buf, 0, len);  
            }
            out.flush();
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
            if(out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
	}

    /**
     * Owns the schema; the file name and version come from the outer constants, and a version
     * change throws away all data instead of migrating it.
     */
    static private class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // All nine CREATE statements commit together, so a failure midway leaves no partial
            // schema behind.
            db.beginTransaction();
            try {
            db.execSQL("CREATE TABLE "+ TABLE_GROUP +" (_id INTEGER PRIMARY KEY,grptel TEXT,grpname TEXT,grpicon TEXT,igrpblink INTEGER,igrpstatus INTEGER);");
            db.execSQL("CREATE TABLE "+ TABLE_USER +" (_id INTEGER PRIMARY KEY,usrtel TEXT,usrname TEXT,usricon TEXT,iusrtype INTEGER,iusrstatus INTEGER,iusrblink INTEGER,iusronline INTEGER);");
            db.execSQL("CREATE TABLE "+ TABLE_GROUP_USER +" (_id INTEGER PRIMARY KEY,usrtel TEXT,grptel TEXT);");
            db.execSQL("CREATE TABLE "+ TABLE_HISTORY +" (_id INTEGER PRIMARY KEY,ihistel TEXT,ihistype INTEGER,ihistime INTEGER,ihiscout INTEGER,ihislong INTEGER );");
            db.execSQL("CREATE TABLE "+ TABLE_MESSAGE +" (_id INTEGER PRIMARY KEY,msgrecvtel TEXT,msgsendtel TEXT,msgcontent TEXT,imsgdata1 TEXT,imsgdata2 TEXT,imsgdata3 TEXT,imsgmmstype INTEGER,imsgmmsmsgid INTEGER,imsgmmsflagId INTEGER,imsgtype INTEGER,imsgucttype INTEGER,imsgtime INTEGER,imsgread INTEGER );");
            db.execSQL("CREATE TABLE "+ TABLE_MSG_MODEL +" (_id INTEGER PRIMARY KEY,content TEXT);");
            db.execSQL("CREATE TABLE "+ TABLE_OPLOG +" (_id INTEGER PRIMARY KEY,logresult TEXT,logopdesc TEXT,ilogtime INTEGER,itaste INTEGER);");
            db.execSQL("CREATE TABLE "+ TABLE_USER_CONFIG +" (_id INTEGER PRIMARY KEY,datakey TEXT,datavalue TEXT);");
            db.execSQL("CREATE TABLE "+ TABLE_Talking +" (_id INTEGER PRIMARY KEY,talktelno TEXT,talkType INTEGER,talkActiveTime INTEGER);");
            db.setTransactionSuccessful();
            }finally{
                db.endTransaction();  
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Every table is dropped inside one transaction before onCreate rebuilds them, so the
            // recreated tables start empty.
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_USER);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPLOG);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_CONFIG);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_Talking);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSG_MODEL);
                db.setTransactionSuccessful();
                }finally {
                db.endTransaction();
                }
            onCreate(db);
        }
        
        
    }

	/**
	 * Holds one row of the group-user link table while the links are matched to groups in
	 * loadOrganizeFromDb.
	 */
	private class GROUP_USER {
		
		GROUP_USER(String grpTel,String usrTel) {
			this.grpTel = grpTel;
			this.usrTel = usrTel;
		}

		String grpTel;
		String usrTel;
	}
    
    /**
     * Fills the three caller-owned collections from the stored tables. Users are read first into
     * usrHm, keyed by telno, so that group membership rows can be resolved against it. An empty
     * user table ends the load before any group is read.
     */
    void loadOrganizeFromDb(ArrayList<ZGroupModel> groupList,
    		HashMap<String, ZGroupModel> groupHm,
    		HashMap<String, ZUserModel> usrHm) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	if(db == null) return ;
    	String ua_sql = "select * from "+TABLE_USER;
    	Cursor cursor = db.rawQuery(ua_sql,null);
    	if (cursor==null||!cursor.moveToFirst())  {
    		UCTUtils.closeCursor(cursor);
            return;
        }
    	try {
			do {
				ZUserModel usrModel = new ZUserModel();
				usrModel.loadFromCursor(cursor);
				usrHm.put(usrModel.getTelno(), usrModel);
			}while(cursor.moveToNext());
		} finally{
			UCTUtils.closeCursor(cursor);
		}
    	String ga_sql = "select * from "+TABLE_GROUP;
    	Cursor groupCursor = db.rawQuery(ga_sql,null);
    	String grfriend_sql = "select * from "+TABLE_GROUP_USER;
    	Cursor groupuserCursor = db.rawQuery(grfriend_sql,null);
    	ArrayList<GROUP_USER> group_user_List = new ArrayList<GROUP_USER>();
    	// When there are no groups, or the link query gave no cursor, both cursors are released
    	// and the lists stay as they are; an empty link table alone still loads the groups, just
    	// with no children.
    	if ((groupCursor==null||!groupCursor.moveToFirst())||groupuserCursor==null) {
    		UCTUtils.closeCursor(groupCursor);
    		UCTUtils.closeCursor(groupuserCursor);
            return;
        }
    	try {
    		if (groupuserCursor==null||!groupuserCursor.moveToFirst()) {
    			
    		}else {
    			int usrTelColIndex = groupuserCursor.getColumnIndex("usrtel");
    			int grpTelColIndex = groupuserCursor.getColumnIndex("grptel");
    			do {
    				String grpTel = groupuserCursor.getString(grpTelColIndex);
    				String usrtel = groupuserCursor.getString(usrTelColIndex);
    				group_user_List.add(new GROUP_USER(grpTel, usrtel));
    			}while(groupuserCursor.moveToNext());
    		}
    		// Each group scans the remaining links backwards and removes the ones it matches, so
    		// removal by index never shifts an entry not yet visited and later groups search a
    		// shorter list. With links at indexes 0 to 2, i goes 2, 1, 0.
    		do {
    			ZGroupModel grpModel = new ZGroupModel();
    			grpModel.loadFromCursor(groupCursor);
    			groupHm.put(grpModel.getTelno(), grpModel);
    			groupList.add(grpModel);
    			ArrayList<ZUserModel> chidren = new ArrayList<ZUserModel>();
    			int size = group_user_List.size() - 1;
				for (int i = size; i >= 0; i--)
				{
					if (grpModel.getTelno().equals(group_user_List.get(i).grpTel))
					{
						// A link whose user is not in usrHm adds no child, but the link is still
						// removed.
						ZUserModel usrModel = usrHm.get(group_user_List.get(i).usrTel);
						if (usrModel != null)
						{
							chidren.add(usrModel);
						}
						group_user_List.remove(i);
					}
				}
				grpModel.setChildren(chidren);
    		} while (groupCursor.moveToNext());
		} finally{
			UCTUtils.closeCursor(groupCursor);
			UCTUtils.closeCursor(groupuserCursor);
		}
		SQLiteDatabase.releaseMemory();
    }
    
    

	/**
	 * Builds the same models live from UctApi instead of the tables, and returns false only when
	 * the group query returns a non-zero code. Models already in groupHm or usrHm are reused and
	 * updated in place, while groupList is only appended to, so repeated calls without clearing it
	 * add the same groups again.
	 */
	public boolean loadOrganizeFormUct(ArrayList<ZGroupModel> groupList, HashMap<String, ZGroupModel> groupHm,
			HashMap<String, ZUserModel> usrHm) {
		ArrayList<GRP_INFO> grpList = new ArrayList<GRP_INFO>();
		int ret = UctApi.do_UCTQueryGList("", grpList);
        if (ret == 0)
        {
        	ArrayList<USER_INFO> usrList = new ArrayList<USER_INFO>();
        	for (GRP_INFO grp : grpList) {
        		// Groups with an empty name are skipped entirely, and their members are not
        		// queried.
        		if(TextUtils.isEmpty(grp.grp_name)){
        			continue;
        		}
    			ZGroupModel grpModel = groupHm.get(grp.grp_id);
    			if (grpModel == null){
    				grpModel = new ZGroupModel(grp.grp_id);
    				groupHm.put(grp.grp_id, grpModel);
    			}
                groupList.add(grpModel);
				grpModel.setName(grp.grp_name);
				// One list is reused for every group, so it is cleared before each membership
				// query refills it.
				usrList.clear();
				UctApi.do_UCTQueryUList(grp.grp_id, usrList);
				ArrayList<ZUserModel> chidren = new ArrayList<ZUserModel>();
    			for (USER_INFO usrInfo : usrList) {
    				if(TextUtils.isEmpty(usrInfo.Name)){
    				    continue;
    				}
    				ZUserModel usrModel = usrHm.get(usrInfo.Uid);
    				if (usrModel == null){
    					usrModel = new ZUserModel(usrInfo.Uid);
    					usrHm.put(usrInfo.Uid, usrModel);
    				}
    				usrModel.setIcon(usrInfo.Icon);
    				usrModel.setName(usrInfo.Name);
    				usrModel.setStatus(usrInfo.iState);
    				usrModel.setUserType(usrInfo.iType);
    				// Online is the inverse of isUserOffline, and busy means state 3: state 0x12
    				// gives offline and not busy, while state 3 gives online and busy.
    				usrModel.setOnine((!isUserOffline(usrInfo.iState)),(usrInfo.iState == Status_VLR_USER_STATUS_BUSY));
    				chidren.add(usrModel);
    			}
    			grpModel.setChildren(chidren);
        	}
        }else{
        	return false;
        }
		SQLiteDatabase.releaseMemory();
		return true;
	}
	/**
	 * Replaces the stored organisation with the live one from UctApi. Every statement is built
	 * first and then run in one transaction, so the three DELETEs and all inserts commit together.
	 * If the group query fails, the method returns before any change is made.
	 */
	void saveOrganize() {
		SQLiteDatabase db = this.getWritableDatabase();
		if(db == null) return ;
		ArrayList<String> insertSqlList = new ArrayList<String>();
		ArrayList<GRP_INFO> grpList = new ArrayList<GRP_INFO>();
		int ret = UctApi.do_UCTQueryGList("", grpList);
        if (ret == 0)
        {
        	insertSqlList.add("DELETE from " + TABLE_GROUP);
        	insertSqlList.add("DELETE from " + TABLE_USER);
        	insertSqlList.add("DELETE from " + TABLE_GROUP_USER);
        	// These sets make sure a group or a user who appears more than once is inserted only
        	// once, while a link row is still added for each membership.
        	HashSet<String> grpMap = new HashSet<String>();
        	HashSet<String> usrMap = new HashSet<String>();
        	StringBuffer sqlBuf = new StringBuffer();
        	ArrayList<USER_INFO> usrList = new ArrayList<USER_INFO>();
        	for (GRP_INFO grp : grpList) {
        		usrList.clear();
        		UctApi.do_UCTQueryUList(grp.grp_id, usrList);
	        	if(!grpMap.contains(grp.grp_id)){
	        		sqlBuf.setLength(0);
	        		// Values are put into the SQL text through sqlText, and the icon, status and
	        		// blink columns are filled with an empty string or 0.
	        		sqlBuf.append(" insert into " + TABLE_GROUP + " (grptel,grpname,grpicon,igrpstatus,igrpblink) values (");
	        		sqlBuf.append(" '").append(sqlText(grp.grp_id)).append("' , ");
	        		sqlBuf.append(" '").append(sqlText(grp.grp_name)).append("' , ");
	        		sqlBuf.append(" '").append("").append("' , ");
	        		sqlBuf.append("0, ");
	        		sqlBuf.append("0 ");
	        		sqlBuf.append(") ");
	        		insertSqlList.add(sqlBuf.toString());
	        		grpMap.add(grp.grp_id);
	        	}
				for (USER_INFO usrInfo : usrList) {
					if(!usrMap.contains(usrInfo.Uid)){
						sqlBuf.setLength(0);
		        		sqlBuf.append(" insert into " + TABLE_USER + " (usrtel,usrname,usricon,iusrtype,iusrstatus,iusronline,iusrblink) values (");
		        		sqlBuf.append(" '").append(sqlText(usrInfo.Uid)).append("' , ");
		        		sqlBuf.append(" '").append(sqlText(usrInfo.Name)).append("' , ");
		        		sqlBuf.append(" '").append(sqlText(usrInfo.Icon)).append("' , ");
		        		sqlBuf.append(usrInfo.iType).append(", ");
		        		// Status, online and blink are stored as 0; live state is not kept in this
		        		// table.
		        		sqlBuf.append("0, ");
		        		sqlBuf.append("0, ");
		        		sqlBuf.append("0 ");
		        		sqlBuf.append(") ");
		        		insertSqlList.add(sqlBuf.toString());
		        		usrMap.add(usrInfo.Uid);
					}
	        		sqlBuf.setLength(0);
	        		sqlBuf.append(" insert into " + TABLE_GROUP_USER + " (usrtel,grptel) values (");
	        		sqlBuf.append(" '").append(sqlText(usrInfo.Uid)).append("' , ");
	        		sqlBuf.append(" '").append(sqlText(grp.grp_id)).append("' ");
	        		sqlBuf.append(") ");
	        		insertSqlList.add(sqlBuf.toString());
				}
        	}
        }else{
        	return ;
        }
        db.beginTransaction();
        try {
			for(String sql : insertSqlList){
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
		SQLiteDatabase.releaseMemory();
    }
	
	/**
	 * Returns every stored key/value pair. A later row with the same key overwrites an earlier one
	 * in the map, and a null database or an empty table yields an empty map.
	 */
	HashMap<String, String> loadUserCfg() {
		HashMap<String, String> configHm = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		if(db == null) return configHm;
		Cursor cursor = db.rawQuery("select * from " + TABLE_USER_CONFIG, null);
		if (cursor==null||!cursor.moveToFirst())  {
			UCTUtils.closeCursor(cursor);
			return configHm;
		}
    	try {
    		int keyColIndex = cursor.getColumnIndex("datakey");
    		int valueTelColIndex = cursor.getColumnIndex("datavalue");
    		do {
    			String key =  cursor.getString(keyColIndex);
    			String value =  cursor.getString(valueTelColIndex);
    			configHm.put(key, value);
    		}while(cursor.moveToNext());
		} finally{
			UCTUtils.closeCursor(cursor);
		}
		SQLiteDatabase.releaseMemory();
		return configHm;
	}
    /**
     * Updates the row with this key, or inserts one when no row matched, inside one transaction;
     * keys written only through here stay unique.
     */
    void insertUserConfig(String key,String value) {
    	if(!isDbOk){
			return;
		}
    	SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("datakey", key);
		values.put("datavalue", value);
		StringBuffer whereBuffer = new StringBuffer();
		whereBuffer.append("datakey").append(" ='").append(sqlText(key)).append("' ");
		db.beginTransaction();
		try {
			int count = db.update(TABLE_USER_CONFIG, values, whereBuffer.toString(), null);
			if (count <= 0) {
				db.insert(TABLE_USER_CONFIG, "datakey", values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
    }
     
    /**
     * Keeps one row per tel and type: any old row for that pair is deleted, the new one is
     * inserted, and then the type is trimmed to 50 rows, all in one transaction.
     */
    void insertHistory(int type, String tel, long time, int callCount, long timeLong)
    { 
    	SQLiteDatabase db = getWritableDatabase();
    	if(db == null) return;
    	db.beginTransaction();
    	try {
	    	StringBuffer buf = new StringBuffer(" delete from ");
	    	buf.append(TABLE_HISTORY).append(" where ").append("ihistel").append("='").append(sqlText(tel)).append("' ");
	    	buf.append(" and ").append("ihistype").append(" =  ").append(type);
	    	db.execSQL(buf.toString());
	    	ContentValues values = new ContentValues();
	    	values.put("ihistel", tel);
	    	values.put("ihistype", type);
	    	values.put("ihistime", time);
	    	values.put("ihiscout", callCount);
	    	values.put("ihislong", timeLong);
	    	db.insert(TABLE_HISTORY, "ihistel", values);
	    	db.delete(TABLE_HISTORY, WHERE_CHECK_HISTORY_FULL, new String[] { "" + type, "" + type });
    		db.setTransactionSuccessful();
    	} finally {
    		db.endTransaction();
    	}
    	SQLiteDatabase.releaseMemory();
    }
    
    /**
     * Deletes every history row for this tel and type, outside any explicit transaction.
     */
    void delHistory(int type,String tel)
    { 
    	SQLiteDatabase db = getWritableDatabase();
    	if(db == null) return;
    	StringBuffer buf = new StringBuffer("delete from ");
    	buf.append(TABLE_HISTORY).append(" where ").append("ihistel").append("='").append(sqlText(tel)).append("' ");
    	buf.append(" and ").append("ihistype").append("=").append(type);
    	db.execSQL(buf.toString());
    }
    
    /**
     * Returns the rows of one type, newest ihistime first; the type number is put directly into
     * the query text.
     */
    private ArrayList<ZHistoryRecordModel> loadHistoryList(int type)
    {
    	ArrayList<ZHistoryRecordModel> list = new ArrayList<ZHistoryRecordModel>();
    	SQLiteDatabase db = this.getReadableDatabase();
    	if(db == null) return list;
    	Cursor cursor = db.rawQuery("select * from " + TABLE_HISTORY + " where ihistype = " + type + " order by " + "ihistime" + " desc", null);
    	if (cursor==null||!cursor.moveToFirst())  {
    		UCTUtils.closeCursor(cursor);
            return list;
        }
		try {
			do {
				ZHistoryRecordModel record = new ZHistoryRecordModel();
				record.loadFromCursor(cursor);
				list.add(record);
			} while (cursor.moveToNext());
		} finally {
			UCTUtils.closeCursor(cursor);
		}
		SQLiteDatabase.releaseMemory();
		return list;
    }
    
    /**
     * Loads types 3, 1 and 2 into the lists the code names callout, missed and received, and
     * indexes all of them by "tel:type", for example "1001:3". The key includes the type, so
     * entries from different lists do not overwrite one another.
     */
    void loadHisFromDb(UctDataModelMgr mgr) {
    	HashMap<String, ZHistoryRecordModel> historyHm = new HashMap<String, ZHistoryRecordModel>();
    	ArrayList<ZHistoryRecordModel> his_callout_List = this.loadHistoryList(3);
		ArrayList<ZHistoryRecordModel> his_missed_List = this.loadHistoryList(1);
		ArrayList<ZHistoryRecordModel> his_recvied_List = this.loadHistoryList(2);
		for (ZHistoryRecordModel record : his_callout_List) {
			historyHm.put(record.getTelno() + ":" + record.getType(), record);
		}
		for (ZHistoryRecordModel record : his_missed_List) {
			historyHm.put(record.getTelno() + ":" + record.getType(), record);
		}
		for (ZHistoryRecordModel record : his_recvied_List) {
			historyHm.put(record.getTelno() + ":" + record.getType(), record);
		}
		mgr.setHisList(his_callout_List, his_missed_List, his_recvied_List,historyHm);
	}
    
    /**
     * Returns the templates keyed by their _id as text, in the order the cursor gives them, which
     * the LinkedHashMap keeps. Rows with an empty id or content are left out.
     */
    public HashMap<String, String> getMsgModel(){
    	LinkedHashMap<String, String> retVal=new LinkedHashMap<String, String>();
    	SQLiteDatabase db = this.getReadableDatabase();
    	if(db == null) return retVal;
    	String getList_sql = "select * from "+TABLE_MSG_MODEL;
    	Cursor cursor = db.rawQuery(getList_sql,null);
    	while (cursor.moveToNext()){
    		String id = cursor.getString(cursor.getColumnIndex("_id"));
    		String content = cursor.getString(cursor.getColumnIndex("content"));
    		if(!TextUtils.isEmpty(id)&&!TextUtils.isEmpty(content))
    		retVal.put(id, content);
    	}
    	if(cursor!=null&&!cursor.isClosed()){
    		cursor.close();
    	}
		return retVal;
    }
    
	/**
	 * Seeds the template table from the "msgmodel" asset, one row per line. Reading stops at end
	 * of file or at the first empty line, since TextUtils.isEmpty is true for both null and "".
	 * Each line is inserted in its own transaction.
	 */
	private void initMsgModel() {
		InputStream inputStream = null;
		InputStreamReader streamReader=null;
		BufferedReader bufferedReader=null;
		try {
			inputStream=context.getAssets().open("msgmodel");
			streamReader=new InputStreamReader(inputStream);
			bufferedReader=new BufferedReader(streamReader);
			String msgModel=null;
			while(!TextUtils.isEmpty(msgModel=bufferedReader.readLine())){
				insertMsgModel(msgModel);
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(bufferedReader!=null){
					bufferedReader.close();
				}
				if(streamReader!=null){
					streamReader.close();
				}
				if(inputStream!=null){
					inputStream.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Inserts a single template row in its own transaction; content may repeat, because nothing
     * checks for an existing row.
     */
    public void insertMsgModel(String content){
    	SQLiteDatabase db =getWritableDatabase();
    	if(db == null) return;
    	    ContentValues values = new ContentValues();
    	    values.put("content", content);
		try{  
            db.beginTransaction();  //手动设置开始事务  
            db.insert(TABLE_MSG_MODEL,"content", values);
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交  
        }finally{  
            db.endTransaction(); //处理完成
        }
		SQLiteDatabase.releaseMemory();
    }
    
    /**
     * The id goes into the SQL without quotes, so it must be a plain number.
     */
    public void deleteMsgModel(String id) {
		SQLiteDatabase db = getWritableDatabase();
		if (db == null)
			return;
		StringBuffer buf = new StringBuffer("delete from ");
		buf.append(TABLE_MSG_MODEL).append(" where ").append("_id")
				.append("=").append(id);
		try {
			db.beginTransaction(); // 手动设置开始事务
			db.execSQL(buf.toString());
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
		SQLiteDatabase.releaseMemory();
	}
    
    /**
     * Updates the row matched by _id through a bound argument; _id is also written into the
     * values, with the same number.
     */
    public void updateMsgModel(String id,String content){
    	SQLiteDatabase db = getWritableDatabase();
		if (db == null)
			return;
		ContentValues values = new ContentValues();
    	    values.put("_id", id);
    	    values.put("content", content);
    	    try{  
                db.beginTransaction();  //手动设置开始事务  
                db.update(TABLE_MSG_MODEL,values,"_id=?",new String[]{id});
                db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交  
            }finally{
                db.endTransaction(); //处理完成  
            }
    		SQLiteDatabase.releaseMemory();
    }
    
    
    /**
     * Stores a text message with mms type 0, then trims the rows of this imsgtype to 200, in one
     * transaction.
     */
    public void insertShortMessage(String recvTel,String sendTel,String context,int type,int uctType,long time,int iRead,int MMS_msgid, int MMS_flagId){
    	SQLiteDatabase db = getWritableDatabase();
    	if(db == null) return;
		ContentValues values = new ContentValues();
		values.put("msgrecvtel", recvTel);
		values.put("msgsendtel", sendTel);
		values.put("msgcontent", context);
		values.put("imsgtype", type);
		values.put("imsgtime", time);
		values.put("imsgread", iRead);
		values.put("imsgucttype", uctType);
		values.put("imsgmmstype", 0);//文本消息
		values.put("imsgmmsmsgid", MMS_msgid);
		values.put("imsgmmsflagId", MMS_flagId);
		db.beginTransaction();
		try {
			db.insert(TABLE_MESSAGE, "msgrecvtel", values);
			db.delete(TABLE_MESSAGE, WHERE_CHECK_MSG_FULL, new String[] { "" + type, "" + type });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		SQLiteDatabase.releaseMemory();
    }
    
    /**
     * Same flow as the text insert, but with mms type 1. The FTP path goes into imsgdata1, the
     * local path into imsgdata2 and the title into imsgdata3.
     */
    public void insertMMSShortMessage(String recvTel,String sendTel,String info,String mediaLocalPath,String mediaFtpPath,String title,int type,int uctType,long time,int iRead,int MMS_msgid, int MMS_flagId){
    	SQLiteDatabase db = getWritableDatabase();
    	if(db == null) return;
		ContentValues values = new ContentValues();
		values.put("msgrecvtel", recvTel);
		values.put("msgsendtel", sendTel);
		values.put("msgcontent", info);
		values.put("imsgdata2", mediaLocalPath);
		values.put("imsgdata1", mediaFtpPath);
		values.put("imsgdata3", title);
		values.put("imsgtype", type);
		values.put("imsgtime", time);
		values.put("imsgread", iRead);
		values.put("imsgucttype", uctType);
		values.put("imsgmmstype", 1);//彩信消息
		values.put("imsgmmsmsgid", MMS_msgid);
		values.put("imsgmmsflagId", MMS_flagId);
		db.beginTransaction();
		try {
			db.insert(TABLE_MESSAGE, "msgrecvtel", values);
			db.delete(TABLE_MESSAGE, WHERE_CHECK_MSG_FULL, new String[] { "" + type, "" + type });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		SQLiteDatabase.releaseMemory();
    }
    
    /**
     * Stores a command message with mms type 240; the command id, organisation name and send time
     * are written as text into imsgdata1 to imsgdata3.
     */
    public void insertCmdShortMessage(String recvTel,String sendTel,String CmdID,String OrgName, String SendTime,String CmdContent,int type,int uctType,long time,int iRead,int MMS_msgid, int MMS_flagId){
    	SQLiteDatabase db = getWritableDatabase();
    	if(db == null) return;
		ContentValues values = new ContentValues();
		values.put("msgrecvtel", recvTel);
		values.put("msgsendtel", sendTel);
		values.put("msgcontent", CmdContent);
		values.put("imsgdata1", CmdID+"");
		values.put("imsgdata2", OrgName);
		values.put("imsgdata3", SendTime+"");
		values.put("imsgmmstype", 240);//命令消息
		values.put("imsgtype", type);
		values.put("imsgtime", time);
		values.put("imsgread", iRead);
		values.put("imsgucttype", uctType);
		values.put("imsgmmsmsgid", MMS_msgid);
		values.put("imsgmmsflagId", MMS_flagId);
		db.beginTransaction();
		try {
			db.insert(TABLE_MESSAGE, "msgrecvtel", values);
			db.delete(TABLE_MESSAGE, WHERE_CHECK_MSG_FULL, new String[] { "" + type, "" + type });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		SQLiteDatabase.releaseMemory();
    }
    
    
    /**
     * flag 0 or 1 limits the delete to rows with that read value; any other flag deletes every
     * message of msgType. With flag 2, for example, all rows of the type go.
     */
    void delAllShortMsg(int msgType,int flag)
    {
    	SQLiteDatabase db = getWritableDatabase();
    	if(db == null) return;
    	StringBuffer buf = new StringBuffer("delete from ");
    	buf.append(TABLE_MESSAGE).append(" where ").append("imsgtype").append("=").append(msgType);
    	if(flag == 0 || flag == 1){
    	buf.append(" and ").append("imsgread").append("=").append(flag);
    	}
    	db.execSQL(buf.toString());
    	SQLiteDatabase.releaseMemory();
    }

    /**
     * Identifies a message only by its time and type, so every row sharing both values is deleted.
     */
    void delShortMsg(int type,long time)
    {
    	SQLiteDatabase db = getWritableDatabase();
    	if(db == null) return;
    	StringBuffer buf = new StringBuffer("delete from ");
    	buf.append(TABLE_MESSAGE).append(" where ").append("imsgtime").append("=").append(time);
    	buf.append(" and ").append("imsgtype").append("=").append(type);
    	db.execSQL(buf.toString());
    	SQLiteDatabase.releaseMemory();
    }
    
    /**
     * Sets imsgread to 2 on every message whose time equals the argument, whatever its type.
     */
    public void clearUnreadMsg(long time)
    { 
    	SQLiteDatabase db = getReadableDatabase();
    	if(db == null) return;
    	StringBuffer buf = new StringBuffer("update uctmsg set imsgread = 2 where ");
    	buf.append("imsgtime").append(" = ").append(time);
    	db.execSQL(buf.toString());
    	SQLiteDatabase.releaseMemory();
    }
    
    /**
     * Marks unread messages (imsgread 0) as 1. For a group it matches messages received on that
     * group number with uct type 2. For a user it matches (received by tel and type 2) or (sent by
     * tel and type 1) with uct type 1; the parentheses keep the OR inside, since AND binds
     * tighter.
     */
    public void clearUnreadMsg(String telNo,boolean isGroup)
    { 
    	SQLiteDatabase db = getReadableDatabase();
    	if(db == null) return;
    	StringBuffer buf = new StringBuffer("update uctmsg set imsgread = 1 where ");
        if(isGroup){
        	buf.append("("); 
        	buf.append("msgrecvtel").append("='").append(sqlText(telNo)).append("' ");
        	buf.append(")");
            buf.append(" and ").append("imsgucttype").append(" = 2 ");
        	buf.append(" and imsgread = 0");
        }else{
        	 buf.append("("); 
        	 buf.append("msgrecvtel").append("='").append(sqlText(telNo)).append("' ");
        	 buf.append(" and ").append("imsgtype").append(" = ").append(2);
             buf.append(" or ").append("msgsendtel").append("='").append(sqlText(telNo)).append("' ");
             buf.append(" and ").append("imsgtype").append(" = ").append(1);
        	buf.append(")");
        	buf.append(" and ").append("imsgucttype").append(" = 1 ");
        	buf.append(" and imsgread = 0");
        }
    	db.execSQL(buf.toString());
    	SQLiteDatabase.releaseMemory();
    }
    
    /**
     * Returns the messages of one imsgtype, newest first; used by loadShortMsgFromDb for types 1,
     * 2 and 3.
     */
    private ArrayList<ZShortMsgRecord> loadShortMessageList(int type)
    {
    	ArrayList<ZShortMsgRecord> list = new ArrayList<ZShortMsgRecord>();
    	SQLiteDatabase db = this.getReadableDatabase();
    	if(db == null) return list;
    	Cursor cursor = db.rawQuery("select * from " + TABLE_MESSAGE + " where imsgtype = " + type + " order by " + "imsgtime" + " desc", null);
    	if (cursor==null||!cursor.moveToFirst())  {
    		UCTUtils.closeCursor(cursor);
            return list;
        }
		try {
			do {
				ZShortMsgRecord record = new ZShortMsgRecord();
				record.loadFromCursor(cursor);
				list.add(record);
			} while (cursor.moveToNext());
		} finally {
			UCTUtils.closeCursor(cursor);
		}
		SQLiteDatabase.releaseMemory();
		return list;
    }
    
    /**
     * Hands each user and group its own conversation and passes the full type 2, 3 and 1 lists to
     * mgr. The lists are cloned, which with ArrayList is a shallow copy, so removing matched
     * records from the working copies leaves the lists given to mgr whole. Type 3 records are
     * never handed out to users or groups.
     */
    void loadShortMsgFromDb(UctDataModelMgr mgr,HashMap<String, ZUserModel> usrHm,ArrayList<ZGroupModel> groupList) {
    	
    	ArrayList<ZShortMsgRecord> send_List = this.loadShortMessageList(2);
    	ArrayList<ZShortMsgRecord> tmp_List = this.loadShortMessageList(3);
    	ArrayList<ZShortMsgRecord> recvied_List = this.loadShortMessageList(1);
    	
        ArrayList<ZShortMsgRecord> tmp_op_send_list=(ArrayList<ZShortMsgRecord>) send_List.clone();
        ArrayList<ZShortMsgRecord> tmp_op_rec_list=(ArrayList<ZShortMsgRecord>) recvied_List.clone();
        Iterator<Map.Entry<String, ZUserModel>> usrIter = usrHm.entrySet().iterator();
		// The walk stops as soon as both working lists are empty, so users reached after that
		// point are not given a list by this method.
		while(usrIter.hasNext()&&(tmp_op_send_list.size()>0||tmp_op_rec_list.size()>0)){
			Map.Entry<String, ZUserModel> entry = usrIter.next();
			ZUserModel usrInfo=entry.getValue();
			
			ArrayList<ZShortMsgRecord> usrMsgList=new 	ArrayList<ZShortMsgRecord>();
            // Backward index loops allow removal in place. A private message is matched to a user
            // by its receiver for sent records and by its sender for received records, and a
            // received match also sets the user's blink.
            for(int i = tmp_op_send_list.size()-1;i>=0;i--){
            	ZShortMsgRecord record = tmp_op_send_list.get(i);
            	if(!record.isGroupMsg()&&record.isAddAbleObjList()){
            		if(usrInfo.getTelno().equals(record.getRecvTel())){
            			tmp_op_send_list.remove(i);
            			usrMsgList.add(record);
            		}
            	}
            }
            for(int i = tmp_op_rec_list.size()-1;i>=0;i--){
            	ZShortMsgRecord record = tmp_op_rec_list.get(i);
            	if(!record.isGroupMsg()&&record.isAddAbleObjList()){
            		if(usrInfo.getTelno().equals(record.getSendTel())){
            			tmp_op_rec_list.remove(i);
            			usrMsgList.add(record);
            			usrInfo.setBlink(true);
            		}
            	}
            }
            usrInfo.setMsgList(usrMsgList);
		}
        
        
        
        // Group messages are matched on the receiver number for both sent and received records,
        // since the group number is the target either way. A received match sets the group's
        // blink.
        for (ZGroupModel grpModel : groupList) {
        	if(tmp_op_send_list.size()<=0&&tmp_op_rec_list.size()<=0){
				break;
			}
			ArrayList<ZShortMsgRecord> usrMsgList=new 	ArrayList<ZShortMsgRecord>();
            for(int i = tmp_op_send_list.size()-1;i>=0;i--){
            	ZShortMsgRecord record = tmp_op_send_list.get(i);
            	if(record.isGroupMsg()&&record.isAddAbleObjList()){
            		if(grpModel.getTelno().equals(record.getRecvTel())){
            			tmp_op_send_list.remove(i);
            			usrMsgList.add(record);
            		}
            	}
            }
            for(int i = tmp_op_rec_list.size()-1;i>=0;i--){
            	ZShortMsgRecord record = tmp_op_rec_list.get(i);
            	if(record.isGroupMsg()&&record.isAddAbleObjList()){
            		if(grpModel.getTelno().equals(record.getRecvTel())){
            			tmp_op_rec_list.remove(i);
            			usrMsgList.add(record);
            			grpModel.setBlink(true);
            		}
            	}
            }
            grpModel.setMsgList(usrMsgList);
        }
        mgr.setMsgList(send_List, tmp_List,recvied_List);
        SQLiteDatabase.releaseMemory();
    }
   
    
    /**
     * Only type 1 is stored. An existing row for the telno has its time refreshed and keeps its
     * _id; a new telno is inserted. The table is then trimmed, and since trimming goes by lowest
     * _id, the row inserted first is dropped rather than the one least recently active.
     */
    public void insertTalking(String telno,int type) {
    	if(type!=1)
    		return;
    	// Uses the helper directly, not the isDbOk-gated accessor, so this path does not check the
    	// open flag.
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    	if(db == null) return;
    	ContentValues values = new ContentValues();
    	values.put("talktelno", telno);
    	values.put("talkType", type);
    	values.put("talkActiveTime", System.currentTimeMillis());
    	StringBuffer whereBuf = new StringBuffer();
    	db.beginTransaction();
    	try {
    		whereBuf.setLength(0);
    		whereBuf.append("talktelno").append(" = '").append(sqlText(telno)).append("' ");
    		int count = db.update(TABLE_Talking, values, whereBuf.toString(), null);
    		if (count <= 0) {
    			db.insert(TABLE_Talking, "talktelno", values);
    		}
    		db.delete(TABLE_Talking, WHERE_CHECK_TALKING_FULL, null);
    		db.setTransactionSuccessful();
    	} finally {
    		db.endTransaction();
    	}
    	SQLiteDatabase.releaseMemory();
    }
    
    /**
     * Turns stored talk rows of type 1 into user models found in usrHm, skipping unknown numbers.
     * There is no ORDER BY, so the result follows the order SQLite returns.
     */
    ArrayList<ZUserModel> loadTalking(HashMap<String,ZUserModel> usrHm)
    {
    	ArrayList<ZUserModel> talkingList = new ArrayList<ZUserModel>();
    	SQLiteDatabase db = this.getReadableDatabase();
    	if(db == null) return talkingList;
    	Cursor cursor = db.rawQuery("select * from " + TABLE_Talking , null);
    	if (cursor==null||!cursor.moveToFirst())  {
    		UCTUtils.closeCursor(cursor);
            return talkingList;
        }
		try {
			int telIndex=cursor.getColumnIndex("talktelno");
			int typeColIndex = cursor.getColumnIndex("talkType");
			do {
				String tel = cursor.getString(telIndex);
				int type = cursor.getInt(typeColIndex);
				if(type==1){
					ZUserModel userModel = usrHm.get(tel);
					if(userModel!=null){
						talkingList.add(userModel);
					}
				}
			} while (cursor.moveToNext());
		} finally {
			UCTUtils.closeCursor(cursor);
		}
		SQLiteDatabase.releaseMemory();
		return talkingList;
    }
    
    /**
     * Returns null whenever the constructor's open failed, and every caller checks for that before
     * using the result.
     */
    SQLiteDatabase getWritableDatabase() {
    	return isDbOk?mOpenHelper.getWritableDatabase():null;
    }
    
    SQLiteDatabase getReadableDatabase() {
    	return isDbOk?mOpenHelper.getReadableDatabase():null;
    }

    // Escapes single quotes so the value can sit inside a quoted SQL literal
    private static String sqlText(Object value) {
    	// String.valueOf turns null into the text "null" before quotes are doubled. For example,
    	// O'Hara becomes O''Hara.
    	return String.valueOf(value).replace("'", "''");
    }
}
