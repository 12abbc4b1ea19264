// Stand-in for the Z108 terminal SDK's system device: init succeeds, power-on is logged.
package com.zcs.sdk;

import android.util.Log;

public class Sys {
    public int sdkInit() {
        return 0;
    }

    public int sysPowerOn() {
        Log.i("Z108", "power on");
        return 0;
    }
}
