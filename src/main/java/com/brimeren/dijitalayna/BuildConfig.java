package com.brimeren.dijitalayna;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brimeren.dijitalayna";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "digitalaynaGms";
  public static final int VERSION_CODE = 1433;
  public static final String VERSION_NAME = "1.4.33";
  public static final String FLAVOR_quavatra = "digitalayna";
  public static final String FLAVOR_services = "gms";
  public static final boolean isDigitalAyna = true;
  public static final String CORE_URI = "https://www.app-host.example";
  public static final String BASE_URI = "https://www.app-host.example/MOBILAPI/api/";
  public static final String SERVICE_USED = "gms";
  public static final boolean isTestMode = false;
}
