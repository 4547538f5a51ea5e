package com.allatro.api.v1.account;

public final class R {
    private R() {
    }

    public static final class string {

        private string() {
        }

        public final static int api_error_connection = 0x7f110033;

        public final static int api_error_server_default = 0x7f110034;
    }

}
