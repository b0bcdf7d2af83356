// Stand-in for the MiLink SDK's PacketData declaration.
package com.mi.milink.sdk.aidl;

parcelable PacketData;
