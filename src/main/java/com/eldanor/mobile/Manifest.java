package com.eldanor.mobile;

public final class Manifest {

    /** Permissions for use for interacting with the components in this application */
    public static final class permission {
        /**
         * Follows the package.permission.C2D_MESSAGE form that cloud messaging requires, and must
         * match the manifest declaration.
         */
        public static final String C2D_MESSAGE          = "com.eldanor.mobile.permission.C2D_MESSAGE";
    }
}
