/*
 * Holds process-wide static state that activities share. Nothing resets it, so values outlive the
 * activity that set them.
 */
package com.syvato.lollypop;

/**
 * The links that StartActivity reads from Firebase or its cache, and the video that
 * WebPlayActivity plays (1 to 8).
 */
public class Config {
    public static String jsonurllove, jsonurlmoreapps, jsonurldialog, jsonurlchecker;
    public static int playwebvideo;
}
