/*
 * Lists the algorithms the AES engine checks against; its single member, AES-128 with code 0,
 * prints as "AES 128".
 */
package com.telmerex.mobile.sdk.crypto.aes;

final class AlgorithmTypes {

    enum Algorithm {
        eAlgo_AES128(0);

        private int code;

        Algorithm(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            if (this.code == 0) {
                return "AES 128";
            }
            return "Unknown Algorithm";
        }
    }
}
