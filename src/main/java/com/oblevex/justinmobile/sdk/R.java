package com.oblevex.justinmobile.sdk;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int registeredaids = 2132017155;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher_api = 2131231022;
    }

    public static final class string {
        private string() {
        }

        public static final int servicedesc = 2131820972;
        public static final int aiddescription = 2131820592;
    }
}
