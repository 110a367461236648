/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.evrenex.iwaseet;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.evrenex.iwaseet.permission.C2D_MESSAGE";
    }
}
