/*
 * Holds the app's custom JPush message permission name as a constant under Manifest.permission.
 */
package com.zendetra.landlordmanage;

  @SuppressWarnings("all")
  public final class Manifest { 
  

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zendetra.landlordmanage.permission.JPUSH_MESSAGE";
  }
}
