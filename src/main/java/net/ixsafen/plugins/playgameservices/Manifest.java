/*
 * Exposes one custom permission name as a string constant for this package.
 */
package net.ixsafen.plugins.playgameservices;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="dk.jaltator.discoducks.permission.C2D_MESSAGE";
    }
}
