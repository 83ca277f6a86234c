package com.alralix.fishbase;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0d001b;
  }

  public static final class dimen {
    private dimen() {}

    public static final int activity_horizontal_margin = 0x7f06004e;
    public static final int activity_vertical_margin = 0x7f06004f;
  }

  public static final class color {
    private color() {}

    public static final int colorAccent = 0x7f05003b;
    public static final int colorPrimary = 0x7f05003c;
    public static final int colorPrimaryDark = 0x7f05003d;
  }
}
