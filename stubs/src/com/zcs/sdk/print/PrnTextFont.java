// Stand-in for the Z108 terminal SDK's text fonts.
package com.zcs.sdk.print;

public enum PrnTextFont {
    MONOSPACE
}
