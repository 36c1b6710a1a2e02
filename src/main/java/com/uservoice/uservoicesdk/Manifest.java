/*
 * Exposes one permission-name string constant through a nested permission class.
 */
package com.uservoice.uservoicesdk;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="dk.jaltator.discoducks.permission.C2D_MESSAGE";
    }
}
