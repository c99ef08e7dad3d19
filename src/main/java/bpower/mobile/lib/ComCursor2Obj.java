/*
 * Turns Android Cursor rows into JSON wrappers of the form {key, value, order}, where value is an
 * array with one object per row keyed by column name and order is a comma-separated field list.
 * List results go into ElementObject under key "list", and single-record results go into
 * SingleObject under key "single". The two-argument cursor constructor only stores its inputs, so
 * cursor2Obj or cursorAll2Obj must be called afterwards. The three-argument constructor converts
 * at once, the JSONArray constructor needs array2Obj, and singleCursor2Obj reads singleCursor, so
 * setSingleCursor must come first.
 */
package bpower.mobile.lib;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComCursor2Obj{
	public Cursor m_cursor,singleCursor;
	private String m_sOrder;
	public JSONObject ElementObject=new JSONObject();
	public JSONObject SingleObject=new JSONObject();
	public JSONArray valueArray=new JSONArray();
	
	public ComCursor2Obj(Cursor cursor,String sOrder){
		this.m_cursor = cursor;
		this.m_sOrder=sOrder;
	}
	
	/**
	 * 添加cursor转成json对象的初始化
	 * @param cursor
	 * @param sDispFields
	 * @param nFlags
	 */
	public ComCursor2Obj(Cursor cursor,String sDispFields,int nFlags){
		// Rows are read in sequence with moveToNext, so the cursor has to start at the first row.
		cursor.moveToFirst();
		String sOrder=sDispFields;
		// An empty field list is replaced by every column except _id and QryID, in any case. For
		// columns _id, A, B the loop builds ",A,B", and substring(1) drops the leading comma to
		// give "A,B". With no other column the string stays empty and substring(1) throws.
		if("".equalsIgnoreCase(sDispFields)){
			sOrder="";
			for( int i=0;i<cursor.getColumnCount();i++){
				String sColName=cursor.getColumnName(i);
				if("_id".equalsIgnoreCase(sColName)||"QryID".equalsIgnoreCase(sColName))
					continue;
				sOrder += "," +sColName;
			}
			sOrder=sOrder.substring(1);
		}
		JSONArray jsonArray = new JSONArray();
        for(int row=0;row<cursor.getCount();row++) {  //移动到指定记录
			JSONObject jobject = new JSONObject();
			// Unlike the order string, each row object keeps every column, _id included, with
			// values read as strings, and gets its row number under "index".
			for(int col=0;col<cursor.getColumnCount();col++){
			    try {
			    	String columnName = cursor.getColumnName(col);  //获取指定列名
			    	jobject.put(columnName, cursor.getString(col));
			    } catch (JSONException e) {
			        e.printStackTrace();
			        System.out.println("the error is "+e.getMessage());
			    }
			}

			try {
				jobject.put("index", row);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			jsonArray.put(jobject);
			cursor.moveToNext();
		}
        this.valueArray=jsonArray;
        this.m_cursor=cursor;
        this.m_sOrder=sOrder;
        array2Obj();
	}
	
	public ComCursor2Obj(JSONArray jsonArray,String sOrder){
		this.valueArray=jsonArray;
        this.m_sOrder=sOrder;
	}
	
	public JSONObject getElementObject(){
		return ElementObject;
	}
	
	public void setSingleCursor(Cursor cursor){
		this.singleCursor=cursor;
	}
	
	public String getElementObjStr(){
		return ElementObject.toString();
	}
	
	public String getSingleObjectStr(){
		return SingleObject.toString();
	}
	
	public JSONObject getSingleObject(){
		return SingleObject;
	}
	
	/**
	 * list类型转化方法
	 */
	public void array2Obj(){
		try {
			// Starting from a new object drops any keys set earlier, so ElementObject reflects
			// only the current valueArray and m_sOrder.
			ElementObject = new JSONObject("{}");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			ElementObject.put("key", "list");
			//转换的值
			ElementObject.put("value", valueArray);
			ElementObject.put("order", m_sOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * single类型转化方法
	 */
	public void singleCursor2Obj(){
		String name="";
		String data="";
		try {
			SingleObject = new JSONObject("{}");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		singleCursor.moveToFirst();
		JSONArray jsonArray = new JSONArray();
        String sOrder=m_sOrder;
        for(int row=0;row<singleCursor.getCount();row++) {  //移动到指定记录
			JSONObject jobject = new JSONObject();
			for(int col=0;col<singleCursor.getColumnCount();col++){
			    try {
			    	name=singleCursor.getColumnName(col);  //获取指定列名
			    	data=singleCursor.getString(col);
			    	System.out.println("name is "+name + " data is " + data);
			    	// Columns named "照片" are left out of the row; the branches below add derived
			    	// fields next to the copied raw value.
			    	if("照片".equals(name)) {
			    		continue;
			    	}
			    	jobject.put(name,data);
			    	if("故障编号".equalsIgnoreCase(name)){
			    		name="任务书号";
			    		jobject.put(name,data);
			    	}
			    	else if("一级区域".equalsIgnoreCase(name)){
			    		 //故障区域 = 一级区域/二级区域   
			    		name="故障区域";
			    		// For region parts "A" and "B" this stores "A/B"; String.format writes a
			    		// null second part as "null".
			    		data = String.format("%s/%s", data,singleCursor.getString(singleCursor.getColumnIndex("二级区域")));
			    		jobject.put(name,data);
			    	} else if("故障类型".equalsIgnoreCase(name)){
			    		 //故障类型 = 设施类型/故障类型   
			    		name="故障类型";
			    		// The raw "故障类型" value put above is overwritten by the combined one, so
			    		// facility type "X" with a null type gives "X/".
			    		if(data == null) {
			    			data = "";
			    		}
			    		data = String.format("%s/%s", singleCursor.getString(singleCursor.getColumnIndex("设施类型")),data);
			    		jobject.put(name,data);
			    	}
			    	
			    } catch (JSONException e) {
			        e.printStackTrace();
			    }
			}
			jsonArray.put(jobject);
			singleCursor.moveToNext();
		}

        // Only a trailing comma is removed, so an order string without one is kept unchanged.
        if(sOrder.endsWith(",")){
        	sOrder=sOrder.substring(0, sOrder.length()-1);
        }
        try {
			SingleObject.put("key", "single");
			SingleObject.put("value", jsonArray);
			SingleObject.put("order", sOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * 将获得的cursor转换成json对象
	 * 返回 key:list,value:[{},{}],order:str
	 */
	public void cursor2Obj(){
		
		String name="";
		m_cursor.moveToFirst();
		JSONArray jsonArray = new JSONArray();
        String sOrder=m_sOrder;
        for(int row=0;row<m_cursor.getCount();row++) {  //移动到指定记录
			JSONObject jobject = new JSONObject();
			for(int col=0;col<m_cursor.getColumnCount();col++){
			    try {
			    	name=m_cursor.getColumnName(col);  //获取指定列名
			    	if("照片".equals(name)) {
			    		continue;
			    	}
			    	// Here "照片" is dropped and _id is stored under "姓名"; cursorAll2Obj keeps "照片"
			    	// and stores _id as "id".
			    	if("_id".equals(name)){
			    		name="姓名";
			    	}
			    	jobject.put(name, m_cursor.getString(col));
			    } catch (JSONException e) {
			        e.printStackTrace();
			    }
			}

			try {
				jobject.put("index", row);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jobject);
			m_cursor.moveToNext();
		}

        // The last character of m_sOrder is dropped unconditionally, so the order string is
        // expected to end with a separator, and an empty one makes substring throw. ElementObject
        // is not recreated, so these puts replace its earlier keys.
        sOrder=sOrder.substring(0, sOrder.length()-1);
        try {
			ElementObject.put("key", "list");
			//转换的值
			ElementObject.put("value", jsonArray);
			ElementObject.put("order", sOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void cursorAll2Obj(){
		String name="";
		m_cursor.moveToFirst();
		JSONArray jsonArray = new JSONArray();
        String sOrder=m_sOrder;
        for(int row=0;row<m_cursor.getCount();row++) {  //移动到指定记录
			JSONObject jobject = new JSONObject();
			for(int col=0;col<m_cursor.getColumnCount();col++){
			    try {
			    	name=m_cursor.getColumnName(col);  //获取指定列名
			    	if("_id".equals(name)){
			    		name="id";
			    	}
			    	jobject.put(name, m_cursor.getString(col));
			    } catch (JSONException e) {
			        e.printStackTrace();
			    }
			}

			try {
				jobject.put("index", row);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jobject);
			m_cursor.moveToNext();
		}

        sOrder=sOrder.substring(0, sOrder.length()-1);
        try {
			ElementObject.put("key", "list");
			//转换的值
			ElementObject.put("value", jsonArray);
			ElementObject.put("order", sOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
