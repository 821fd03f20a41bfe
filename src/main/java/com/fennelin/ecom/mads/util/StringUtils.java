/*
 * Two blank-string checks: isEmpty treats null, "" and strings made only of spaces, tabs, CR or LF
 * as empty, while isNullOrEmpty treats only null or zero length as empty.
 */
package com.fennelin.ecom.mads.util;

public class StringUtils {
	  public static boolean isEmpty(String s) {
		    boolean result = true;
		    
		    if(s != null && !"".equals(s)) {
		      int len = s.length();
		      for(int i = 0; i < len; i++) {
		        char c = s.charAt(i);
		        if(! (c == ' ' || c == '\t' || c == '\r' || c == '\n')) {
		          result = false;
		          break;
		        }
		      }
		    }
		    return result;
		  }
	  
	  public static  boolean isNullOrEmpty(String str){
		  return str == null || str.length() <= 0;
	  }
}
