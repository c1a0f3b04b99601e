/*
 * Holds the custom cloud-to-device messaging permission name for this package.
 */
package net.quadedor.tally;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "net.quadedor.tally.permission.C2D_MESSAGE";
    }
}
