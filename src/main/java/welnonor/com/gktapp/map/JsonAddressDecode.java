/*
 * Parses a reverse-geocoding JSON reply and keeps its status, format_info and the road inside its
 * attributes object, which MapUtils then reads through getProperty and getRoad. The raw JSON,
 * status and format_info can also be passed through a Parcel.
 */
package welnonor.com.gktapp.map;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAddressDecode implements Parcelable {

	private String road;

	public String getRoad() {
		return road;
	}

	private String sJson = "";
	private String format_info = "";
	private String status = "";

	/**
	 * Any parse failure, such as a missing attributes object or road key, is swallowed. Road is
	 * read before status and format_info, so a reply without a road leaves those two at their
	 * earlier values, empty on a new object.
	 */
	public void setAddressJson(String json) {
		this.sJson = json;
		JSONObject jsonObject = null;
		JSONObject jsonObject2 = null;

		try {
			jsonObject = new JSONObject(json);
			jsonObject2 = (JSONObject) jsonObject.get("attributes");
			road = jsonObject2.get("road").toString();
			status = getJsonString(jsonObject, "status");
			format_info = getJsonString(jsonObject, "format_info");
		} catch (Exception e) {

		}
	}

	/**
	 * Returns an empty string when the key is absent or getString throws.
	 */
	private String getJsonString(JSONObject jsonObject, String sName) {
		String szStr = "";
		if (jsonObject.has(sName)) {
			try {
				szStr = jsonObject.getString(sName);
			} catch (JSONException e) {

			}
		}
		return szStr;
	}

	public String getProperty(String sName) {
		String szHandled = "";
		if ("status".endsWith(sName)) {
			szHandled = status;
		} else if ("format_info".endsWith(sName)) {
			szHandled = format_info;

		}

		return szHandled;
	}

	public String getstatus() {
		return status;
	}

	public String getformat_info() {
		return format_info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeString(sJson);
		parcel.writeString(status);
		parcel.writeString(format_info);
	}

	public static final Parcelable.Creator<JsonAddressDecode> CREATOR = new Creator<JsonAddressDecode>() {
		@Override
		public JsonAddressDecode[] newArray(int size) {
			return new JsonAddressDecode[size];
		}

		@Override
		public JsonAddressDecode createFromParcel(Parcel source) {
			JsonAddressDecode rowitem = new JsonAddressDecode();
			rowitem.sJson = source.readString();
			rowitem.status = source.readString();
			rowitem.format_info = source.readString();
			return rowitem;
		}
	};

}
