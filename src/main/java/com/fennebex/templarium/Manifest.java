/*
 * Holds the permission name strings for C2D messaging and map receiving.
 */
package com.fennebex.templarium;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fennebex.templarium.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.fennebex.templarium.permission.MAPS_RECEIVE";
    }
}
