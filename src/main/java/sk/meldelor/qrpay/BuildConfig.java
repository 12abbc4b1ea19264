package sk.meldelor.qrpay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sk.meldelor.qrpay";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.7";
  // Fields from build type: release
  public static final long BUILD_TIME = 1778684045566L;
}
