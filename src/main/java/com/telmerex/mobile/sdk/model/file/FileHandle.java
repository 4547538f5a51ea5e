/*
 * Holds the SDK's view of one key file and converts it between three forms: fromDetails builds it
 * from backend FileDetails, toFileInfo produces the backend FileInfo, and toJson/fromJson write
 * and read the stored record. Backend-owned fields (name, definition, state, metadata version,
 * entries, protocol level) are replaced as a group by copyFrom. App-owned flags (active, defaults,
 * removal) change only through their setters, and each setter marks the record dirty only when the
 * value really changes. Only setDirty clears dirty. equals and getKey identify a file by its name
 * when one exists, otherwise by project id plus definition name.
 */
package com.telmerex.mobile.sdk.model.file;

import com.telmerex.mobile.sdk.api.model.DeploymentState;
import com.telmerex.mobile.sdk.api.model.FileDefinitionIdentifier;
import com.telmerex.mobile.sdk.api.model.FileDetails;
import com.telmerex.mobile.sdk.api.model.FileInfo;
import com.telmerex.mobile.sdk.api.model.TargetPlugin;
import com.telmerex.mobile.sdk.core.CoreErrorCode;
import com.telmerex.mobile.sdk.core.SdkUtils;
import com.telmerex.mobile.sdk.core.model.file.MetaEntry;
import com.telmerex.mobile.sdk.core2.FileId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's record of one key file: what the backend said about it (name, definition, state,
 * metadata) and what the app made of it (active, defaults, marked for removal). A change that
 * must be saved marks the record dirty.
 */
public final class FileHandle {
    /**
     * Null when the backend sent only a definition id; getKey, equals, getProjectId and toString
     * then fall back to definitionId.
     */
    private SdkFileName fileName;
    private FileDefinitionIdentifier definitionId;
    private FileState state = FileState.unknown;
    private long metaDataVersion;
    private List<MetaEntry> metaEntries = new ArrayList<>();
    private ProtocolLevel protocolLevel = ProtocolLevel.unknown;
    /**
     * App-owned flags: toJson saves them, but copyFrom leaves them unchanged, so a backend refresh
     * keeps the app's choices.
     */
    private boolean active;
    private boolean markedForRemoval;
    private boolean globalDefault;
    private boolean projectDefault;
    /**
     * Runtime only: neither toJson nor fromJson handles it, and changing it never sets dirty.
     */
    private boolean updateRequested;
    private boolean dirty;

    /**
     * Requires a FileInfo with a file name, a definition id, or both; otherwise it throws
     * FILE_INVALID. All app flags start false.
     */
    public static FileHandle fromDetails(FileDetails details) throws FileFormatException {
        FileInfo info = details.getFileInfo();
        if (info == null || (info.getFileName() == null && info.getFileDefinitionIdentifier() == null))
            throw new FileFormatException(SdkUtils.buildCoreErrorWithMessage(CoreErrorCode.FILE_INVALID, "File without name"));
        FileHandle handle = new FileHandle();
        FileId name = info.getFileName();
        if (name != null)
            handle.fileName = new SdkFileName(name.getProjectId(), name.getFileId());
        handle.definitionId = info.getFileDefinitionIdentifier();
        handle.state = toState(info.getFileState());
        handle.metaDataVersion = info.getMetadataVersion();
        // Any target plugin other than PL1, including null, gives unknown.
        handle.protocolLevel = details.getTargetPlugin() == TargetPlugin.PL1 ? ProtocolLevel.PL1 : ProtocolLevel.unknown;
        if (details.getMetadata() != null) {
            for (com.telmerex.mobile.sdk.api.model.MetaEntry entry : details.getMetadata()) {
                // A missing value becomes an empty MetaValue, so every entry has a value that
                // toJson can encode.
                MetaValue value = entry.getValue() == null ? new MetaValue() : MetaValue.fromPayload(entry.getValue());
                // A system parameter is matched by enum name; MetaKey.valueOf throws
                // IllegalArgumentException for a name MetaKey does not define.
                if (entry.getSystemParam() != null)
                    handle.metaEntries.add(new MetaEntry(MetaKey.valueOf(entry.getSystemParam().name()), null, value));
                else
                    handle.metaEntries.add(new MetaEntry(null, entry.getCustomParamName(), value));
            }
        }
        // A record built from backend data is not yet stored, so it starts dirty.
        handle.dirty = true;
        return handle;
    }

    /**
     * Converts only backend fields; meta entries, protocol level and app flags are left out. Any
     * exception during conversion is reported as FILE_CONVERSION_ERROR.
     */
    public static FileInfo toFileInfo(FileHandle handle) throws FileFormatException {
        try {
            FileInfo info = new FileInfo();
            if (handle.fileName != null)
                info.setFileName(new FileId(handle.fileName.getProjectId(), handle.fileName.getFileId()));
            info.setFileDefinitionIdentifier(handle.definitionId);
            info.setFileState(toDeploymentState(handle.state));
            info.setMetadataVersion(handle.metaDataVersion);
            return info;
        } catch (Exception e) {
            throw new FileFormatException(SdkUtils.buildCoreErrorWithCause(CoreErrorCode.FILE_CONVERSION_ERROR, "File not convertible", e), e);
        }
    }

    /** The record as the core saves it. */
    public static JSONObject toJson(FileHandle handle) throws JSONException, FileFormatException {
        JSONObject json = new JSONObject();
        try {
            json.put("fileInfo", FileInfo.toJson(toFileInfo(handle)));
        } catch (com.telmerex.mobile.sdk.core2.FileIdException e) {
            throw new FileFormatException(SdkUtils.buildCoreErrorWithCause(CoreErrorCode.FILE_CONVERSION_ERROR, "File not convertible", e), e);
        }
        JSONArray entries = new JSONArray();
        for (MetaEntry entry : handle.metaEntries) {
            // Each entry stores either "key" (system parameter, by enum name) or "name" (custom),
            // never both; fromJson chooses the branch by whether "key" is present.
            JSONObject e = new JSONObject().put("value", MetaValue.toJson(entry.getValue()));
            if (entry.hasMetaKey())
                e.put("key", entry.getMetaKey().name());
            else
                e.put("name", entry.getName());
            entries.put(e);
        }
        // Writes the app flags next to fileInfo; updateRequested and dirty are not saved.
        json.put("meta", entries).put("pl", handle.protocolLevel.name()).put("active", handle.active)
                .put("remove", handle.markedForRemoval).put("globalDefault", handle.globalDefault)
                .put("projectDefault", handle.projectDefault);
        return json;
    }

    /**
     * Reverses toJson. JSONObject getters throw on a missing key, so a record without any of
     * "meta", "pl" or a flag fails rather than taking a default. dirty stays false because a
     * record just read matches what is stored.
     */
    public static FileHandle fromJson(JSONObject json) throws JSONException, FileFormatException {
        FileHandle handle = new FileHandle();
        try {
            FileInfo info = FileInfo.fromJson(json.getJSONObject("fileInfo"));
            if (info.getFileName() != null)
                handle.fileName = new SdkFileName(info.getFileName().getProjectId(), info.getFileName().getFileId());
            handle.definitionId = info.getFileDefinitionIdentifier();
            handle.state = toState(info.getFileState());
            handle.metaDataVersion = info.getMetadataVersion();
        } catch (com.telmerex.mobile.sdk.core2.FileIdException e) {
            // A bad stored file id is reported as INVALID_STORAGE_DATA, not as a conversion error.
            throw new FileFormatException(SdkUtils.buildCoreErrorWithCause(CoreErrorCode.INVALID_STORAGE_DATA, "Stored file invalid", e), e);
        }
        JSONArray entries = json.getJSONArray("meta");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            MetaValue value = MetaValue.fromJson(e.getJSONObject("value"));
            handle.metaEntries.add(e.has("key") ? new MetaEntry(MetaKey.valueOf(e.getString("key")), null, value)
                    : new MetaEntry(null, e.getString("name"), value));
        }
        // Expects the enum name that toJson wrote; any other text throws IllegalArgumentException.
        handle.protocolLevel = ProtocolLevel.valueOf(json.getString("pl"));
        handle.active = json.getBoolean("active");
        handle.markedForRemoval = json.getBoolean("remove");
        handle.globalDefault = json.getBoolean("globalDefault");
        handle.projectDefault = json.getBoolean("projectDefault");
        return handle;
    }

    /**
     * Null and any state not listed map to unknown; for example requestAdd maps to request_add.
     */
    private static FileState toState(DeploymentState state) {
        if (state == null)
            return FileState.unknown;
        switch (state) {
            case deployed: return FileState.deployed;
            case available: return FileState.available;
            case removed: return FileState.removed;
            case deployInProgress: return FileState.deploy_in_progress;
            case removeInProgress: return FileState.remove_in_progress;
            case rejected: return FileState.rejected;
            case requestAdd: return FileState.request_add;
            case requestRemove: return FileState.request_remove;
            default: return FileState.unknown;
        }
    }

    /**
     * The default branch covers both available and unknown, so an unknown state is sent as
     * available, and toState then reads it back as available.
     */
    private static DeploymentState toDeploymentState(FileState state) {
        switch (state) {
            case deployed: return DeploymentState.deployed;
            case removed: return DeploymentState.removed;
            case deploy_in_progress: return DeploymentState.deployInProgress;
            case remove_in_progress: return DeploymentState.removeInProgress;
            case rejected: return DeploymentState.rejected;
            case request_add: return DeploymentState.requestAdd;
            case request_remove: return DeploymentState.requestRemove;
            default: return DeploymentState.available;
        }
    }

    /** Takes over what the backend now says about the same file. */
    public void copyFrom(FileHandle other) {
        state = other.state;
        metaDataVersion = other.metaDataVersion;
        // Copies the list so later changes to one handle's list do not affect the other; the
        // MetaEntry objects themselves are shared.
        metaEntries = new ArrayList<>(other.metaEntries);
        definitionId = other.definitionId;
        // An update without a name does not erase a name that is already known.
        if (other.fileName != null)
            fileName = other.fileName;
        protocolLevel = other.protocolLevel;
        // Marks dirty unconditionally, even when every copied value is the same as before.
        dirty = true;
    }

    public FileState getState() {
        return state;
    }

    public long getMetaDataVersion() {
        return metaDataVersion;
    }

    /**
     * Returns the live list; changes made to it do not set dirty.
     */
    public List<MetaEntry> getMetaEntries() {
        return metaEntries;
    }

    /** True when the vcp metadata is set. */
    public boolean containsVcp() {
        // Only vcp entries whose long value is above zero count; zero or a negative value means
        // not set.
        for (MetaEntry entry : metaEntries)
            if (entry.getMetaKey() == MetaKey.vcp && entry.getValue().getLongValue() > 0)
                return true;
        return false;
    }

    public SdkFileName getFileName() {
        return fileName;
    }

    public FileDefinitionIdentifier getFileDefinitionId() {
        return definitionId;
    }

    public ProtocolLevel getProtocolLevel() {
        return protocolLevel;
    }

    /**
     * Takes the project from the file name first, then from the definition, and returns 0 when
     * neither exists.
     */
    public long getProjectId() {
        if (fileName != null)
            return fileName.getProjectId();
        return definitionId == null ? 0 : definitionId.getProjectId();
    }

    /** Names the file in maps: its SHA-256 file name, else its definition. */
    public String getKey() {
        if (fileName != null)
            return fileName.getName();
        // For a handle without a name, for example project 12 and definition "door", the key is
        // "12/door".
        return definitionId.getProjectId() + "/" + definitionId.getFileDefinitionName();
    }

    /**
     * Reads the same flag as isActive.
     */
    public boolean isActivated() {
        return active;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // OR-ing keeps an earlier unsaved change marked; setting the value it already has leaves
        // dirty as it was.
        dirty |= this.active != active;
        this.active = active;
    }

    /**
     * Reads the same flag as isProjectDefault.
     */
    public boolean isLcProjectDefault() {
        return projectDefault;
    }

    /**
     * Reads the same flag as isGlobalDefault.
     */
    public boolean isMobileAppDefault() {
        return globalDefault;
    }

    public boolean isGlobalDefault() {
        return globalDefault;
    }

    public void setGlobalDefault(boolean value) {
        dirty |= globalDefault != value;
        globalDefault = value;
    }

    public boolean isProjectDefault() {
        return projectDefault;
    }

    public void setProjectDefault(boolean value) {
        dirty |= projectDefault != value;
        projectDefault = value;
    }

    public boolean isMarkedForRemoval() {
        return markedForRemoval;
    }

    public void setMarkedForRemoval(boolean value) {
        dirty |= markedForRemoval != value;
        markedForRemoval = value;
    }

    /** The app gives the file up: it is asked to be removed at the backend. */
    public void remove() {
        setMarkedForRemoval(true);
    }

    public void setUpdateRequested(boolean value) {
        updateRequested = value;
    }

    public boolean isUpdateRequested() {
        return updateRequested;
    }

    /** A reader may reach the file by its project id: it is active and its project's default. */
    public boolean isIdEnabled() {
        return active && projectDefault;
    }

    public boolean isIdMapped() {
        return fileName != null;
    }

    /**
     * Only deployed counts; in-progress, requested and rejected states do not.
     */
    public boolean isUsable() {
        return state == FileState.deployed;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FileHandle))
            return false;
        FileHandle o = (FileHandle) other;
        if (fileName != null && o.fileName != null)
            return fileName.equals(o.fileName);
        return definitionId != null && o.definitionId != null && definitionId.getProjectId() == o.definitionId.getProjectId()
                && definitionId.getFileDefinitionName().equals(o.definitionId.getFileDefinitionName());
    }

    @Override
    public int hashCode() {
        // Hashes by project id only, so all files of one project land in the same bucket.
        return (int) getProjectId();
    }

    @Override
    public String toString() {
        return "FileHandle " + (fileName != null ? fileName : definitionId) + " " + state;
    }
}
