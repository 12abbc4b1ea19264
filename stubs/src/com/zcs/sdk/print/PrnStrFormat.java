// Stand-in for the Z108 terminal SDK's text format; toString shows it in the log.
package com.zcs.sdk.print;

import android.text.Layout;

public class PrnStrFormat {
    private PrnTextFont font;
    private int textSize;
    private float scaleX = 1f;
    private Layout.Alignment ali = Layout.Alignment.ALIGN_NORMAL;

    public void setFont(PrnTextFont font) {
        this.font = font;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setAli(Layout.Alignment ali) {
        this.ali = ali;
    }

    @Override
    public String toString() {
        return ali + " " + font + " " + textSize + " x" + scaleX;
    }
}
