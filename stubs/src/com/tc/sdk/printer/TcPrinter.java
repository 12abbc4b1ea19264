// Stand-in for the TC terminals' printer SDK: collects what is added and logs it on start.
package com.tc.sdk.printer;

import android.content.Context;

public class TcPrinter extends standin.LinePrinter {
    public TcPrinter(Context context) {
        super("TcPrinter");
    }
}
