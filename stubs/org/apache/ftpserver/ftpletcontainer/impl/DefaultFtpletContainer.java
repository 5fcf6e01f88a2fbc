package org.apache.ftpserver.ftpletcontainer.impl;

/**
 * Stand-in for the FTP server's ftplet container, which is not part of this build: only the two
 * fields the upload service writes when the shared folders change (the time in ms and a code).
 */
public class DefaultFtpletContainer {
    public static long refreshNeededMS;
    public static int refreshNeeded;
}
