package com.ixritec.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.ff";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freeFire";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "1.0.60";
  public static final String API_HOST = "https://api.rewards.example";
  public static final String GOOGLE_API_CLIENT_ID = "YOUR_GOOGLE_API_CLIENT_ID";
  public static final String WITHDRAWAL_URL = "https://shop2game.com/app/100067/idlogin?language=en";
  public static final String APP_PATH = "ff";
  public static final String youtubeDemoApiKey = "";
  public static final String youtubeProdApiKey = "";
  public static final String youtubeRequest = "";
  public static final Boolean showYoutubeLiveVideo = false;
}
