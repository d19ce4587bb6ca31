package com.obtetia.app;

public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, prefixed with the application package com.obtetia.app.
         */
        public static final String C2D_MESSAGE = "com.obtetia.app.permission.C2D_MESSAGE";
    }
}
