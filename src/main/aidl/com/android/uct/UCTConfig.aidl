package com.android.uct;
parcelable UCTConfig;
