/*
 * Exposes the library's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.garlano.agcrossselling2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garlano.agcrossselling2.permission.C2D_MESSAGE";
    }
}
