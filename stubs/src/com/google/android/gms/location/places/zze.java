// Stand-in for play-services-places' obfuscated com.google.android.gms.location.places.zze
// (not served); only what zzd.java needs.
package com.google.android.gms.location.places;

public class zze {
}
