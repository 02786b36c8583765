/*
 * Exposes the app-specific C2D_MESSAGE permission name as a constant under Manifest.permission,
 * for code that needs it as a string.
 */
package com.aldatec.aldatec;

public final class Manifest {
    
    public static final class permission {
        /**
         * Permission necessary to receive GCM
         */
        public static final String C2D_MESSAGE="com.aldatec.aldatec.permission.C2D_MESSAGE";
    }
}
