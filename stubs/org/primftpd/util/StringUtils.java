package org.primftpd.util;

/**
 * Stand-in for the FTP server app's string helper: substringBetween hands on to commons-lang3.
 */
public class StringUtils {
    public static String substringBetween(String str, String open, String close) {
        return org.apache.commons.lang3.StringUtils.substringBetween(str, open, close);
    }
}
