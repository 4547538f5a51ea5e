/*
 * Holds only string keys, each equal to its own name; the private constructor prevents instances.
 */
package com.norrilin.acuantcamera.constant;

/**
 * Intent extras of the document camera: its options in, the saved image's path and the PDF417
 * barcode text (when one was read) out.
 */
public final class Constants {
    /**
     * NorrilinCameraActivity reads this with getSerializableExtra.
     */
    public static final String NORRILIN_EXTRA_CAMERA_OPTIONS = "NORRILIN_EXTRA_CAMERA_OPTIONS";
    public static final String NORRILIN_EXTRA_IMAGE_URL = "NORRILIN_EXTRA_IMAGE_URL";
    public static final String NORRILIN_EXTRA_PDF417_BARCODE = "NORRILIN_EXTRA_PDF417_BARCODE";

    private Constants() {}
}
