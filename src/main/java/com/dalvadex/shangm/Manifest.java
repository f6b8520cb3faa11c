/*
 * Holds one custom permission-name constant, namespaced under the app's package.
 */
package com.dalvadex.shangm;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE=
                "com.dalvadex.shangm.permission.JPUSH_MESSAGE";
    }
}
