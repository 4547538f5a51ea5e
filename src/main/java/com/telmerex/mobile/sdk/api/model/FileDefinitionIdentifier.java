/*
 * Pairs a project id with a file definition name, and converts it to and from a JSON object with
 * the keys projectId and fileDefinitionName.
 */
package com.telmerex.mobile.sdk.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDefinitionIdentifier {
    private long projectId;
    private String fileDefinitionName;


    public FileDefinitionIdentifier(long projectId, String fileDefinitionName) {
        setProjectId(projectId);
        setFileDefinitionName(fileDefinitionName);
    }

    public String getFileDefinitionName() {
        return fileDefinitionName;
    }

    public void setFileDefinitionName(String fileDefinitionName) {
        this.fileDefinitionName = fileDefinitionName;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }


    /**
     * A null fileDefinitionName puts no key, since org.json drops null values, and fromJson then
     * throws on the result.
     */
    public static JSONObject toJson(FileDefinitionIdentifier fileDefinitionIdentifier) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("projectId",fileDefinitionIdentifier.getProjectId());
        json.put("fileDefinitionName",fileDefinitionIdentifier.getFileDefinitionName());

        return json;
    }

    /**
     * Both keys are required; a missing key, or a projectId that can't be read as a number, throws
     * JSONException instead of yielding a partial object.
     */
    public static FileDefinitionIdentifier fromJson(JSONObject json) throws JSONException {
        long projectId = json.getLong("projectId");
        String fileDefinitionName = json.getString("fileDefinitionName");

        FileDefinitionIdentifier fileDefinitionIdentifier = new FileDefinitionIdentifier(projectId,fileDefinitionName);

        return fileDefinitionIdentifier;
    }
}
