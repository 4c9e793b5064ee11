/*
 * Lazily creates one shared instance on the first getInstance call, and has no other members.
 */
package com.sk.weichat.util;

public class PopUnits {

    private static PopUnits sInstance;

    public static PopUnits getInstance() {
        if (sInstance == null) {
            sInstance = new PopUnits();
        }
        return sInstance;
    }

}
