// Stand-in for play-services-places' com.google.android.gms.location.places.PlacePhotoResult
// (not served); only what zzd.java needs.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;

public interface PlacePhotoResult extends Result {
}
