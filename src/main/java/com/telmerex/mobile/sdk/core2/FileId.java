package com.telmerex.mobile.sdk.core2;

import android.util.Base64;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object holds the identifier of a specific file: a project id and a 12 byte File ID.
 * The hex representation is created when the method is called.
 */
public final class FileId {

    /**
     * Only the low 32 bits are written by toByteArray. fromJson rejects values above 4294967295.
     */
    private long projectId;

    /**
     * It starts empty, but both constructors replace it with a copy of at least 12 bytes.
     */
    private byte[] fileId = new byte[0];

    public FileId(long projectId, byte[] fileId) throws FileIdException {
        setProjectId(projectId);
        setFileId(fileId);
    }


    /**
     * Layout: 4 bytes of big-endian project id, then the file id in bytes 4 to 15.
     */
    public FileId(byte[] fileIdStream) throws FileIdException {
        this(extractProjectId(fileIdStream), extractFileId(fileIdStream));
    }

    public String toHexString() throws FileIdException {
        return bytesToHex(this.toByteArray());
    }

    /**
     * Builds the 16-byte form. For example, projectId 0x01020304 gives 01 02 03 04 and then the 12
     * file id bytes.
     */
    public byte[] toByteArray() throws FileIdException {
        byte[] fileIdStream = new byte[16];

        try {
            fileIdStream[0] = (byte) ((this.projectId >> 24) & 0xFF);
            fileIdStream[1] = (byte) ((this.projectId >> 16) & 0xFF);
            fileIdStream[2] = (byte) ((this.projectId >> 8) & 0xFF);
            fileIdStream[3] = (byte) ((this.projectId >> 0) & 0xFF);

            // Only the first 12 bytes are copied, so bytes past 12 in a longer file id are
            // dropped.
            System.arraycopy(this.fileId, 0, fileIdStream, 4, 12);
        } catch (ArrayIndexOutOfBoundsException indexOutOfBound) {
            throw new FileIdException("Error while generating filename", indexOutOfBound);
        }
        return fileIdStream;
    }


    public byte[] getFileId() {
        // Returns a copy, so callers cannot change the stored bytes.
        return fileId.clone();
    }

    public void setFileId(byte[] fileIdToSet) throws FileIdException {

        if (fileIdToSet == null) {
            throw new FileIdException("FileId is not valid (null)");
        }
        // Longer arrays are accepted here. Only fromJson demands exactly 12 bytes.
        if (fileIdToSet.length < 12) {
            throw new FileIdException(
                    "File ID is expected to be 12 bytes long, not " + fileIdToSet.length);
        }

        this.fileId = fileIdToSet.clone();
    }


    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }


    /***
     * Static methods for creating File ID objects from and to a JSONObject
     * @param jsonObject parse jsonObject to file ID object
     * @return the instantiated file id object
     * @throws FileIdException      in case the File Identifier is no valid one
     * @throws JSONException        In case of any error in the properties required.
     */
    public final static FileId fromJson(JSONObject jsonObject) throws JSONException, FileIdException {

        long projectId = 0;
        byte[] fileIdArray = null;

        try {

            projectId = jsonObject.getLong("projectId");
            // A negative projectId is not rejected here, and toByteArray keeps only its low 32
            // bits.
            if (projectId > 4294967295L) {
                throw new FileIdException("Project ID to big > 4294967295");
            }

            try {
                // Flag 2 is Base64.NO_WRAP, the same flag that toJson uses.
                fileIdArray = Base64.decode(jsonObject.getString("fileId"), 2);
            } catch (Exception e) {
                throw new FileIdException("Error while decoding FileId: " + e.getLocalizedMessage());
            }

            if (fileIdArray == null || fileIdArray.length != 12) {
                throw new FileIdException("File Id not valid");
            }

            return new FileId(projectId, fileIdArray);
        } catch (FileIdException fileIdExc) {
            // Every FileIdException is rethrown as JSONException with only the message, so callers
            // see one exception type.
            throw new JSONException(fileIdExc.getLocalizedMessage());
        }

    }


    public static JSONObject toJson(FileId fileId) throws JSONException, FileIdException {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("projectId", fileId.getProjectId());
            jsonObject.put("fileId", Base64.encodeToString(fileId.getFileId(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new FileIdException("Error while encoding FileId: " + e.getLocalizedMessage());
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "Project Id: " + this.projectId + " FileId: " + bytesToHex(this.fileId);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        FileId fileOther = (FileId) other;

        // Both the project id and the full byte content must match. Array identity does not
        // matter.
        if (this.projectId != fileOther.projectId || !Arrays.equals(this.fileId, fileOther.fileId)) {
            return false;
        }
        return true;
    }


    @Override
    public int hashCode() {
        // The null branch is never taken, because fileId is never null.
        int result = 798 + (this.fileId != null ? Arrays.hashCode(this.fileId) : 474747) + 19;
        return result + (23 * result + Long.valueOf(this.projectId).hashCode());
    }

    /***
     * Static method to extract the File Id from a bytebuffer stream.
     * @param byteBuffer to values.
     * @return extracted file id.
     */

    private static byte[] extractFileId(byte[] byteBuffer) throws FileIdException {
        try {
            // copyOfRange pads with zeros when the buffer ends before byte 16. A buffer of 8 bytes
            // yields 4 real bytes and 8 zeros.
            return Arrays.copyOfRange(byteBuffer, 4, 16);
        } catch (Exception indexExceeptionOutOfBound) {
            throw new FileIdException(indexExceeptionOutOfBound);
        }
    }


    /***
     * Static method to extract the Project Id from a bytebuffer stream.
     * @param byteBuffer to values.
     * @return extracted project id.
     */
    private static long extractProjectId(byte[] byteBuffer) throws FileIdException {

        // This check runs before extractFileId, because the constructor evaluates this argument
        // first. For a null buffer, byteBuffer.length throws NullPointerException.
        if (byteBuffer.length < 4) {
            throw new FileIdException("byte data must be >=4 not " + byteBuffer.length);
        }

        long projectId = 0;
        for (int i = 0; i < 4; i++) {
            projectId <<= 8;
            // The mask stops sign extension. For example, byte 0xFF adds 255, not -1.
            projectId |= (byteBuffer[i] & 0xFF);
        }
        return projectId;
    }


    /***
     *  creates a hex representation out of the given byte array
     * @param bytes to be converted.
     * @return converted string.
     */
    private static String bytesToHex(byte[] bytes) {

        // Null gives an empty string instead of an exception.
        if (bytes == null) {
            return "";
        }

        StringBuffer md5Buffer = new StringBuffer();
        String formatHex = null;

        for (int i = 0; i < bytes.length; ++i) {
            formatHex = String.format("%02X", bytes[i]);
            md5Buffer.append(formatHex);
        }
        return md5Buffer.toString();
    }
}
