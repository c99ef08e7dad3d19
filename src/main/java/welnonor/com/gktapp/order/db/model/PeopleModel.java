/*
 * Carries a receiver's id, name and phone number across screens: writeToParcel writes the three
 * strings in a fixed order, and CREATOR rebuilds the object through the Parcel constructor, which
 * reads them back in that order.
 */
package welnonor.com.gktapp.order.db.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A chat receiver picked from the brigade, handed between screens as a Parcelable list. */
public class PeopleModel implements Parcelable {
    private String _id;
    private String name;
    private String phoneNum;

    public PeopleModel() {
    }

    /**
     * Must read in the same order writeToParcel writes, _id then name then phoneNum; changing one
     * side alone would swap values between the fields.
     */
    protected PeopleModel(Parcel in) {
        _id = in.readString();
        name = in.readString();
        phoneNum = in.readString();
    }

    /**
     * The Parcelable contract requires a public static field with exactly this name; Android finds
     * it there to rebuild objects and arrays.
     */
    public static final Creator<PeopleModel> CREATOR = new Creator<PeopleModel>() {
        @Override
        public PeopleModel createFromParcel(Parcel in) {
            return new PeopleModel(in);
        }

        @Override
        public PeopleModel[] newArray(int size) {
            return new PeopleModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(phoneNum);
    }
}
