package com.telmerex.mobile.sdk.types;

public enum FileEncryption {

    /**
     * Plain file keys
     */
    PLAIN(0),

    /**
     * Encrypted and maced file keys
     */
    ENCRYPTED_MACED_FILE_KEYS(1);


    /**
     * The value is set but never read inside this enum.
     */
    private int value;

    FileEncryption(int value) {
        this.value = value;
    }

}
