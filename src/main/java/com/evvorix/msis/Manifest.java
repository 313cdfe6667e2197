package com.evvorix.msis;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {

    /**
     * The value is the package name plus ".permission.C2D_MESSAGE", so it changes with the
     * package.
     */
    public static final class permission {

        /**
         * The name of the permission to use
         */
        public static final java.lang.String C2D_MESSAGE = "com.evvorix.msis.permission.C2D_MESSAGE";
    }
}
