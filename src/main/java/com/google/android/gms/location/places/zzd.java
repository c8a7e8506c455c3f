/*
 * Forwards place photo results to pending results: each zza overload casts its stored target to
 * BasePendingResult and calls setResult with the delivered value.
 */
package com.google.android.gms.location.places;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.location.places.internal.zzw;

public final class zzd extends zzw
{
    /**
     * Exactly one of these two fields is set, by whichever constructor ran, and the other stays
     * null.
     */
    private final zzf zzivg;
    private final zze zzivh;
    
    public zzd(final zzf zzivg) {
        this.zzivg = zzivg;
        this.zzivh = null;
    }
    
    public zzd(final zze zzivh) {
        this.zzivg = null;
        this.zzivh = zzivh;
    }
    
    @Override
    public final void zza(final PlacePhotoMetadataResult result) throws RemoteException {
        ((BasePendingResult) (Object) this.zzivg).setResult(result);
    }
    
    @Override
    public final void zza(final PlacePhotoResult result) throws RemoteException {
        ((BasePendingResult) (Object) this.zzivh).setResult(result);
    }
}
