package com.android.gps;

import android.content.Context;

import com.android.uct.IUCTDeviceStatusListener;

/** For devices whose GPS fails when followed all the time: asks for a fix only every report time. */
class GPSLocactionGetterInterval extends GPSLocactionGetterAlways {

    GPSLocactionGetterInterval(Context context, IUCTDeviceStatusListener l) {
        super(context, l);
    }

    @Override
    protected long requestInterval() {
        return reportTime * 1000L;
    }
}
