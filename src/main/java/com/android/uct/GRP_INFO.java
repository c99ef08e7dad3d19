/*
 * Parcelable pair of group id and name that crosses the service binder.
 */
package com.android.uct;

import android.os.Parcel;
import android.os.Parcelable;

/** One group of the push-to-talk platform, as the service lists it (do_UCTQueryGList). */
public class GRP_INFO implements Parcelable {
    public String grp_id;
    public String grp_name;

    public GRP_INFO() {
    }

    public GRP_INFO(String grp_id, String grp_name) {
        this.grp_id = grp_id;
        this.grp_name = grp_name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(grp_id);
        dest.writeString(grp_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GRP_INFO> CREATOR = new Creator<GRP_INFO>() {
        @Override
        public GRP_INFO createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the id is read before the name, matching
            // writeToParcel. Keep both orders in step.
            return new GRP_INFO(in.readString(), in.readString());
        }

        @Override
        public GRP_INFO[] newArray(int size) {
            return new GRP_INFO[size];
        }
    };
}
