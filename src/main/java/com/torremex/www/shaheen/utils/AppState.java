/*
 * Process-wide mutable state in public static fields, read and written directly by other classes:
 * one shared ApiService and Gson, session and auth tokens, language settings and a launch counter.
 */
package com.torremex.www.shaheen.utils;

import com.google.gson.Gson;
import com.torremex.www.shaheen.service.ApiService;

public class AppState {

    public static ApiService settings = new ApiService();
    public static Gson gson = new Gson();

    public static String authToken = null;
    public static String sessionToken = null;
    public static String language = null;

    // Language - 1 for Arabic and 2 for English
    public static int languageCode = 1;

    public static String appLabel;

    public static int openAppCount = 0;

    public static String accessToken = null;

}
