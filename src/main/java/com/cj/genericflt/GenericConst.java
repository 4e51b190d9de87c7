/*
 * Holds the init-parameter names and request-attribute keys the filter reads and sets, plus
 * version text printed at startup.
 */
package com.cj.genericflt;

public interface GenericConst 
{
 public String VERSION    = "ver. 1.5";
 public String CPR        = "(c) Sample Vendor support@vendor.example ";
 public String PREPROCESSOR  = "preprocessor";
 public String SESSION     = "session";
 public String ORIGINAL_URI = "cjgnrcfltr2004rgnlr";
 public String INJECT_CHAIN = "cjgnrcfltr2004jct";
 public String STOP_CHAIN   = "cjgnrcfltr2004stp";
}
