/*
 * Holds every setting as a public field and parcels them by reflection. fields() lists the
 * instance fields sorted by name, and writeToParcel and the Parcel constructor both walk that
 * list. A new public field is therefore carried with no further code. getClone returns a shallow
 * copy made through Object.clone.
 */
package com.android.uct;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Settings of the push-to-talk service: GPS report, audio engine and video. WelnonorUctInit fills
 * it, UctApi hands it to the service (do_UCTStart, do_change_config) and the video tasks read it.
 */
public class UCTConfig implements Parcelable, Cloneable {

    public int GpsSwitch, GpsSignal, GpsTime = 30, GpsIp, GpsPort;
    public int Enable_Uct_Log;
    public int device_wake_interval;
    public int isDisplaySubGroup;
    public int isSurportVideoCall = 1, isSurportSubscribeGrpInfo;
    public int is_Awp_lib;
    public int uct_iSysRunType, uct_iSysNatTime, uct_iSysPriModel, uct_iSysNatModel;
    public int uct_ucCodecCode, uct_ucCodecCode_2, uct_iPkgTime, uct_echo;
    public int uct_use_double_thread_for_audio;
    public int VE_mic_BufSize, VE_speak_BufSize;
    public int video_codecType, video_h264codecType, video_decode_type, video_encode_type;
    /**
     * Sending defaults are 320x240 at 15 frames per second and a 256000 bit rate.
     */
    public int video_up_width = 320, video_up_height = 240, video_up_FrameRate = 15, video_up_iBitRate = 256000;
    public int video_up_rocate, video_org_width, video_org_height;
    public int video_port, video_iPt, video_up_iLinkType, video_down_iLinkType;
    public boolean video_open_front;
    public String log_dir;

    public UCTConfig() {
    }

    /** The public fields in a fixed order, the order of the parcel. */
    private static Field[] fields() {
        ArrayList<Field> list = new ArrayList<Field>();
        for (Field f : UCTConfig.class.getFields()) {
            // Static fields such as CREATOR are skipped, so only instance settings travel.
            if (!Modifier.isStatic(f.getModifiers())) list.add(f);
        }
        Field[] f = list.toArray(new Field[0]);
        // Class.getFields gives no guaranteed order, so sorting by name makes the writer and the
        // reader agree. For example, GpsIp comes before GpsPort, and every upper-case name sorts
        // before any lower-case one because compareTo compares char values.
        Arrays.sort(f, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return f;
    }

    protected UCTConfig(Parcel in) {
        try {
            for (Field f : fields()) {
                // readValue returns boxed Integer, Boolean or String values, and Field.set unboxes
                // them into the primitive fields. Both ends must have the same field set, or
                // values land in the wrong fields.
                f.set(this, in.readValue(UCTConfig.class.getClassLoader()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field f : fields()) {
                // writeValue tags each value with its type, so the int, boolean and String fields
                // all go through this one call.
                dest.writeValue(f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shallow copy. Every field is an int, a boolean or an immutable String, so the copy shares
     * nothing mutable with the source.
     */
    public UCTConfig getClone() {
        try {
            return (UCTConfig) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UCTConfig> CREATOR = new Creator<UCTConfig>() {
        @Override
        public UCTConfig createFromParcel(Parcel in) {
            return new UCTConfig(in);
        }

        @Override
        public UCTConfig[] newArray(int size) {
            return new UCTConfig[size];
        }
    };
}
