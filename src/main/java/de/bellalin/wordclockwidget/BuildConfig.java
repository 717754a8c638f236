package de.bellalin.wordclockwidget;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.bellalin.wordclockwidget";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2021103101;
  public static final String VERSION_NAME = "1.0.18";
}
