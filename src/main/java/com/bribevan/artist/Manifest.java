/*
 * Holds the app's cloud-messaging permission name as a string constant.
 */
package com.bribevan.artist;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bribevan.artist.permission.C2D_MESSAGE";
    }
}
