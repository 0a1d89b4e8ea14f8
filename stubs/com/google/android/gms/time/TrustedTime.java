// Stand-in for Google Play services' TrustedTime (com.google.android.gms:play-services-time),
// which no registry here serves. The network-synced time service can't be had, so the client it
// hands out answers with the device clock; it delivers nothing on its own. The task type is the
// served com.google.android.gms.tasks (play-services-tasks).
package com.google.android.gms.time;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class TrustedTime {
    private TrustedTime() {
    }

    public static Task<TrustedTimeClient> createClient(Context context) {
        TrustedTimeClient client = System::currentTimeMillis;
        return Tasks.forResult(client);
    }
}
