package welnonor.com.gktapp.qrcode.android;

/**
 * The source of an {@code Intent}.
 */
public enum IntentSource {
  /**
   * NONE covers a source matching none of the other constants.
   */
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
