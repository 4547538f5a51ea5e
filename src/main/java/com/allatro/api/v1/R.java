package com.allatro.api.v1;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int api_error_connection = 0x7f110033;
        public static final int api_error_server_default = 0x7f110034;

        private string() {
        }
    }
}
