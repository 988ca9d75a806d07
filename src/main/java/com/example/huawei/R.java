package com.example.huawei;

/** Utility class to access compile-time constants. */
public final class R {
  private R() {}

  /** Constants related to string resources. */
  public static final class string {
    private string() {}

    /** The resource ID of the "app_name" string resource. */
    public static final int app_name = 2131558465;
  }
}
