/*
 * Declares the app's map-receive permission name as a string constant.
 */
package com.teldavel.yk;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.teldavel.yk.permission.MAPS_RECEIVE";
  }
}
