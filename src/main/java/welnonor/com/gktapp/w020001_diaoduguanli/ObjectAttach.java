/*
 * Holds one attachment record, turns it into column-value text for inserts or updates through
 * TableManager, and carries it between Android components as a Parcelable. The type field picks
 * which column set and key column the insert data uses. The old status and memo fields are
 * baselines, so getUpdateData and isModified can tell what changed. The insert builders cut m_sURL
 * in place, so the field keeps the shortened address afterwards.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import android.os.Parcel;
import android.os.Parcelable;

import welnonor.com.gktapp.lib.TableManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ObjectAttach implements Parcelable {
	public  String m_sFullName="";//文件路径
	public  String m_sFileName="";//文件名称
	public  String m_sURL="";//存放位置
	public  String m_sType="";//类型
	public  String m_sTime="";//新增时间
	public  String m_sUser="";//新增人
	public  String m_sStatus="";//状态
	public  String m_sMemo="";//备注
	/**
	 * Baseline compared with m_sStatus in getUpdateData and isModified; m_sOldMemo plays the same
	 * role for m_sMemo.
	 */
	public String m_sOldStatus=	"";//原状态
	public String m_sOldMemo=	"";//原备注
	/**
	 * Only checked for emptiness, in isModified.
	 */
	public	String m_sKey= "";
	public	int type = 0;//决定写入的字段组
	/**
	 * Treated as bytes: the insert data divides it by 1024 twice and prints three decimals, so
	 * 1572864 gives 1.500.
	 */
	public 	double m_size = 0;//大小

	public ObjectAttach(){

	}
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other mixes up the fields.
	 */
	public ObjectAttach(Parcel source) {
		m_sFullName=source.readString();
		m_sFileName=source.readString();
		m_sURL=source.readString();
		m_sType=source.readString();
		m_sTime=source.readString();
		m_sUser=source.readString();
		m_sStatus=source.readString();
		m_sMemo=source.readString();
		m_sOldStatus=source.readString();
		m_sOldMemo=source.readString();
		m_sKey=source.readString();
		type=source.readInt();
		m_size=source.readDouble();
	}


	/**
	 * Android uses this to rebuild single objects and arrays from a Parcel.
	 */
	public static Creator<ObjectAttach> CREATOR = new Creator<ObjectAttach>() {

		@Override
		public ObjectAttach createFromParcel(Parcel source) {

			return new ObjectAttach(source);
		}

		@Override
		public ObjectAttach[] newArray(int size) {

			return new ObjectAttach[size];
		}
	};

	public String getInsertData(String sObjectID) {
		// 所有类型都先截取最后一个 // 起的地址，没有 // 时保留整个地址
		System.out.println("the surl is " + m_sURL);
		int index = m_sURL.lastIndexOf("//");
		// The cut is written back to m_sURL, so repeat calls leave it unchanged, because after one
		// cut the last // sits at index 0.
		m_sURL = m_sURL.substring(Math.max(index, 0),m_sURL.length());

		int idx = m_sURL.lastIndexOf("/");
		String name = m_sURL.substring(idx+1,m_sURL.length());
		String path = m_sURL.substring(0,idx + 1);

		Date d = new Date();
		// "HH" is 24-hour, so 01:00 and 13:00 print differently.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateNowStr = sdf.format(d);

		// Types 1, 2 and 4 each write their own key column; every other type value, including 3,
		// falls to the 管理对象电脑编号 set.
		if(type == 1){
			return TableManager.newUpdateData()
					.addUpdateData("双考核记录表电脑编号", sObjectID)
					.addUpdateData("类型", m_sType)
					.addUpdateData("存放位置", m_sURL)
					.addUpdateData("备注", m_sMemo)
					.addUpdateData("新增时间", m_sTime)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("状态", m_sStatus)
					.finalAddData().toString();
		}else if(type == 2){

			//所属类别 所属代码 位置信息 文件名称 显示名 新增时间
			return TableManager.newUpdateData()
					.addUpdateData("所属类别", "自查自报")
					.addUpdateData("所属代码", sObjectID)
					.addUpdateData("位置信息", path)
					.addUpdateData("文件名称", name)
					.addUpdateData("新增时间", m_sTime)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("系统状态", m_sStatus)
					.addUpdateData("显示名", name)
					.addUpdateData("上传时间", dateNowStr)
					.addUpdateData("大小", String.format("%.3f",m_size / 1024.0 / 1024.0))
					.finalAddData().toString();

		}else if (type == 4){
			return TableManager.newUpdateData()
					.addUpdateData("场站考核附件台帐", sObjectID)
					.addUpdateData("类型", m_sType)
					.addUpdateData("存放位置", m_sURL)
					.addUpdateData("备注", m_sMemo)
					.addUpdateData("新增时间", m_sTime)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("状态", m_sStatus)
					.finalAddData().toString();
		}else{
			return TableManager.newUpdateData()
					.addUpdateData("管理对象电脑编号", sObjectID)
					.addUpdateData("类型", m_sType)
					.addUpdateData("存放位置", m_sURL)
					.addUpdateData("备注", m_sMemo)
					.addUpdateData("新增时间", m_sTime)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("状态", m_sStatus)
					.finalAddData().toString();
		}
	}

	/**
	 * Chooses by type like the one-argument method, but writes itemNum as 对应项 for types 1, 3 and 4
	 * and has its own branch for type 3. The address is cut only for types 1 to 4, so other types
	 * send m_sURL unchanged.
	 */
	public String getInsertData(String sObjectID,int itemNum) {
		if(type == 1){
			int index = m_sURL.lastIndexOf("//");
			m_sURL = m_sURL.substring(Math.max(index, 0),m_sURL.length());
			return TableManager.newUpdateData()
					.addUpdateData("双考核记录表电脑编号", sObjectID)
					.addUpdateData("对应项", itemNum+"")
					.addUpdateData("类型", m_sType)
					.addUpdateData("存放位置", m_sURL)
					.addUpdateData("备注", m_sMemo)
					.addUpdateData("新增时间", m_sTime)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("状态", m_sStatus)
					.finalAddData().toString();
		}else if(type == 2){

			//所属类别 所属代码 位置信息 文件名称 显示名 新增时间
			System.out.println("the surl is " + m_sURL);
			int index = m_sURL.lastIndexOf("//");
			m_sURL = m_sURL.substring(Math.max(index, 0),m_sURL.length());

			int idx = m_sURL.lastIndexOf("/");
			String name = m_sURL.substring(idx+1,m_sURL.length());
			String path = m_sURL.substring(0,idx + 1);

			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String dateNowStr = sdf.format(d);

			return TableManager.newUpdateData()
					.addUpdateData("所属类别", "自查自报")
					.addUpdateData("所属代码", sObjectID)
					.addUpdateData("位置信息", path)
					.addUpdateData("文件名称", name)
					.addUpdateData("新增时间", m_sTime)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("系统状态", m_sStatus)
					.addUpdateData("显示名", name)
					.addUpdateData("上传时间", dateNowStr)
					.addUpdateData("大小", String.format("%.3f",m_size / 1024.0 / 1024.0))
					.finalAddData().toString();

		}else if(type == 3){

			System.out.println("the surl is " + m_sURL);
			int index = m_sURL.lastIndexOf("//");
			m_sURL = m_sURL.substring(Math.max(index, 0),m_sURL.length());

			int idx = m_sURL.lastIndexOf("/");
			String name = m_sURL.substring(idx+1,m_sURL.length());
			String path = m_sURL.substring(0,idx + 1);

			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String dateNowStr = sdf.format(d);

			return TableManager.newUpdateData()
					.addUpdateData("记录表ID", sObjectID)
					.addUpdateData("对应项", itemNum+"")
					.addUpdateData("存放位置", m_sURL)
					.addUpdateData("备注", m_sMemo)
					.addUpdateData("新增时间", m_sTime	)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("状态", m_sStatus)
					.finalAddData().toString();

		}else if (type == 4){
			int index = m_sURL.lastIndexOf("//");
			m_sURL = m_sURL.substring(Math.max(index, 0),m_sURL.length());
			// Here type 4 uses the same columns as type 1, unlike the one-argument method, where
			// it writes 场站考核附件台帐.
			return TableManager.newUpdateData()
					.addUpdateData("双考核记录表电脑编号", sObjectID)
					.addUpdateData("对应项", itemNum+"")
					.addUpdateData("类型", m_sType)
					.addUpdateData("存放位置", m_sURL)
					.addUpdateData("备注", m_sMemo)
					.addUpdateData("新增时间", m_sTime)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("状态", m_sStatus)
					.finalAddData().toString();
		}else{
			return TableManager.newUpdateData()
					.addUpdateData("管理对象电脑编号", sObjectID)
					.addUpdateData("类型", m_sType)
					.addUpdateData("存放位置", m_sURL)
					.addUpdateData("备注", m_sMemo)
					.addUpdateData("新增时间", m_sTime)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("状态", m_sStatus)
					.finalAddData().toString();
		}
	}


	/**
	 * Returns an empty string when neither status nor memo differs from its baseline; otherwise
	 * only the changed columns are included. Both baseline fields must be non-null.
	 */
	public String getUpdateData() {
		
		if(m_sOldStatus.equals(m_sStatus) && m_sOldMemo.equals(m_sMemo)){		
			return "";			
		}else{			
			TableManager.DataParam cData= TableManager.newUpdateData();
			if(!m_sOldStatus.equals(m_sStatus)){
				cData.addUpdateData("状态", m_sStatus);
			}
			if(!m_sOldMemo.equals(m_sMemo)){
				cData.addUpdateData("备注", m_sMemo);
			}
			return cData.finalAddData().toString();
		}		
	}
	
	/**
	 * Reports false only when status and memo match their baselines and both m_sURL and m_sKey are
	 * non-empty; a record without a URL or key counts as modified even if nothing else changed.
	 */
	public boolean isModified(){
		
		if(m_sOldStatus.equals(m_sStatus) && m_sOldMemo.equals(m_sMemo)&& !m_sURL.equals("") && !m_sKey.equals("")){		
			return false;			
		}
		return true;	
	}
	
	/**
	 * Puts the literal text %s in the ID and location columns instead of values, unlike
	 * getInsertData.
	 */
	public String getInsertData1() {
		return TableManager.newUpdateData()
				.addUpdateData("管理对象电脑编号", "%s")
				.addUpdateData("类型", m_sType)
				.addUpdateData("存放位置", "%s")
				.addUpdateData("备注", m_sMemo)
				.addUpdateData("新增时间", m_sTime)
				.addUpdateData("新增人", m_sUser)
				.addUpdateData("状态", m_sStatus)
				.finalAddData().toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must stay in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_sFullName);
		dest.writeString(m_sFileName);
		dest.writeString(m_sURL);
		dest.writeString(m_sType);
		dest.writeString(m_sTime);
		dest.writeString(m_sUser);
		dest.writeString(m_sStatus);
		dest.writeString(m_sMemo);
		dest.writeString(m_sOldStatus);
		dest.writeString(m_sOldMemo);
		dest.writeString(m_sKey);
		dest.writeInt(type);
		dest.writeDouble(m_size);

	}
	
	
	


}
