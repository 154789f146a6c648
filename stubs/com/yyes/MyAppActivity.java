package com.yyes;

/** Stand-in for the maker's ad library: holds the app type id the app sets. */
public class MyAppActivity {

    public static String typeApp;
}
