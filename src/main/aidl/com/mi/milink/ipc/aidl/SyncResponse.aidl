package com.mi.milink.ipc.aidl;

parcelable SyncResponse;
