// Stand-in for the MiLink SDK's LoginStatus declaration.
package com.mi.milink.sdk.data;

parcelable LoginStatus;
