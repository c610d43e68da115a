/*
 * Exposes one custom permission name as Manifest.permission.C2D_MESSAGE.
 */
package com.dalmevik;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.thebeachhouse.permission.C2D_MESSAGE";
    }
}
