package com.android.uct;
parcelable USER_INFO;
