package de.dranevan.actionlist;

/**
 * The Class Manifest.
 */
public final class Manifest {

    /**
     * The Class permission.
     */
    public static final class permission {

        /**
         * The Constant C2D_MESSAGE.
         */
        public static final String C2D_MESSAGE =
                "com.example.airhoists.permission.C2D_MESSAGE";
    }
}
