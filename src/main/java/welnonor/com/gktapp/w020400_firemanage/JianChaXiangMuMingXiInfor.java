/*
 * Holds one inspection item record as a set of strings and carries it between Android components
 * through a Parcel. Each setter ignores null, so a field keeps its previous value, which starts as
 * the empty string; getters return whatever is stored. writeToParcel writes the twelve fields in a
 * fixed sequence, and CREATOR reads them back in that same sequence into a fresh instance. The two
 * sequences must stay aligned: reordering either side, or adding a field on only one side, shifts
 * every later value into the wrong field.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 防火巡查,防火检查的检查项明细类
 * */
public class JianChaXiangMuMingXiInfor implements Parcelable 
{
	/**
	 * Every field starts as the empty string and the setters never store null, so an object filled
	 * only through setters never hands null to a caller or to writeToParcel.
	 */
	private String sJianChaXiangLiuShuiHao = "";//：检查项流水号
	private String sJianChaXiangMingCheng = "";//：检查项名称
	private String sJianChaBiaoLiuShuiHao = "";//：检查表流水号
	private String sJianZhuWuBianMa = "";//：建筑物编码
	private String sRenWuMingXiLiuShuiHao = "";//：任务明细流水号
	private String sShiFouHeGe = "";//：是否合格
	
	private String sZhaoPian1 = "";//：照片1
	private String sZhaoPian2 = "";//：照片2

	private String sZhaoPian3 = "";//：照片3
	private String sMiaoShu = "";//：描述
	private String sLiuShuiHao = "";
	private String sJianChaXiangFuLiuShuiHao = "";//父检查项流水号
	

	public void setJianChaXiangFuLiuShuiHao(String sValue) 
	   {
	      // A null argument is dropped silently instead of clearing the field; to clear a value,
	      // pass the empty string.
	      if ( sValue != null)
	         sJianChaXiangFuLiuShuiHao = sValue;
	   }
	public String getJianChaXiangFuLiuShuiHao() 
	   {
	      return sJianChaXiangFuLiuShuiHao;
	   }
	
	public void setLiuShuiHao(String sValue) 
	   {
	      if ( sValue != null)
	         sLiuShuiHao = sValue;
	   }
	public String getLiuShuiHao() 
	   {
	      return sLiuShuiHao;
	   }
	public void setZhaoPian3(String sValue) 
	   {
	      if ( sValue != null)
	         sZhaoPian3 = sValue;
	   }
	public String getZhaoPian3() 
	   {
	      return sZhaoPian3;
	   }
	public String getMiaoShu() 
	   {
	      return sMiaoShu;
	   }
	public void setMiaoShu(String sValue) 
	   {
	      if ( sValue != null)
	         sMiaoShu = sValue;
	   }
	public String getZhaoPian2() 
	   {
	      return sZhaoPian2;
	   }
	public void setZhaoPian2(String sValue) 
	   {
	      if ( sValue != null)
	         sZhaoPian2 = sValue;
	   }
	public String getZhaoPian1() 
	   {
	      return sZhaoPian1;
	   }
	public void setZhaoPian1(String sValue) 
	   {
	      if ( sValue != null)
	         sZhaoPian1 = sValue;
	   }
	public String getShiFouHeGe() 
	   {
	      return sShiFouHeGe;
	   }
	public void setShiFouHeGe(String sValue) 
	   {
	      if ( sValue != null)
	         sShiFouHeGe = sValue;
	   }
	public String getRenWuMingXiLiuShuiHao() 
	   {
	      return sRenWuMingXiLiuShuiHao;
	   }
	public void setRenWuMingXiLiuShuiHao(String sValue) 
	   {
	      if ( sValue != null)
	         sRenWuMingXiLiuShuiHao = sValue;
	   }
	public String getJianZhuWuBianMa() 
	   {
	      return sJianZhuWuBianMa;
	   }
	public void setJianZhuWuBianMa(String sValue) 
	   {
	      if ( sValue != null)
	         sJianZhuWuBianMa = sValue;
	   }
	public String getJianChaXiangLiuShuiHao() 
	   {
	      return sJianChaXiangLiuShuiHao;
	   }
	public void setJianChaXiangLiuShuiHao(String sValue) 
	   {
	      if ( sValue != null)
	         sJianChaXiangLiuShuiHao = sValue;
	   }
	public String getJianChaXiangMingCheng() 
	   {
	      return sJianChaXiangMingCheng;
	   }
	public void setJianChaXiangMingCheng(String sValue) 
	   {
	      if ( sValue != null)
	         sJianChaXiangMingCheng = sValue;
	   }
	public String getJianChaBiaoLiuShuiHao() 
	   {
	      return sJianChaBiaoLiuShuiHao;
	   }
	public void setJianChaBiaoLiuShuiHao(String sValue) 
	   {
	      if ( sValue != null)
	         sJianChaBiaoLiuShuiHao = sValue;
	   }
	
	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so the content flags are zero.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel parcel, int i) {
			// This write sequence is the read sequence in createFromParcel. sMiaoShu goes before
			// sZhaoPian3 on both sides, which differs from the declaration order, so a change to
			// one side must be mirrored on the other.
			parcel.writeString(sJianChaXiangLiuShuiHao);
			parcel.writeString(sJianChaXiangMingCheng);
			parcel.writeString(sJianChaBiaoLiuShuiHao);
			parcel.writeString(sJianZhuWuBianMa);
			parcel.writeString(sRenWuMingXiLiuShuiHao);
			parcel.writeString(sShiFouHeGe);
			
			parcel.writeString(sZhaoPian1);
			parcel.writeString(sZhaoPian2);
			parcel.writeString(sMiaoShu);
			parcel.writeString(sZhaoPian3);
			parcel.writeString(sLiuShuiHao);
			parcel.writeString(sJianChaXiangFuLiuShuiHao);
	}

	/**
	 * Used by the Parcelable machinery to rebuild instances from a Parcel and to allocate typed
	 * arrays of them.
	 */
	public static final Parcelable.Creator<JianChaXiangMuMingXiInfor> CREATOR = new Creator<JianChaXiangMuMingXiInfor>() {  
        @Override  
        public JianChaXiangMuMingXiInfor createFromParcel(Parcel source) {  
        	// Builds the object with the no-argument constructor and assigns the fields directly,
        	// bypassing the null-ignoring setters. Each field ends up exactly as readString
        	// returns it.
        	JianChaXiangMuMingXiInfor mInfor = new JianChaXiangMuMingXiInfor();
        	mInfor.sJianChaXiangLiuShuiHao = source.readString();
        	mInfor.sJianChaXiangMingCheng = source.readString();
        	mInfor.sJianChaBiaoLiuShuiHao = source.readString();
        	mInfor.sJianZhuWuBianMa = source.readString();
        	mInfor.sRenWuMingXiLiuShuiHao = source.readString();
        	mInfor.sShiFouHeGe = source.readString();
        	
        	mInfor.sZhaoPian1= source.readString();
        	mInfor.sZhaoPian2= source.readString();
        	mInfor.sMiaoShu= source.readString();
        	mInfor.sZhaoPian3= source.readString();
        	mInfor.sLiuShuiHao= source.readString();
        	mInfor.sJianChaXiangFuLiuShuiHao= source.readString();
        	return mInfor;
        }  
  
        @Override  
        public JianChaXiangMuMingXiInfor[] newArray(int size) {  
            // Returns an array of the requested length with every slot null.
            return new JianChaXiangMuMingXiInfor[size];  
        }  
	};
}
