package com.android.mediaupload.service;

parcelable FtpUploadInfo;
