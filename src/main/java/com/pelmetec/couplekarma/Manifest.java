/*
 * Holds the name of one custom permission as a string constant.
 */
package com.pelmetec.couplekarma;

public final class Manifest {

    public static final class permission {
        public static final String PRIVATE = "com.pelmetec.couplekarma.PRIVATE";
    }
}
