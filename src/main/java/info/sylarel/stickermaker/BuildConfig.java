package info.sylarel.stickermaker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "info.sylarel.sticker.maker";
  public static final String BUILD_TYPE = "release";
  public static final String CONTENT_PROVIDER_AUTHORITY = "info.sylarel.sticker.maker.stickercontentprovider";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.5";
}
