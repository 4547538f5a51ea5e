package com.norrilin.acuantimagepreparation.model

import android.graphics.Bitmap

/**
 * A frame in which to look for a document.
 */
class DetectData(val image: Bitmap)
