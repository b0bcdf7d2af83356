// Stand-in for the MiLink SDK's ConnectStatus declaration.
package com.mi.milink.sdk.data;

parcelable ConnectStatus;
