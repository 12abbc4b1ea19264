/*
 * Identifies the terminal hardware once, when the class is first used, and publishes the result in
 * the static fields hardware and name. Detection uses Build brand, model, manufacturer and ID
 * values plus one system property. Checks run in a fixed order and the first match wins, so a
 * device matching several rules gets the earlier kind. Anything unmatched becomes
 * HARDWARE_GENERIC, with a name built from the model string. Printing switches on hardware to pick
 * the built-in printer.
 */
package sk.meldelor.qrpay;

import android.os.Build;

import java.lang.reflect.Method;

public class Model {
    public static final int HARDWARE_NOT_DETECTED = -1;
    public static final int HARDWARE_GENERIC = 0;
    public static final int HARDWARE_SUNMI_V1 = 3;
    public static final int HARDWARE_SUNMI_T1 = 4;
    public static final int HARDWARE_SUNMI = 5;
    public static final int HARDWARE_ZKC = 7;
    public static final int HARDWARE_ZONERICH = 9;
    public static final int HARDWARE_IMACHINE = 10;
    public static final int HARDWARE_TC = 11;

    public static final int HARDWARE_TIANYU = 12;
    public static final int HARDWARE_TELPO = 13;
    public static final int HARDWARE_PAX = 14;
    public static final int HARDWARE_Z108 = 15;

    /**
     * Assigned by the static initializer before other code can read it; afterwards it holds
     * HARDWARE_GENERIC or one of the kinds chosen in detectHardware.
     */
    public static int hardware;
    public static String name;

    static {
        detectHardware();
    }

    private static void detectHardware() {
        if ("SUNMI".equals(Build.BRAND)) {
            name = "Sunmi";
            hardware = HARDWARE_SUNMI;
        } else
        if ("H5501".equals(Build.MODEL)) {
            name = "ZKC";
            hardware = HARDWARE_ZKC;
        } else
        if ("AX A5".equals(Build.MODEL) || "A5".equals(getAndroidOsSystemProperty("ro.product.custom_model")) ||
                "A50".equals(Build.MODEL)) {
            // The property lookup can return null, which equals treats as no match, so a device is
            // recognized here either by model name or by that property.
            name = "iMachine";
            hardware = HARDWARE_IMACHINE;
        } else
        if ("A6".equals(Build.MODEL) || "A60".equals(Build.MODEL) ||
                "T1".equals(Build.MODEL)) {
            name = "TC";
            hardware = HARDWARE_TC;
        } else if ("P30".equals(Build.MODEL)) {
            name = "Tianyu";

            hardware = HARDWARE_TIANYU;
        } else if ("A61".equals(Build.MODEL) || "M1K".equals(Build.MODEL) ||
                "M8 for arm64".equals(Build.MODEL)) {
            name = "Telpo";

            hardware = HARDWARE_TELPO;
        } else if ("PAX".equals(Build.MANUFACTURER)) {
            name = "PAX";

            hardware = HARDWARE_PAX;
        } else
        if ("Z108".equals(Build.MODEL) || "A81".equals(Build.MODEL)) {
            name = "Z108";
            hardware = HARDWARE_Z108;
        } else
        if ("X3288".equals(Build.MODEL) || ("rk3188".equals(Build.MODEL) && !"LMY47V".equals(Build.ID)) ||
                "M2".equals(Build.MODEL)) {
            // The rk3188 model counts only when Build.ID differs from LMY47V; otherwise the device
            // falls through to the generic case.
            name = "Zonerich";
            hardware = HARDWARE_ZONERICH;
        } else {
            // An unmatched model "XYZ", for example, gets the name "Unknown (XYZ)".
            name = "Unknown (" + Build.MODEL + ")";
            hardware = HARDWARE_GENERIC;
        }
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties.get(String). Any
     * failure, such as the class or method not being found, is printed and yields null.
     */
    public static String getAndroidOsSystemProperty(String propName){
        String property = null;

        try {
            Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[1];
            paramTypes[0] = String.class;
            Method getMethod = systemPropertyClazz.getMethod("get", paramTypes);
            //Parameters
            Object[] params = new Object[1];
            params[0] = propName;

            property = (String)getMethod.invoke(null, params);
        } catch(Exception exc) {
            exc.printStackTrace();
        }

        return property;
    }
}
