package com.example.detectfacelibrary2.baiduutil;

/** Stand-in for the face-age module's sign-in to its cloud face API (not available here): keeps the keys. */
public class AuthService {

    public static String apiKey, secretKey;

    public static void init(String key, String secret) {
        apiKey = key;
        secretKey = secret;
    }
}
