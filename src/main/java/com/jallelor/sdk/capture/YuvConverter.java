/*
 * Converts NV21 camera frames into packed 32-bit pixels with the RenderScript YUV-to-RGB
 * intrinsic. The constructor builds the context, the script and one input and one output
 * allocation of width by height, and convert reuses them for every frame, so each frame must have
 * those dimensions. convertAsync performs no conversion; it tears down the context the allocations
 * were made on.
 */
package com.jallelor.sdk.capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public class YuvConverter {
    private RenderScript rs;
    private ScriptIntrinsicYuvToRGB yuvToRgb;
    private Allocation yuvInput;
    private Allocation rgbOutput;
    
    public YuvConverter(Context context, int width, int height) {
        // createMultiContext exists from API 23 on and is given the app's target SDK; older
        // devices use the plain create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.rs = createRenderScript(context);
        } else {
            this.rs = RenderScript.create(context);
        }
        this.yuvToRgb = ScriptIntrinsicYuvToRGB.create(this.rs, Element.U8_4(this.rs));
        this.yuvInput = Allocation.createTyped(this.rs,
                new Type.Builder(this.rs, Element.U8(this.rs)).setX(width).setY(height).setYuvFormat(ImageFormat.NV21).setMipmaps(false).create(),
                Allocation.USAGE_SCRIPT);
        this.rgbOutput = Allocation.createTyped(this.rs,
                new Type.Builder(this.rs, Element.U32(this.rs)).setX(width).setY(height).setMipmaps(false).create(),
                Allocation.USAGE_SCRIPT);
    }

    private static RenderScript createRenderScript(Context context) {
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        return RenderScript.createMultiContext(context, RenderScript.ContextType.NORMAL, 0, targetSdkVersion);
    }

    private void destroy() {
        this.rs.destroy();
    }

    /**
     * Input must be a full NV21 frame and output one int per pixel: 640 by 480 needs 460800 bytes
     * and 307200 ints.
     */
    public void convert(byte[] bArr, int[] data) {
        this.yuvInput.copyFrom(bArr);
        this.yuvToRgb.setInput(this.yuvInput);
        this.yuvToRgb.forEach(this.rgbOutput);
        this.rgbOutput.copyTo(data);
    }

    /** Destroys the RenderScript context on a background thread. */
    public void convertAsync() {
        YuvConverter converter = this;
        new Thread(() -> converter.destroy()).start();
    }
}
