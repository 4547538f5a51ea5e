/*
 * Holds a file's basic info, its target plugin and an optional list of metadata entries, and
 * builds them from a JSON object by handing each part to the matching parser.
 */
package com.telmerex.mobile.sdk.api.model;

import com.telmerex.mobile.sdk.core2.FileIdException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDetails {

    private FileInfo fileInfo;
    private TargetPlugin targetPlugin;
    private List<MetaEntry> metadata;
    private boolean metadataPresent;

    /**
     * Defaults are an empty FileInfo, plugin PL1, an empty metadata list and no metadata flagged.
     */
    public FileDetails() {
        fileInfo = new FileInfo();
        targetPlugin = TargetPlugin.PL1;
        metadata = new ArrayList<MetaEntry>();
        metadataPresent = false;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo value) {
        fileInfo = value;
    }

    public TargetPlugin getTargetPlugin() {
        return targetPlugin;
    }

    public void setTargetPlugin(TargetPlugin value) {
        targetPlugin = value;
    }

    /**
     * Returns the list itself, so entries added by callers change this object.
     */
    public List<MetaEntry> getMetadata() {
        return metadata;
    }

    public boolean isMetadataPresent() {
        return metadataPresent;
    }


    /**
     * fileInfo and targetPlugin are required: a missing key throws JSONException, and an unknown
     * plugin name makes valueOf throw IllegalArgumentException.
     */
    public static FileDetails fromJson(JSONObject json) throws FileIdException, JSONException {
        FileDetails fileDetails = new FileDetails();

        // fileInfo
        fileDetails.setFileInfo(FileInfo.fromJson(json.getJSONObject("fileInfo")));

        // targetPlugin
        fileDetails.setTargetPlugin(TargetPlugin.valueOf(json.getString("targetPlugin")));

        // metadata
        fileDetails.metadataPresent = false;

        // metadata
        if (json.has("metadata")) {
            // When metadata is present, its meta array is required.
            JSONArray metaEntries = json.getJSONObject("metadata").getJSONArray("meta");

            for (int i = 0; i < metaEntries.length(); i++) {
                // Set inside the loop, so an empty meta array gives no entries and leaves
                // isMetadataPresent false.
                fileDetails.metadataPresent = true;
                fileDetails.getMetadata().add(MetaEntry.fromJson(metaEntries.getJSONObject(i)));
            }
        }

        return fileDetails;
    }

}
