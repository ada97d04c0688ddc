package com.bellenor.fitness;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
