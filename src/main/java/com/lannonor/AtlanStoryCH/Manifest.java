package com.lannonor.AtlanStoryCH;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Fully qualified permission name: this package followed by permission.C2D_MESSAGE.
         */
        public static final String C2D_MESSAGE="com.lannonor.AtlanStoryCH.permission.C2D_MESSAGE";
    }
}
