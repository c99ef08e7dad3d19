package com.android.uct;
parcelable GRP_INFO;
