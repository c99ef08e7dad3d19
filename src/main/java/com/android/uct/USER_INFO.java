/*
 * Parcelable user record sent across the service binder; its five fields are written and read in
 * one fixed order.
 */
package com.android.uct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user of a group, as the service lists it (do_UCTQueryUList). iState is the user status
 * (UctDb.Status_VLR_USER_STATUS_*), iType the user type (255 is not shown).
 */
public class USER_INFO implements Parcelable {
    public String Uid;
    public String Name;
    public String Icon;
    public int iState;
    public int iType;

    public USER_INFO() {
    }

    public USER_INFO(String uid, String name, String icon, int state, int type) {
        Uid = uid;
        Name = name;
        Icon = icon;
        iState = state;
        iType = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Uid);
        dest.writeString(Name);
        dest.writeString(Icon);
        dest.writeInt(iState);
        dest.writeInt(iType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<USER_INFO> CREATOR = new Creator<USER_INFO>() {
        @Override
        public USER_INFO createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow the order of
            // writeToParcel: Uid, Name, Icon, then state and type. Reordering either side would
            // shift every field.
            return new USER_INFO(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public USER_INFO[] newArray(int size) {
            return new USER_INFO[size];
        }
    };
}
