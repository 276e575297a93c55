package com.syratix.fb;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive remote notifications from Google Play Services.
         */
        public static final java.lang.String C2D_MESSAGE = "com.example.googlecloudmessagingpractise.permission.C2D_MESSAGE";
    }
}
