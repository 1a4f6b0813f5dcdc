/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.renronix.rufenggroup;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.renronix.rufenggroup.permission.JPUSH_MESSAGE";
    }
}
