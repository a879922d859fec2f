package com.google.android.gms.plus;

/**
 * Class containing resource identifiers for the Google Play services plus library.
 */
public final class R {
  private R() {
  }

  /** Drawable resources */
  public static final class drawable {
    private drawable() {
    }

    public static final int ic_plusone_medium_off_client = 0x7f0600da;
    public static final int ic_plusone_small_off_client = 0x7f0600db;
    public static final int ic_plusone_standard_off_client = 0x7f0600dc;
    public static final int ic_plusone_tall_off_client = 0x7f0600dd;
  }
}
