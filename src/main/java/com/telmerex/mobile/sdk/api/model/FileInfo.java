package com.telmerex.mobile.sdk.api.model;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.FileIdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic information about a file: its name, its file definition,
 * its state, its metadata version and whether SE data is missing.
 */
public class FileInfo {

    /**
     * Identifier of the file
     */
    private FileId fileName;

    /**
     * Identifies the file definition to which the file belongs
     */
    private FileDefinitionIdentifier fileDefinitionIdentifier;

    /**
     * Current state of the file in terms of its lifecycle
     */
    private DeploymentState fileState;

    /**
     * Current version of the metadata connected with the file
     */
    private long metadataVersion;

    /**
     * Indicates if the file's SE data are missing
     */
    private boolean missingSeData = false;

    public boolean getMissingSeData() {
        return missingSeData;
    }
    public void setMissingSeData(boolean missingSeData) {
        this.missingSeData = missingSeData;
    }

    public FileId getFileName() {
        return fileName;
    }

    public void setFileName(FileId value) {
        this.fileName = value;
    }

    public FileDefinitionIdentifier getFileDefinitionIdentifier() {
        return fileDefinitionIdentifier;
    }

    public void setFileDefinitionIdentifier(FileDefinitionIdentifier value) {
        this.fileDefinitionIdentifier = value;
    }

    public DeploymentState getFileState() {
        return fileState;
    }

    public void setFileState(DeploymentState value) {
        this.fileState = value;
    }

    public long getMetadataVersion() {
        return metadataVersion;
    }

    public void setMetadataVersion(long value) {
        this.metadataVersion = value;
    }

    public static JSONObject toJson(FileInfo fileInfo) throws FileIdException, JSONException {
        JSONObject json = new JSONObject();

        // fileName
        if (fileInfo.getFileName() != null) {
            json.put("fileName", FileId.toJson(fileInfo.getFileName()));
        }

        // fileDefinitionName
        if (fileInfo.getFileDefinitionIdentifier() != null) {
            json.put("fileDefinitionIdentifier", FileDefinitionIdentifier.toJson(fileInfo.getFileDefinitionIdentifier()));
        }

        // fileState
        json.put("fileStateSdk", fileInfo.getFileState().getValue());

        // metadataVersion
        json.put("metadataVersion", fileInfo.getMetadataVersion());

        // missingSeData
        json.put("missingSeData", fileInfo.getMissingSeData());

        return json;
    }

    public static FileInfo fromJson(JSONObject json) throws FileIdException, JSONException {
        FileInfo fileInfo = new FileInfo();

        // fileName
        if (json.has("fileName")) {
            fileInfo.setFileName(FileId.fromJson(json.getJSONObject("fileName")));
        }

        // fileDefinitionName
        if (json.has("fileDefinitionIdentifier")) {
            fileInfo.setFileDefinitionIdentifier(FileDefinitionIdentifier.fromJson(json.getJSONObject("fileDefinitionIdentifier")));
        }

        // fileState
        fileInfo.setFileState(DeploymentState.valueOf(json.getString("fileStateSdk")));

        // metadataVersion
        fileInfo.setMetadataVersion(json.getInt("metadataVersion"));

        // missingSeData
        if (json.has("missingSeData")) {
            fileInfo.setMissingSeData(json.getBoolean("missingSeData"));
        }

        return fileInfo;
    }
}
