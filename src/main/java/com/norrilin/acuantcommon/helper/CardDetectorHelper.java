/*
 * Stateless shape checks: caculateAspectRatio turns a size into a ratio of at least 1, and
 * isLargeDocument picks whichever reference ratio lies closer.
 */
package com.norrilin.acuantcommon.helper;

/** @exclude */
public final class CardDetectorHelper {

    /**
     * Long side over short side of an ID-1 card (85.60 mm x 53.98 mm) and of an ID-3 passport
     * page (125 mm x 88 mm). A document nearer the ID-3 ratio counts as large.
     */
    private static final float ID1_ASPECT_RATIO = 85.60f / 53.98f;
    private static final float ID3_ASPECT_RATIO = 125f / 88f;

    private CardDetectorHelper() {}

    /**
     * Long side over short side, so portrait and landscape give the same value; 0 for an empty
     * size.
     */
    public static float caculateAspectRatio(int width, int height) {
        int shortSide = Math.min(width, height);
        if (shortSide <= 0) {
            return 0f;
        }
        // For example, 1000x630 gives about 1.587, which is nearest the ID-1 ratio (about 1.586).
        return (float) Math.max(width, height) / shortSide;
    }

    public static Boolean isLargeDocument(float aspectRatio) {
        // The comparison is strict, so a tie counts as not large. A ratio of 0 from an empty size
        // is closer to the ID-3 ratio, so it counts as large.
        return Math.abs(aspectRatio - ID3_ASPECT_RATIO) < Math.abs(aspectRatio - ID1_ASPECT_RATIO);
    }
}
