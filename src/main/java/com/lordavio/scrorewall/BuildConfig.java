package com.lordavio.scrorewall;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meizu.compaign";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "meizuTianTianFuLi";
  public static final int VERSION_CODE = 13002000;
  public static final String VERSION_NAME = "13.2.0";
  public static final String PushManagerClzName = "com.lordavio.sdk.mzpush.MzPushManager";
  public static final String channel = "200001219";
  public static final String gameId = "90000";
}
