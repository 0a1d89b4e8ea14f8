// Stand-in for Google Play services' TrustedTimeClient (com.google.android.gms:play-services-time),
// which no registry here serves: the client that tells the current time.
package com.google.android.gms.time;

public interface TrustedTimeClient {
    /** The current time in milliseconds since the Unix epoch, or null when it cannot be told. */
    Long computeCurrentUnixEpochMillis();
}
