package com.valritia.productions.gardenworld.gzqzy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Custom permission name, built by appending this app's package name to a fixed prefix.
     */
    public static final String gzqzy="getui.permission.GetuiService.com.valritia.productions.gardenworld.gzqzy";
  }
}
