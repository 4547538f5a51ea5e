package com.norrilin.acuantcommon.model;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Plain data holder. error is null unless it is set, and points, aspectRatio and dpi stay at the
 * Java defaults until assigned.
 */
public class Image {
	public Error error;
	public Bitmap image;
	public Point[] points;
	public float aspectRatio;
	public boolean isCorrectAspectRatio;
	public boolean isPassport = false;
	public int dpi;
}
