/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.aldemex.bdk;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.aldemex.bdk.permission.JPUSH_MESSAGE";
  }
}
