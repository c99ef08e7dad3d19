/*
 * Holds one record of fifteen string fields and lets Android pass it between components as a
 * Parcelable. Every field starts as an empty string and each setter ignores null, so a field keeps
 * its previous value when given null. writeToParcel writes the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in exactly that order straight into the fields,
 * bypassing the setters. The two sequences must stay in step, or values land in the wrong fields.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.os.Parcel;
import android.os.Parcelable;

public class NaGuanRenYuanInfor implements Parcelable{
	
	private String sXingMing = "";
	
	private String sXingBie = "";
	
	private String sZhaoPian = "";
	
	private String sLianXiDianHua = "";
	
	private String sShouJiHaoMa = "";
	
	private String sZhengJianLeiBie = "";
	
	private String sZhengJianHaoMa = "";
	
	private String sZhengJianZhaoPian = "";
	
	/**
	 * Declared next to sZhengJianZhaoPian, but written to and read from the parcel last, after
	 * sLeiBie.
	 */
	private String sZhengJianZhaoPian2 = "";

	
	private String sZhengJianDiZhi = "";
	
	private String sLianXiDiZhi = "";
	
	private String sFangDongLeiXing = "";
	
	private String sRenYuanLeiXing = "";
	
	private String sLiuShuiHao = "";
	
	private String sLeiBie = "";
	
	
	
	/**
	 * Like every setter here, a null argument leaves the current value untouched instead of
	 * clearing it; pass an empty string to clear a field.
	 */
	public void setLeiBie(String sValue){
		
		if (sValue!=null){
			
			this.sLeiBie = sValue;
			
		}
		
	}
	
	public String getLeiBie(){
		
		return this.sLeiBie;
		
	}
	
	public void setLiuShuiHao(String sValue){
		
		if (sValue!=null){
			
			this.sLiuShuiHao = sValue;
			
		}
		
	}
	
	public String getLiuShuiHao(){
		
		return this.sLiuShuiHao;
		
	}
	
	public void setZhengJianZhaoPian2(String sValue){
		
		if (sValue!=null){
			
			this.sZhengJianZhaoPian2 = sValue;
			
		}
		
	}
	
	public String getZhengJianZhaoPian2(){
		
		return this.sZhengJianZhaoPian2;
		
	}
	
	public String getRenYuanLeiXing() 
	{
		return sRenYuanLeiXing;
	}
	public void setRenYuanLeiXing(String sValue) 
	{
		if(sValue != null)
		{
			sRenYuanLeiXing = sValue;
		}
	}
	public String getFangDongLeiXing() 
	{
		return sFangDongLeiXing;
	}
	public void setFangDongLeiXing(String sValue) 
	{
		if(sValue != null)
		{
			sFangDongLeiXing = sValue;
		}
	}
	public String getLianXiDiZhi() {
		return sLianXiDiZhi;
	}
	public void setLianXiDiZhi(String sValue) 
	{
		if(sValue != null)
		{
			sLianXiDiZhi = sValue;
		}
	}
	public String getZhengJianDiZhi() 
	{
		return sZhengJianDiZhi;
	}
	public void setZhengJianDiZhi(String sValue) 
	{
		if(sValue != null)
		{
			sZhengJianDiZhi = sValue;
		}
	}
	public String getZhengJianZhaoPian() 
	{
		return sZhengJianZhaoPian;
	}
	public void setZhengJianZhaoPian(String sValue) 
	{
		if(sValue != null)
		{
			sZhengJianZhaoPian = sValue;
		}
	}
	public String getZhengJianHaoMa() {
		return sZhengJianHaoMa;
	}
	public void setZhengJianHaoMa(String sValue)
	{
		if(sValue != null)
		{
			sZhengJianHaoMa = sValue;
		}
	}
	public String getZhengJianLeiBie()
	{
		return sZhengJianLeiBie;
	}
	public void setZhengJianLeiBie(String sValue) 
	{
		if(sValue != null)
		{
			sZhengJianLeiBie = sValue;
		}		
	}
	public String getShouJiHaoMa() 
	{
		return sShouJiHaoMa;
	}
	public void setShouJiHaoMa(String sValue)
	{
		if(sValue != null)
		{
			sShouJiHaoMa = sValue;
		}		
	}
	public String getLianXiDianHua() {
		return sLianXiDianHua;
	}
	public void setLianXiDianHua(String sValue)
	{
		if(sValue != null)
		{
			sLianXiDianHua = sValue;
		}
	}
	public String getXingMing()
	{
		return sXingMing;
	}
	public void setXingMing(String sValue)
	{
		if(sValue != null)
		{
			sXingMing = sValue;
		}
	}
	public String getXingBie()
	{
		return sXingBie;
	}
	public void setXingBie(String sValue) 
	{
		if (sValue != null)
		{
			sXingBie = sValue;
		}
	}
	public String getZhaoPian()
	{
		return sZhaoPian;
	}
	public void setZhaoPian(String sValue) 
	{
		if(sValue != null)
		{
			sZhaoPian = sValue;
		}
	}

	@Override
	public int describeContents(){
		// No field is a file descriptor, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{		
		// Parcel strings carry no names, so createFromParcel reads them by position. A new field
		// needs a write here and a read at the same position there; for example,
		// sZhengJianZhaoPian2 is the 15th write and must stay the 15th read.
		parcel.writeString(this.sXingMing);
		parcel.writeString(this.sXingBie);
		parcel.writeString(this.sZhaoPian);
		parcel.writeString(this.sLianXiDianHua);
		parcel.writeString(this.sShouJiHaoMa);
		parcel.writeString(this.sZhengJianLeiBie);
		parcel.writeString(this.sZhengJianHaoMa);
		parcel.writeString(this.sZhengJianZhaoPian);
		parcel.writeString(this.sZhengJianDiZhi);
		parcel.writeString(this.sLianXiDiZhi);
		parcel.writeString(this.sFangDongLeiXing);
		parcel.writeString(this.sRenYuanLeiXing);
		parcel.writeString(this.sLiuShuiHao);
		parcel.writeString(this.sLeiBie);
		parcel.writeString(this.sZhengJianZhaoPian2);

	}   
    //实例化静态内部対象CREATOR实现接口Parcelable.Creator
	public static final Parcelable.Creator<NaGuanRenYuanInfor> CREATOR = new Creator<NaGuanRenYuanInfor>()
	{
		//将Parcel对象反序列化为NaGuanRenYuanInfor
		@Override
		public NaGuanRenYuanInfor createFromParcel(Parcel source) 
		{		
			// Starts from a default object whose fields are then assigned directly, so a null read
			// from the parcel is stored as is, unlike when it goes through the setters.
			NaGuanRenYuanInfor mInfor = new NaGuanRenYuanInfor();
			mInfor.sXingMing = source.readString();
			mInfor.sXingBie = source.readString();
			mInfor.sZhaoPian = source.readString();
			mInfor.sLianXiDianHua = source.readString();
			mInfor.sShouJiHaoMa = source.readString();
			mInfor.sZhengJianLeiBie = source.readString();
			mInfor.sZhengJianHaoMa = source.readString();
			mInfor.sZhengJianZhaoPian = source.readString();
			mInfor.sZhengJianDiZhi = source.readString();
			mInfor.sLianXiDiZhi = source.readString();
			mInfor.sFangDongLeiXing = source.readString();
			mInfor.sRenYuanLeiXing = source.readString();
			mInfor.sLiuShuiHao = source.readString();
			mInfor.sLeiBie = source.readString();
			mInfor.sZhengJianZhaoPian2 = source.readString();
			return mInfor;
		}
		@Override
		public NaGuanRenYuanInfor[] newArray(int size) 
		{
			// Returns an array of nulls for the platform to fill when it unparcels arrays.
			return new NaGuanRenYuanInfor[size];
		}		
	};
}
