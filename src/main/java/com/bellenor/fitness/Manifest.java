/*
 * Declares one permission-name string constant inside a nested permission class.
 */
package com.bellenor.fitness;

public final class Manifest
{
  public static final class permission
  {
    public static final String fitness = "getui.permission.GetuiService.com.bellenor.fitness";
  }
}
