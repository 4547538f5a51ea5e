/*
 * Uploads bitmaps or RGBA int buffers into GLES 2.0 2D textures and builds shader programs, all on
 * whatever GL context is current on the calling thread. Each upload creates a texture when given
 * -1 and overwrites the given one otherwise. linkProgram calls compileShader once per stage and
 * reports every failure as 0.
 */
package com.jallelor.sdk.graphics.gpuimage.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.IntBuffer;

public class GlTextureHelper {
    // Creates a new linear-filtered, edge-clamped 2D texture when textureId is -1, otherwise updates the existing one.
    public static int uploadBitmap(Bitmap bitmap, int textureId, boolean recycle) {
        int[] textures = {textureId};
        // Any value other than -1 is rebound and overwritten in place.
        if (textureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(3553, textures[0]);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10242, 33071.0f);
            GLES20.glTexParameterf(3553, 10243, 33071.0f);
            // The texture's size is fixed here, so later texSubImage2D updates need a bitmap no
            // larger than this one.
            GLUtils.texImage2D(3553, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(3553, textureId);
            GLUtils.texSubImage2D(3553, 0, 0, 0, bitmap);
            textures[0] = textureId;
        }
        if (recycle) {
            // Recycling runs after the upload, so the bitmap is unusable afterwards when recycle
            // is true.
            bitmap.recycle();
        }
        // The texture is left bound on return.
        return textures[0];
    }

    // Same as uploadBitmap, but for RGBA pixel data of the given size.
    public static int uploadBuffer(IntBuffer buffer, int width, int height, int textureId) {
        int[] textures = {textureId};
        if (textureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(3553, textures[0]);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10242, 33071.0f);
            GLES20.glTexParameterf(3553, 10243, 33071.0f);
            GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, buffer);
        } else {
            GLES20.glBindTexture(3553, textureId);
            // Width and height must fit inside the texture created earlier.
            GLES20.glTexSubImage2D(3553, 0, 0, 0, width, height, 6408, 5121, buffer);
            textures[0] = textureId;
        }
        return textures[0];
    }

    // Returns the shader handle, or 0 if compilation failed.
    public static int compileShader(String source, int shaderType) {
        int[] status = new int[1];
        int glCreateShader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(glCreateShader, source);
        GLES20.glCompileShader(glCreateShader);
        GLES20.glGetShaderiv(glCreateShader, 35713, status, 0);
        if (status[0] == 0) {
            GLES20.glGetShaderInfoLog(glCreateShader);
            // 0 works as a failure value because GL never hands out 0 as a shader name.
            return 0;
        }
        return glCreateShader;
    }

    // Builds a program from vertex and fragment shader sources; returns 0 on any failure.
    public static int linkProgram(String vertexSource, String fragmentSource) {
        int[] status = new int[1];
        int compileShader = compileShader(vertexSource, 35633);
        int program = 0;
        if (compileShader == 0) {
            // A failed vertex stage returns before the fragment source is compiled.
            return 0;
        }
        int compileShader2 = compileShader(fragmentSource, 35632);
        if (compileShader2 != 0) {
            int glCreateProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(glCreateProgram, compileShader);
            GLES20.glAttachShader(glCreateProgram, compileShader2);
            GLES20.glLinkProgram(glCreateProgram);
            GLES20.glGetProgramiv(glCreateProgram, 35714, status, 0);
            // GL defers deleting the shaders while they remain attached to the program.
            if (status[0] > 0) {
                GLES20.glDeleteShader(compileShader);
                GLES20.glDeleteShader(compileShader2);
                program = glCreateProgram;
            }
        }
        // program stays 0 unless linking succeeded, e.g. a failed fragment compile skips program
        // creation.
        return program;
    }
}
