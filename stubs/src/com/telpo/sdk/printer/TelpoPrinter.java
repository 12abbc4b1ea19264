// Stand-in for the Telpo terminals' printer SDK: collects what is added and logs it on start.
package com.telpo.sdk.printer;

import android.content.Context;

public class TelpoPrinter extends standin.LinePrinter {
    public TelpoPrinter(Context context) {
        super("TelpoPrinter");
    }
}
