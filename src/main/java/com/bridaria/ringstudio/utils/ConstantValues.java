/*
 * Shared string constants: a package name, a connectivity message, two web addresses, short
 * request key names, a prefix and a success key.
 */
package com.bridaria.ringstudio.utils;

public class ConstantValues
{

    public static final String RINGID_PACKAGENAME = "com.ringid.ring";
    public static final String INTERNET_CONNECTION_FAILURE_MSG = "Please turn on internet";
    public static final String SIGN_IN_VERIFICATION_URL = "https://auth.studio.example/rac/signin";
    public static final String ringID_HIDDEN_PREFIX = "21";
    public static final String USER_IDENTITY_KEY = "u";
    public static final String PASSWORD_KEY = "p";
    public static final String APP_STORE_URL = "https://play.google.com/store/apps/details?id=com.ringid.ring&hl=en";
    public static final String SUCCESS_KEY = "sucs";
}
