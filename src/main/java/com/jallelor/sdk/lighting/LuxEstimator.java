/*
 * Turns EXIF camera values, a smoothed face-size value and a face-crop histogram into lighting
 * flags and a lux reading. It does this by evaluating formulas supplied by a LightingContext, with
 * a separate ExpressionEngine for each formula. Callers feed setExifData, setExposureSmoothing and
 * setHistogram, then call processFrame, which derives intermediate values in a fixed order and
 * evaluates every formula. The flags and luxRaw are then read back through synchronized getters.
 * checkLocked and checkUnlocked evaluate two further formulas against elapsed time, and getMetrics
 * exposes the same variables by the names the formulas use.
 */
package com.jallelor.sdk.lighting;

import com.jallelor.sdk.cameray.CameraFrameSource;
import com.jallelor.sdk.cameray.ExifData;
import com.jallelor.sdk.logging.IPLog;

import java.util.HashMap;
import java.util.Map;

public class LuxEstimator {

    private static final String tag = "\uD83D\uDD6F " + LuxEstimator.class.getSimpleName();

    /**
     * Fed only by estimateLux, and only with lux values that passed its range check; getValue is
     * null until the first accepted sample, which callers map to -1.
     */
    private final com.jallelor.sdk.utils.ValueSmoother luxSmoother = new com.jallelor.sdk.utils.ValueSmoother(0.4);
    /**
     * Fed with face normalized sizes by setExposureSmoothing and reset when no face is present;
     * its value becomes the s variable.
     */
    private final com.jallelor.sdk.utils.ValueSmoother exposureSmoother = new com.jallelor.sdk.utils.ValueSmoother(0.4);

    private final LightingContext expressionSource;
    private Histogram histogram;
    /**
     * Snapshot of the smoothed face size taken by updateHistogram; while null, so and the ho
     * function fall back to the live smoothed value.
     */
    private Double cachedNormalizedSize = null;
    /**
     * Snapshot taken by updateHistogram; medianHistogramValue prefers it over the live histogram.
     */
    private Histogram latestHistogram;
    /**
     * These starting values equal the fallbacks setExifData applies to missing EXIF fields, so
     * formulas see the same numbers before any EXIF arrives as after a sparse update.
     */
    private double luxCoefficient = 0.01; // EXIF
    private double exifAperture = 0.0; // EXIF
    private double exifExposure = 100.0; // EXIF
    private double exifIso = 1.8; // EXIF
    private double exifFocalLength = 0.0; // EXIF
    /**
     * Bound into each engine as variable F only when buildExpression runs, so later changes
     * through setSensorLimit or setExifData reach formulas only after resetDefaults rebuilds the
     * engines; getMetrics always reports the current value.
     */
    private double defaultValue = 0.0;
    private ExifData exifData = null;
    private double exposureValue = 0.0;
    private double luxValue = 0.0;
    /**
     * Holds v before any flash override, as set by processFrame, or the v copied by
     * updateHistogram; passed as the optional variable vo and null before the first frame.
     */
    private Double luxValueBoxed = null;
    private boolean isTooBright = false;
    private boolean isTooFar = false;
    private boolean isTooClose = false;
    private double elapsedSeconds = 0.0;
    /**
     * Result of the lux formula, returned by getNativeLux and reported as metric sd.
     */
    private double luxRaw = 0.0;
    private boolean isUnlocked = false;
    private boolean isLocked = false;
    /**
     * One engine per formula: contrast to isTooBright, brightness to isTooFar, sensorLimit to
     * isTooClose, lux to luxRaw, iso to the flash value, exposure to the lux estimate, gain to
     * lock and shutter to unlock; the p variable is set only on gain and shutter.
     */
    private ExpressionEngine clampedBrightness;
    private ExpressionEngine clampedContrast;
    private ExpressionEngine sensorLimit;
    private ExpressionEngine clampedLux;
    private ExpressionEngine clampedIso;
    private ExpressionEngine clampedShutter;
    private ExpressionEngine clampedGain;
    private ExpressionEngine clampedExposure;
    private CameraFrameSource cameraSettings;

    LuxEstimator(LightingContext lightingContext, CameraFrameSource cameraFrameSource) {
        cameraSettings = cameraFrameSource;
        // A null context falls back to the default context, so later formula lookups do not start
        // from null.
        this.expressionSource = lightingContext != null ? lightingContext : LightingContext.defaultContext();
        // Builds all eight engines; evaluate would fail on a null engine without this.
        resetDefaults();
    }

    private double getSensorLimit() {
        Double sensorLimitValue = cameraSettings.getSensorLimit();
        // A missing sensor limit is treated as 1.0 for the z variable.
        return sensorLimitValue == null ? 1.0 : sensorLimitValue;
    }

    private double calculateExposureLog() {
        Double lux = luxSmoother.getValue();
        // Base-2 log of the smoothed lux: 1024 gives 10.0; -1.0 when no lux sample has been
        // accepted yet.
        return (lux == null) ? -1.0 : (Math.log(lux) / Math.log(2.0));
    }

    private void estimateLux() throws ProcessingException {
        final double lux = evaluate(clampedExposure, expressionSource.getFormula());

        // Out-of-range results are only logged and dropped, so the smoothed lux keeps its previous
        // value; an accepted lux of at least 1 keeps the log in calculateExposureLog at zero or
        // above.
        if (lux < 1 || lux > 100000 || luxCoefficient > 10) {
            IPLog.v(tag, "C.Lux error: the values were out of range!");
        } else {
            IPLog.v(tag, "C.Lux calculated: " + lux);
            luxSmoother.addSample(lux);
        }
    }

    private double calculateExposureValue() {
        double exposureValue = 0.0;
        if (luxCoefficient > 0 && exifIso > 0) {
            // log2(n² / t): with the defaults n = 1.8 and t = 0.01 this is log2(324), about 8.34;
            // the result stays 0.0 if either value is not positive.
            exposureValue = (Math.log((exifIso * exifIso) / luxCoefficient) / Math.log(2.0));
        }
        IPLog.v(tag, "C.Lux calculateExposureValue: " + exposureValue);
        return exposureValue;
    }

    /**
     * Rebinds every frame variable on the engine before each calculation, so a formula always sees
     * the current state; an EvaluationException becomes a checked ProcessingException that keeps
     * only the message.
     */
    private double evaluate(ExpressionEngine expression, String formula) throws ProcessingException {
        try {
            return expression
                    .setVariable("a", exifAperture)
                    .setVariable("c", getIsoValue())
                    .setVariable("e", exposureValue)
                    .setVariable("i", exifExposure)
                    .setVariable("n", exifIso)
                    .setVariable("s", getExposureValue())
                    .setVariable("so", getLuxValue())
                    .setVariable("t", luxCoefficient)
                    .setVariable("v", luxValue)
                    .setOptionalVariable("vo", luxValueBoxed)
                    .setVariable("z", getSensorLimit())
                    .calculate(formula);
        } catch (EvaluationException e) {
            throw new ProcessingException(e);
        }
    }

    /**
     * Replaces all eight engines, which drops any p bound by the lock checks and rebinds F to the
     * current defaultValue.
     */
    void resetDefaults() {
        this.clampedBrightness = buildExpression();
        this.clampedContrast = buildExpression();
        this.sensorLimit = buildExpression();
        this.clampedLux = buildExpression();
        this.clampedIso = buildExpression();
        this.clampedShutter = buildExpression();
        this.clampedGain = buildExpression();
        this.clampedExposure = buildExpression();
    }

    private double evaluateHistogramMedian(String name, ExpressionEngine.Variable variable) throws EvaluationException {
        // Backs the ho function and ignores the function name; the argument is the percentile, and
        // the result comes from the snapshot histogram when there is one.
        return medianHistogramValue(variable.getValue());
    }

    private static double greaterThan(double left, char operator, double right) throws EvaluationException {
        // The comparison operators return 1.0 or 0.0 because the & and | operators, and the flag
        // checks in processFrame, treat exactly 1.0 as true.
        return left > right ? 1.0 : 0.0;
    }

    private ExpressionEngine buildExpression() {
        // Registers clamp, the comparison operators, two further single-character operators for >=
        // and <=, the logical & and |, the h function on the live histogram and the ho function on
        // the snapshot, plus A and F.
        return new ExpressionEngine()
                .defineFunction("clamp", (name, variable) -> evaluateClamp(name, variable))
                .addOperator(new ExpressionEngine.Operator('>', 10, 10, 66, false, (left, operator, right) -> greaterThan(left, operator, right)))
                .addOperator(new ExpressionEngine.Operator('<', 10, 10, 66, false, (left, operator, right) -> lessThan(left, operator, right)))
                .addOperator(new ExpressionEngine.Operator('&', 5, 5, 66, false, (left, operator, right) -> logicalAnd(left, operator, right)))
                .addOperator(new ExpressionEngine.Operator('|', 5, 5, 66, false, (left, operator, right) -> logicalOr(left, operator, right)))
                .addOperator(new ExpressionEngine.Operator('\u00a3', 10, 10, 66, false, (left, operator, right) -> greaterOrEqual(left, operator, right)))
                .addOperator(new ExpressionEngine.Operator('\u20ac', 10, 10, 66, false, (left, operator, right) -> lessOrEqual(left, operator, right)))
                .defineFunction("h", (name, variable) -> evaluateMedian(name, variable))
                .defineFunction("ho", (name, variable) -> evaluateHistogramMedian(name, variable))
                .setConstant("A", BitmapUtils.getDefaultAperture())
                .setVariable("F", defaultValue);
    }

    private double evaluateMedian(String name, ExpressionEngine.Variable variable) throws EvaluationException {
        // Backs the h function on the live histogram; the argument is the percentile, so h(0.5) is
        // the blue median scaled to 0..1.
        return histogramValue(variable.getValue());
    }

    private double getIsoValue() {
        // Smoothed lux, or -1.0 before any accepted sample; bound as c.
        return com.jallelor.sdk.utils.MathUtils.valueOrDefault(luxSmoother.getValue(), -1.0);
    }

    private double getExposureValue() {
        // Smoothed face size, or -1.0 when the smoother is empty; bound as s.
        return com.jallelor.sdk.utils.MathUtils.valueOrDefault(exposureSmoother.getValue(), -1.0);
    }

    private double getLuxValue() {
        // Uses the snapshot size when present, otherwise the live s, which is itself -1.0 when
        // empty.
        return com.jallelor.sdk.utils.MathUtils.valueOrDefault(cachedNormalizedSize, getExposureValue());
    }

    synchronized boolean isTooBrightFlag() {
        return isTooBright;
    }

    synchronized boolean isTooFarFlag() {
        return isTooFar;
    }

    synchronized void updateHistogram() {
        // Freezes the current histogram, smoothed size and v, so ho, so and vo keep the values
        // from this call while h, s and v keep following new frames.
        latestHistogram = histogram;
        cachedNormalizedSize = exposureSmoother.getValue();
        luxValueBoxed = luxValue;
    }

    private double medianHistogramValue(double percentile) {
        Double exposureValue = cachedNormalizedSize;
        if (exposureValue == null) {
            exposureValue = exposureSmoother.getValue();
        }
        Histogram histogram = latestHistogram;
        if (histogram == null) {
            histogram = this.histogram;
        }
        // Both the size and a histogram must be present; a returned level of 128 gives about
        // 0.502, and a -1 from percentile gives a small negative value.
        return ((exposureValue != null) && histogram != null) ? ((double) histogram.percentile(percentile)) / 255.0 : -1.0;
    }

    synchronized boolean isTooCloseFlagValue() {
        return isTooClose;
    }

    public synchronized Map<String, Double> getMetrics() {
        // Keys match the formula variable names, so the metrics show what each formula saw; vo may
        // be stored as null, while EXIF extras are added only when present.
        HashMap<String, Double> metrics = new HashMap<>();
        metrics.put("F", defaultValue);
        metrics.put("A", BitmapUtils.getDefaultAperture());
        metrics.put("a", exifAperture);
        metrics.put("c", getIsoValue());
        metrics.put("e", exposureValue);
        metrics.put("hMedian", histogramValue(0.5));
        metrics.put("hoMedian", medianHistogramValue(0.5));
        metrics.put("i", exifExposure);
        metrics.put("n", exifIso);
        metrics.put("s", getExposureValue());
        metrics.put("so", getLuxValue());
        metrics.put("t", luxCoefficient);
        metrics.put("v", luxValue);
        metrics.put("z", getSensorLimit());
        metrics.put("vo", luxValueBoxed);
        metrics.put("tb", isTooClose ? 1.0 : 0.0);
        metrics.put("tc", isTooBright ? 1.0 : 0.0);
        metrics.put("tf", isTooFar ? 1.0 : 0.0);
        metrics.put("sd", luxRaw);
        metrics.put("su", isUnlocked ? 1.0 : 0.0);
        metrics.put("sl", isLocked ? 1.0 : 0.0);
        metrics.put("p", elapsedSeconds);
        if (exifData != null) {
            putIfPresent(metrics, "sa", exifData.getSensorAverage());
            putIfPresent(metrics, "sb", exifData.getSensorBias());
            putIfPresent(metrics, "eb", exifData.getExposureBias());
            putIfPresent(metrics, "mm", exifData.getMaxMean());
            putIfPresent(metrics, "cs", exifData.getCenterSharpness());
            putIfPresent(metrics, "sm", exifData.getSensorMean());
            putIfPresent(metrics, "cc", exifData.getContrast());
            putIfPresent(metrics, "st", exifData.getSaturation());
            putIfPresent(metrics, "ct", exifData.getContrastThreshold());
            putIfPresent(metrics, "gc", exifData.getGainCorrection());
            putIfPresent(metrics, "wb", exifData.getWhiteBalance());
            putIfPresent(metrics, "dr", exifData.getDynamicRange());
            putIfPresent(metrics, "ma", exifData.getMaxAperture());
            putIfPresent(metrics, "sf", exifData.getSensorFocus());
        }
        return metrics;
    }

    private static double evaluateClamp(String name, ExpressionEngine.Variable variable) throws EvaluationException {
        // Limits the argument to the range 0.0 to 1.0.
        return com.jallelor.sdk.utils.MathUtils.clamp(variable.getValue(), 0.0, 1.0);
    }

    private double histogramValue(double percentile) {
        // Uses the live histogram and needs a live smoothed size, so after
        // setExposureSmoothing(null) this is -1.0 even if a histogram is set.
        return ((exposureSmoother.getValue() != null) && (histogram != null)) ? ((double) histogram.percentile(percentile)) / 255.0 : -1.0;
    }

    private void putIfPresent(Map<String, Double> metrics, String identifier, Double value) {
        if (value != null) {
            metrics.put(identifier, value);
        }
    }

    synchronized void processFrame(boolean isFlashRequired) throws ProcessingException {
        // Order matters: e comes first, then v, which uses the smoothed lux from earlier frames
        // because estimateLux runs after it, so v lags one frame behind c.
        exposureValue = calculateExposureValue();
        // A non-zero focal length is used as v directly; vo keeps this value even when flash then
        // overrides v.
        luxValue = luxValueBoxed = (exifFocalLength == 0.0) ? calculateExposureLog() : exifFocalLength;
        if (isFlashRequired) {
            luxValue = evaluate(clampedIso, expressionSource.getIsoFormula());
        }
        // Runs before the flag and lux formulas, so those see this frame's sample in c.
        estimateLux();
        // Each flag is true only when its formula yields exactly 1.0; any other value, including
        // 0.5, counts as false.
        isTooBright = (evaluate(clampedContrast, expressionSource.getContrastFormula()) == 1.0);
        isTooFar = (evaluate(clampedBrightness, expressionSource.getBrightnessFormula()) == 1.0);
        isTooClose = (evaluate(sensorLimit, expressionSource.getSensorLimitFormula()) == 1.0);
        luxRaw = evaluate(clampedLux, expressionSource.getLuxFormula());
    }

    synchronized boolean checkLocked(long duration) throws ProcessingException {
        // The duration is in milliseconds: 2500 becomes p = 2.5; checkUnlocked overwrites the same
        // field, so metric p reflects whichever check ran last.
        elapsedSeconds = (((double) duration) / 1000.0);
        isLocked = (evaluate(clampedGain.setVariable("p", elapsedSeconds), expressionSource.getLockedFormula()) == 1.0);
        IPLog.w(tag, "Legacy: LOCK? " + isLocked + " elapsed=" + elapsedSeconds);
        return isLocked;
    }

    synchronized double getNativeLux() {
        return luxRaw;
    }

    synchronized boolean checkUnlocked(long duration) throws ProcessingException {
        elapsedSeconds = (((double) duration) / 1000.0);
        isUnlocked = (evaluate(clampedShutter.setVariable("p", elapsedSeconds), expressionSource.getUnlockedFormula()) == 1.0);
        IPLog.w(tag, "Legacy: UNLOCK? " + isUnlocked + " elapsed=" + elapsedSeconds);
        return isUnlocked;
    }

    synchronized void setExifData(ExifData exifData) {
        IPLog.v(tag, "C.Lux exifData: " + exifData);
        // Each missing EXIF field falls back to its starting default, except defaultValue, which
        // keeps its current value; the argument itself must not be null because it is dereferenced
        // at once.
        exifAperture = com.jallelor.sdk.utils.MathUtils.valueOrDefault(exifData.getAperture(), 0.0);
        exifExposure = com.jallelor.sdk.utils.MathUtils.valueOrDefault(exifData.getExposure(), 100.0);
        exifIso = com.jallelor.sdk.utils.MathUtils.valueOrDefault(exifData.getIso(), 1.8);
        exifFocalLength = com.jallelor.sdk.utils.MathUtils.valueOrDefault(exifData.getFocalLength(), 0.0);
        luxCoefficient = com.jallelor.sdk.utils.MathUtils.valueOrDefault(exifData.getLuxCoefficient(), 0.01);
        defaultValue = com.jallelor.sdk.utils.MathUtils.valueOrDefault(exifData.getDefaultValue(), defaultValue);
        // Kept only so getMetrics can add the extra EXIF values.
        this.exifData = exifData;
    }

    synchronized void setExposureSmoothing(Double size) {
        // A null size empties the smoother, which turns s into -1.0 and makes the h function
        // return -1.0.
        if (size != null) {
            exposureSmoother.addSample(size);
        } else {
            exposureSmoother.reset();
        }
    }

    synchronized void setSensorLimit(Float normalisedSize) {
        // A null size leaves defaultValue unchanged.
        if (normalisedSize != null) {
            defaultValue = normalisedSize;
        }
    }

    synchronized void setHistogram(Histogram histogram) {
        this.histogram = histogram;
    }

    private static double lessThan(double left, char operator, double right) throws EvaluationException {
        return left < right ? 1.0 : 0.0;
    }

    private static double logicalAnd(double left, char operator, double right) throws EvaluationException {
        return (1.0 == left && 1.0 == right) ? 1.0 : 0.0;
    }

    private static double logicalOr(double left, char operator, double right) throws EvaluationException {
        return (1.0 == left || 1.0 == right) ? 1.0 : 0.0;
    }

    private static double greaterOrEqual(double left, char operator, double right) throws EvaluationException {
        return left >= right ? 1.0 : 0.0;
    }

    private static double lessOrEqual(double left, char operator, double right) throws EvaluationException {
        return left <= right ? 1.0 : 0.0;
    }

}
