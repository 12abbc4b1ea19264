// Stand-in for the Tianyu terminals' printer SDK: collects what is added and logs it on start.
package com.tianyu.sdk.printer;

import android.content.Context;

public class TianyuPrinter extends standin.LinePrinter {
    public TianyuPrinter(Context context) {
        super("TianyuPrinter");
    }
}
