package com.daldalia.klinsurance;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
