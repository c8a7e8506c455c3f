// Stand-in for play-services-places' obfuscated com.google.android.gms.location.places.internal.zzw
// (not served); only what zzd.java needs.
package com.google.android.gms.location.places.internal;

import android.os.RemoteException;

import com.google.android.gms.location.places.PlacePhotoMetadataResult;
import com.google.android.gms.location.places.PlacePhotoResult;

public abstract class zzw {
    public abstract void zza(PlacePhotoMetadataResult result) throws RemoteException;

    public abstract void zza(PlacePhotoResult result) throws RemoteException;
}
