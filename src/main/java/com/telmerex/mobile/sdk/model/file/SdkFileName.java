package com.telmerex.mobile.sdk.model.file;

import com.telmerex.mobile.sdk.core.SdkEncodingException;
import com.telmerex.mobile.sdk.core.SdkUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to model a file name on a smart device. The name is calculated as
 * follows
 * <ol>
 * <li>Concatenate the bytes of the project id and the fileId</li>
 * <li>Hash the concatenated bytes</li>
 * <li>Get hex string of the digest, that contains the name.</li>
 * </ol>
 */
public final class SdkFileName {

    private long projectId;
    private byte[] fileId = new byte[0];
    private String name;

    public SdkFileName(long projectId, byte[] fileId) {

        setProjectId(projectId);
        setFileId(fileId);

        // The project id is written as the prefix before the file id bytes, so swapping the order
        // or the long encoding changes every derived name.
        byte[] prefix = SdkUtils.longToBytes(this.projectId);
        // The file id was already copied by setFileId, so this clone only guards the local buffer.
        byte[] postfix = this.fileId.clone();
        byte[] fusedBytes = new byte[prefix.length + this.fileId.length];
        System.arraycopy(prefix, 0, fusedBytes, 0, prefix.length);
        System.arraycopy(postfix, 0, fusedBytes, prefix.length, postfix.length);
        byte[] shaInput = SdkUtils.sha256(fusedBytes);

        // The name is always the hex form of a SHA-256 digest, so it has 64 characters whatever
        // the file id length, including an empty one.
        this.name = SdkUtils.toHexString(shaInput);
    }

    public String getName() {
        return name;
    }

    public byte[] getFileId() {
        return fileId.clone();
    }

    /**
     * Stores a copy so later changes to the caller's array do not alter equality or the hash. The
     * name is computed only in the constructor, so changing the id or project id later leaves the
     * name stale.
     */
    public void setFileId(byte[] fileId) {
        this.fileId = fileId.clone();
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    @Override
    public String toString() {
        return "SDK FileName with project Id " + projectId + " and File ID " +
                SdkUtils.toHexString(fileId);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Never reached, since identity already returned true above.
        if (o == this) {
            return true;
        }

        SdkFileName that = (SdkFileName) o;

        return this.projectId == that.projectId &&
                Arrays.equals(this.fileId, that.fileId);
    }

    @Override
    public int hashCode() {
        final int oddValue = 37;

        int result = 18500;
        result = result + (this.fileId != null ? Arrays.hashCode(this.fileId) : 0) + 500;
        // Mixes the project id in after the file id, so swapping the two steps changes hash
        // values.
        result = result + oddValue * result + Long.valueOf(this.projectId).hashCode();

        return result;
    }


    /**
     * @param proxy
     *            the object that should be converted into a JSON object
     * @return SDK file name as JSON object
     * @throws JSONException if the file id can't be encoded
     */
    public static JSONObject toJson(SdkFileName proxy) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        // The project id is written as a JSON number and the file id as base64, matching what
        // fromJson reads back.
        jsonObject.put("projectId", proxy.projectId);

        try {
            jsonObject.put("fileId", SdkUtils.encodeBase64(proxy.fileId));
        }
        catch(SdkEncodingException e) {
            // Encoding failures are surfaced as JSONException carrying the status text, so callers
            // handle one exception type.
            throw new JSONException(e.getStatus().toString());
        }

        return jsonObject;
    }

    /**
     * @param jsonObject
     *           SDK file name as JSON object
     * @return the SDK file name representation
     * @throws JSONException if the JSON object can't be parsed or the file id can't be decoded
     */
    public static SdkFileName fromJson(JSONObject jsonObject)
            throws JSONException {

        try {
            long projectId = jsonObject.getLong("projectId");
            byte[] fileId = SdkUtils.decodeBase64(
                    jsonObject.getString("fileId"));


            // The name is recomputed from the parsed values rather than read from the JSON.
            return new SdkFileName(projectId, fileId);
        }
        catch(SdkEncodingException e) {
            throw new JSONException(e.getStatus().toString());
        }
    }
}
