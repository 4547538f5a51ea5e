// Stand-in for the platform face detector (android.media.FaceDetector, native) under Robolectric:
// it takes the box of the bright pixels of the bitmap as the face.
package standin.jallelor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FaceDetector.class)
public class StandinFaceDetector {
    private static final int BRIGHT = 100;

    @RealObject
    private FaceDetector realDetector;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(int width, int height, int maxFaces) {
    }

    @Implementation
    protected void finalize() {
    }

    /**
     * The face's eyes are taken as 0.4 of the box's width apart, at its centre.
     */
    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.green(bitmap.getPixel(x, y)) > BRIGHT) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return 0;
        }
        FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                ClassParameter.from(FaceDetector.class, realDetector));
        ReflectionHelpers.setField(face, "mConfidence", 0.9f);
        ReflectionHelpers.setField(face, "mMidPointX", (left + right + 1) / 2f);
        ReflectionHelpers.setField(face, "mMidPointY", (top + bottom + 1) / 2f);
        ReflectionHelpers.setField(face, "mEyesDist", (right - left + 1) * 0.4f);
        faces[0] = face;
        return 1;
    }
}
