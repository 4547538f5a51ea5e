package com.telmerex.mobile.sdk.types;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.FileIdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state flags of one file. fromJson and toJson use the same five keys, so a value
 * written by toJson can be read back by fromJson.
 */
public class FileSettings {
    // FileId objects
    private FileId fileIdentifier;

    // if the file is active
    private boolean active;

    // if the file is the default file
    private boolean defaultFile;

    // if the file is a project default file.
    private boolean projectDefault;

    // if the file is valid
    private boolean valid;


    /**
     * The file identifier is stored as given and is not checked for null.
     */
    public FileSettings(FileId fileIdentifier, boolean active, boolean isDefaultFile, boolean isProjectDefault, boolean isValid)
    {
        this.fileIdentifier = fileIdentifier;
        this.active = active;
        this.defaultFile = isDefaultFile;
        this.projectDefault = isProjectDefault;
        this.valid = isValid;
    }

    /**
     * getFileIdentifier returns the file identifier - FileId object to identify the file
     * @return fileId
     */
    public FileId getFileIdentifier() {
        return fileIdentifier;
    }

    /**
     * isActive returns if the file is active
     * @return boolean
     */
    public boolean isActive() {
        return active;
    }


    /**
     * isDefaultFile
     * states the default file
     * @return boolean
     */
    public boolean isDefaultFile() {
        return defaultFile;
    }

    /**
     * isProjectDefault
     * states the project default file
     * @return boolean
     */
    public boolean isProjectDefault() {
        return projectDefault;
    }

    public boolean isValid() {
        return valid;
    }

    /***
     * Static methods for creating files settings objects to and from a JSONObject
     * @param  jsonObject used for creating a file setting object
     * @return the instantiated object
     * @throws FileIdException      in case a file id JSON object can't be parsed.
     * @throws JSONException        In case of any error in the properties required.
     */
    public final static FileSettings fromJson(JSONObject jsonObject) throws FileIdException, JSONException {
        // Every key is required: a missing key or a wrong type throws JSONException.
        // FileId.fromJson also reports bad file ids as JSONException.
        return new FileSettings(
                FileId.fromJson(jsonObject.getJSONObject("fileIdentifier")),
                jsonObject.getBoolean("fileIsActive"),
                jsonObject.getBoolean("fileIsDefault"),
                jsonObject.getBoolean("fileIsProjectDefault"),
                jsonObject.getBoolean("fileIsValid")
        );
    }

    /**
     * A null file identifier or a null fileSettings argument fails here.
     */
    public static JSONObject toJson(FileSettings fileSettings) throws FileIdException, JSONException {
        JSONObject tmpObject = new JSONObject();
        // Stores the identifier as a nested object with projectId and a Base64 fileId.
        tmpObject.put("fileIdentifier", FileId.toJson(fileSettings.getFileIdentifier()));
        tmpObject.put("fileIsActive", fileSettings.isActive());
        tmpObject.put("fileIsDefault", fileSettings.isDefaultFile());
        tmpObject.put("fileIsProjectDefault", fileSettings.isProjectDefault());
        tmpObject.put("fileIsValid", fileSettings.isValid());
        return tmpObject;
    }
}
