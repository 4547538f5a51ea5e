package com.jallelor.sdk.cameray;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposure readings of one camera frame, each named by its key; a reading the camera did not
 * give is null.
 */
public class ExifData {
    public static final String APERTURE = "aperture";
    public static final String EXPOSURE = "exposure";
    public static final String ISO = "iso";
    public static final String FOCAL_LENGTH = "focalLength";
    public static final String LUX_COEFFICIENT = "luxCoefficient";
    public static final String DEFAULT_VALUE = "defaultValue";
    public static final String SENSOR_AVERAGE = "sensorAverage";
    public static final String SENSOR_BIAS = "sensorBias";
    public static final String EXPOSURE_BIAS = "exposureBias";
    public static final String MAX_MEAN = "maxMean";
    public static final String CENTER_SHARPNESS = "centerSharpness";
    public static final String SENSOR_MEAN = "sensorMean";
    public static final String CONTRAST = "contrast";
    public static final String SATURATION = "saturation";
    public static final String CONTRAST_THRESHOLD = "contrastThreshold";
    public static final String GAIN_CORRECTION = "gainCorrection";
    public static final String WHITE_BALANCE = "whiteBalance";
    public static final String DYNAMIC_RANGE = "dynamicRange";
    public static final String MAX_APERTURE = "maxAperture";
    public static final String SENSOR_FOCUS = "sensorFocus";

    private final Map<String, Double> values = new HashMap<>();

    public ExifData put(String key, Number value) {
        values.put(key, value == null ? null : value.doubleValue());
        return this;
    }

    public Double getAperture() { return values.get(APERTURE); }
    public Double getExposure() { return values.get(EXPOSURE); }
    public Double getIso() { return values.get(ISO); }
    public Double getFocalLength() { return values.get(FOCAL_LENGTH); }
    public Double getLuxCoefficient() { return values.get(LUX_COEFFICIENT); }
    public Double getDefaultValue() { return values.get(DEFAULT_VALUE); }
    public Double getSensorAverage() { return values.get(SENSOR_AVERAGE); }
    public Double getSensorBias() { return values.get(SENSOR_BIAS); }
    public Double getExposureBias() { return values.get(EXPOSURE_BIAS); }
    public Double getMaxMean() { return values.get(MAX_MEAN); }
    public Double getCenterSharpness() { return values.get(CENTER_SHARPNESS); }
    public Double getSensorMean() { return values.get(SENSOR_MEAN); }
    public Double getContrast() { return values.get(CONTRAST); }
    public Double getSaturation() { return values.get(SATURATION); }
    public Double getContrastThreshold() { return values.get(CONTRAST_THRESHOLD); }
    public Double getGainCorrection() { return values.get(GAIN_CORRECTION); }
    public Double getWhiteBalance() { return values.get(WHITE_BALANCE); }
    public Double getDynamicRange() { return values.get(DYNAMIC_RANGE); }
    public Double getMaxAperture() { return values.get(MAX_APERTURE); }
    public Double getSensorFocus() { return values.get(SENSOR_FOCUS); }

    @Override
    public String toString() {
        return "ExifData" + values;
    }
}
