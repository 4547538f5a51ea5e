/*
 * Holds the two face bitmaps that a facial match compares, as public mutable fields.
 */
package com.norrilin.acuantfacematchsdk.model;

import android.graphics.Bitmap;

/**
 * The two face images to compare, e.g. the selfie and the photo cut from the document.
 */
public class FacialMatchData {
    public Bitmap faceImageOne;
    public Bitmap faceImageTwo;
}
