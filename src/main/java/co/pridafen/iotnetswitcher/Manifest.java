package co.pridafen.iotnetswitcher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, prefixed with the app package so it stays unique.
         */
        public static final String C2D_MESSAGE = "co.pridafen.iotnetswitcher.permission.C2D_MESSAGE";
    }
}
