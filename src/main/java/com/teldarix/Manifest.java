package com.teldarix;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name built on the package id, matching APPLICATION_ID.
     */
    public static final String vsee = "getui.permission.GetuiService.com.teldarix.vsee";
  }
}
