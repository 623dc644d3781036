package sd.radio.pro.sd.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "sd.radio.pro.sd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_morocco";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.9.5";
}
