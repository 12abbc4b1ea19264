// Stand-in for the PAX terminals' printer SDK: collects what is added and logs it on start.
package com.pax.sdk.printer;

import android.content.Context;

public class PaxPrinter extends standin.LinePrinter {
    public PaxPrinter(Context context) {
        super("PaxPrinter");
    }
}
