// Stand-in for the Z108 terminal SDK's DriverManager: hands out the system device and the printer.
package com.zcs.sdk;

public class DriverManager {
    private static final DriverManager INSTANCE = new DriverManager();
    private final Sys sys = new Sys();
    private final Printer printer = new Printer();

    public static DriverManager getInstance() {
        return INSTANCE;
    }

    public Sys getBaseSysDevice() {
        return sys;
    }

    public Printer getPrinter() {
        return printer;
    }
}
