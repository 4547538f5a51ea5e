package com.allatro.api.v1.ticket;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int api_error_connection = 2131820595;
        public static final int api_error_server_default = 2131820596;
    }
}
