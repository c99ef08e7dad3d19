/*
 * Bundles a field name, a displayed value and a hidden value as a Parcelable so that rows can be
 * passed between Android components.
 */
package bpower.mobile.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class RowDataItem implements Parcelable {
	/**
	 * All three fields start as empty strings, and the setters ignore null, so a null keeps the
	 * previous value.
	 */
	private String sFieldName = "";
	private String sFieldValue = "";	
	private String sFieldHideValue = "";

	public static final Parcelable.Creator<RowDataItem> CREATOR = new Parcelable.Creator<RowDataItem>(){

		@Override
		public RowDataItem createFromParcel(Parcel source) {
			// Reads the strings in the same order writeToParcel writes them: name, value, then
			// hidden value. Changing one order without the other swaps fields.
			RowDataItem rowitem = new RowDataItem();
			rowitem.sFieldName = source.readString();
			rowitem.sFieldValue = source.readString();
			rowitem.sFieldHideValue = source.readString();
			return rowitem;
		}

		@Override
		public RowDataItem[] newArray(int size) {
			return new RowDataItem[size];
		}
		
	};

	public String getFieldHideValue() {
		return sFieldHideValue;
	}

	public void setFieldHideValue(String value) {
		if (value != null)
			this.sFieldHideValue = value;
	}
	
	public String getFieldName() {
		return sFieldName;
	}

	public void setFieldName(String value) {
		if (value != null)
			this.sFieldName = value;
	}
	
	public String getFieldValue() {
		return sFieldValue;
	}

	public void setFieldValue(String value) {
		if (value != null)
			this.sFieldValue = value;
	}	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(sFieldName);
		parcel.writeString(sFieldValue);
		parcel.writeString(sFieldHideValue);		
	}
	
}
