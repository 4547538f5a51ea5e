package com.telmerex.mobile.sdk.files;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.api.model.FileDetails;
import com.telmerex.mobile.sdk.api.model.FileInfo;
import com.telmerex.mobile.sdk.core.CoreErrorCode;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.core.SdkException;
import com.telmerex.mobile.sdk.core.SdkUtils;
import com.telmerex.mobile.sdk.model.ConfigScope;
import com.telmerex.mobile.sdk.api.model.FileDefinitionIdentifier;
import com.telmerex.mobile.sdk.model.file.FileFormatException;
import com.telmerex.mobile.sdk.model.file.FileHandle;
import com.telmerex.mobile.sdk.model.file.FileState;
import com.telmerex.mobile.sdk.model.file.ProtocolLevel;
import com.telmerex.mobile.sdk.model.file.SdkFileName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The File Manager handles all the management tasks for the plugin files in the SDK.
 */
public class FileManager {
    private ArrayList<FileHandle> files;

    private SdkCore gateway;

    /**
     * Create a FileManager.
     *
     * @param gateway The Gateway object of the SDK.
     */
    public FileManager(SdkCore gateway) {
        this.gateway = gateway;
        // The list starts empty, so lookups fail with FILE_NOT_FOUND until load() replaces it.
        files = new ArrayList<>();
    }

    /**
     * Load all files from the gateway.
     *
     * @throws FileException if the files cannot be loaded.
     */
    public void load() throws FileException {
        try {
            // Replaces the list reference instead of filling it, so a list earlier returned by
            // getFiles() no longer tracks this manager.
            files = gateway.getSessions();
        } catch (SdkException e) {
            throw new FileException(e.getStatus());
        }
    }

    /**
     * Clear the internal list of files.
     */
    public void clear() {
        this.files.clear();
    }


    /**
     * Removes a file from the library.
     *
     * @param fileHandle The file to be removed.
     * @throws FileException if the file cannot be removed.
     */
    public void removeFile(FileHandle fileHandle) throws FileException {
        // Acts on the handle directly; the handle need not be in the internal list and the list is
        // not changed.
        fileHandle.remove();
    }

    /**
     * Activates the plugin file for use in ID mode.
     *
     * @param fileHandle The file to be activated.
     * @throws FileException if the file is in a wrong state, is unknown or the gateway fails.
     */
    public void activateFile(FileHandle fileHandle) throws FileException {
        try {
            // Only deployed or request_remove files may be activated; any other state fails with
            // WRONG_FILE_STATE before anything changes.
            checkFileState(fileHandle);
            // The flag is set on the stored instance, not the argument, because persistPending()
            // only scans the stored list.
            FileHandle file = getExistingFile(fileHandle);
            file.setActive(true);
            // Must run after the flag change so the now-dirty entry is passed on; gateway errors
            // during this step are swallowed.
            persistPending();
            if (gateway.isFirmwareUpdating()) {
                gateway.releaseSession(file);
            }
        } catch (SdkException e) {
            throw new FileException(e.getStatus());
        }
    }

    /**
     * Deactivate a file for use in the ID mode.
     *
     * @param fileHandle The file to be deactivated.
     * @param enable     If false, the state of the file is checked first.
     * @throws FileException if the file is in a wrong state, is unknown or the gateway fails.
     */
    public void setFileActive(FileHandle fileHandle, boolean enable) throws FileException {
        try {
            // The state check is skipped when enable is true; in both cases the file ends up
            // inactive.
            if (!enable) {
                checkFileState(fileHandle);
            }
            FileHandle file = getExistingFile(fileHandle);
            file.setActive(false);
            persistPending();
            if (gateway.isFirmwareUpdating()) {
                gateway.releaseSession(file);
            }
        } catch (SdkException e) {
            throw new FileException(e.getStatus());
        }
    }

    /**
     * Marks the plugin file for removal and passes it to the gateway.
     *
     * @param fileHandle The file to be marked for removal.
     * @throws FileException if the file is unknown or the gateway fails.
     */
    public void markForRemoval(FileHandle fileHandle) throws FileException {
        try {
            FileHandle file = getExistingFile(fileHandle);
            file.setMarkedForRemoval(true);
            // Only the marked file is passed to the gateway here, not every dirty file as in
            // persistPending().
            gateway.setDeviceInfo(file);
        } catch (SdkException e) {
            throw new FileException(e.getStatus());
        }
    }

    /**
     * Set the default configuration mode of the file for use in the ID mode.
     *
     * @param fileHandle  The file.
     * @param configScope Enum for the configuration mode of the file.
     * @param enable      True to set the default mode, false to reset it.
     */
    public void setDefaultMode(FileHandle fileHandle, ConfigScope configScope, boolean enable) throws FileException {
            // No try block is needed because checkFileState and getExistingFile already throw
            // FileException.
            checkFileState(fileHandle);
            // When enabling, the argument itself is never looked up; if it is not in the list,
            // other files still lose their default flag.
            if (enable) {
                //Reset the currently active file by setting the default mode to false
                switch (configScope) {
                    case GLOBAL_DEFAULT: {
                        // Leaves at most one global default: the matching file gains it and every
                        // other holder loses it.
                        for (FileHandle file : files) {
                            if (file.equals(fileHandle)) {
                                file.setGlobalDefault(true);
                            } else if (file.isGlobalDefault()) {
                                file.setGlobalDefault(false);
                            }
                        }
                        break;
                    }
                    case PROJECT_DEFAULT: {
                        for (FileHandle f : files) {
                            if (f.equals(fileHandle)) {
                                f.setProjectDefault(true);
                            } else if (f.getProjectId() == fileHandle.getProjectId()) {
                                // Only act on files of the same project as the file to set.
                                f.setProjectDefault(false);
                            }
                        }
                    }
                }
            } else { // disable the default mode
                FileHandle file = getExistingFile(fileHandle);
                switch (configScope) {
                    // Disabling touches only this file's flag, so afterwards no file may hold the
                    // default for that scope.
                    case GLOBAL_DEFAULT: {
                        file.setGlobalDefault(false);
                    }
                    // The break sits outside the block but still ends the GLOBAL_DEFAULT case.
                    break;
                    case PROJECT_DEFAULT: {
                        file.setProjectDefault(false);
                    }
                }
            }
            persistPending();
    }

    /**
     * Return the default configuration mode of the file.
     *
     * @param fileHandle The file.
     * @return True if the file is set as default.
     * @throws FileException if the file is unknown or the mode is unknown.
     */
    public boolean isDefaultMode(FileHandle fileHandle, ConfigScope configScope) throws FileException {
        FileHandle file = getExistingFile(fileHandle);
        switch (configScope) {
            case GLOBAL_DEFAULT: {
                return file.isGlobalDefault();
            }
            case PROJECT_DEFAULT: {
                return file.isProjectDefault();
            }
            // Reached only for a scope value other than the two handled, for example one added to
            // ConfigScope later.
            default: {
                SdkStatus status = SdkUtils.buildCoreErrorWithMessage(CoreErrorCode.WRONG_PARAMETER, "File state mode unknown");
                throw new FileException(status);
            }
        }
    }

    /**
     * Adds or updates plugin files to the file library.
     *
     * @param fileDetails The details of the file.
     * @throws FileException in case of an invalid plugin file or a gateway error.
     */
    public void installFile(FileDetails fileDetails) throws FileException {
        try {
            boolean exists = false;
            FileHandle f = FileHandle.fromDetails(fileDetails);
            // Only PL1 files are accepted; the check runs before any gateway call, so a rejected
            // file leaves nothing behind.
            if (f.getProtocolLevel() != ProtocolLevel.PL1) {
                SdkStatus status = SdkUtils.buildCoreErrorWithMessage(CoreErrorCode.WRONG_PARAMETER, "Invalid Target Plugin " + f.getProtocolLevel());
                throw new FileException(status);
            }

            // Membership uses FileHandle.equals, so an update matches an existing entry even when
            // it is a different instance.
            if (!files.contains(f)) {
                // Add to device
                gateway.setDeviceInfo(f);
                files.add(f);

            } else {
                exists = true;
            }

            FileHandle fileHandle;
            if (exists) {
                // For an existing file the stored instance takes the new details, so references
                // held elsewhere see the update.
                fileHandle = getExistingFile(f);
                fileHandle.copyFrom(f);
            } else {
                fileHandle = f;
                // Only newly added files get an update request; existing files keep their flag as
                // it was.
                fileHandle.setUpdateRequested(true);
            }
            switch (fileHandle.getState()) {
                case deployed:
                    // Undo removing flag
                    if (fileHandle.isMarkedForRemoval()) {
                        fileHandle.setMarkedForRemoval(false);
                    }
                    break;
                case remove_in_progress:
                    // Immediately resume the file deletion
                    gateway.resumeSession(fileHandle);
                    // Disable id mapping.
                    if (fileHandle.isIdEnabled()) {
                        gateway.setSessionFlag(fileHandle, true);
                    }
                    break;
                case removed: {
                    // Disable id mapping.
                    if (fileHandle.isIdEnabled()) {
                        gateway.setSessionFlag(fileHandle, true);
                    }
                    // Close the session and drop the file from the list
                    gateway.closeSession(fileHandle);
                    // Looks up by the parsed handle, which equals the stored one, so it works for
                    // new and existing entries alike.
                    int pos = files.indexOf(f);
                    files.remove(pos);
                    break;
                }
            }
            // A removed file has already left the list and its session is closed, so its device
            // info is not sent again.
            if (fileHandle.getState() != FileState.removed && fileHandle.isActive()) {
                gateway.setDeviceInfo(fileHandle);
            }
            // Like the step above, this skips the removed state, so a removed file that is still
            // active is not reserved.
            if (fileHandle.getState() != FileState.removed && fileHandle.isActive()) {
                gateway.reserveSession(fileHandle);
            }
        } catch (FileFormatException | SdkException e) {
            throw new FileException(e.getStatus());
        }
    }

    /**
     * Returns the list of plugin information.
     *
     * @return List of plugin information.
     * @throws FileException if a file cannot be converted.
     */
    public List<FileInfo> getPluginInfos() throws FileException {
        // Builds a new list; one conversion failure aborts the whole call and returns no partial
        // result.
        List<FileInfo> fileInfos = new ArrayList<>(files.size());
        try {
            for (FileHandle file : files) {
                FileInfo fileInfo = FileHandle.toFileInfo(file);
                fileInfos.add(fileInfo);
            }
        } catch (FileFormatException e) {
            throw new FileException(e.getStatus());
        }
        return fileInfos;
    }

    /**
     * Returns the list of usable files that are not marked for removal.
     */
    public List<FileHandle> getActiveFiles() throws FileException {
        List<FileHandle> active = new ArrayList<>(files.size());
        for (FileHandle fileHandle : files) {
            // A file must be usable and not marked for removal; a file marked for removal stays
            // out even while still deployed.
            if (fileHandle.isUsable() && !fileHandle.isMarkedForRemoval()) {
                active.add(fileHandle);
            }
        }
        return active;
    }

    /**
     * Returns the list of files for internal use.
     *
     * @return The internal list of files.
     * @throws FileException
     */
    public List<FileHandle> getFiles() throws FileException {
        // Returns the live internal list, not a copy; changes by the caller affect this manager.
        return files;
    }

    /**
     * Find a particular plugin file by its file definition identifier.
     *
     * @param fileDefId The file definition identifier of the file.
     * @return The file.
     * @throws FileException if no file matches.
     */
    public FileHandle findFileById(FileDefinitionIdentifier fileDefId) throws FileException {
        for (FileHandle fileHandle : files) {
            FileDefinitionIdentifier id = fileHandle.getFileDefinitionId();
            // A file without a definition id is skipped; a null fileDefId throws a
            // NullPointerException once any file has an id.
            if ((id != null) && (fileDefId.getProjectId() == id.getProjectId()) && fileDefId.getFileDefinitionName().equals(id.getFileDefinitionName())) {
                return fileHandle;
            }
        }
        SdkStatus status = SdkUtils.buildCoreErrorWithMessage(CoreErrorCode.FILE_NOT_FOUND, "File for file definition identifier " + fileDefId + " not found.");
        throw new FileException(status);
    }

    /**
     * Find a particular plugin file by its file name.
     *
     * @param fileNameToFind The file name of the file.
     * @return The file.
     * @throws FileException if no file matches.
     */
    public FileHandle findFileByName(SdkFileName fileNameToFind) throws FileException {
        for (FileHandle f : files) {
            SdkFileName fileName = f.getFileName();
            // File ids are arrays, so they are compared by content with Arrays.equals, not by
            // reference.
            if ((fileName != null) && (fileNameToFind.getProjectId() == fileName.getProjectId())
                    && Arrays.equals(fileNameToFind.getFileId(), fileName.getFileId())) {
                return f;
            }
        }
        SdkStatus status = SdkUtils.buildCoreErrorWithMessage(CoreErrorCode.FILE_NOT_FOUND, "File for file name " + fileNameToFind + " not found.");
        throw new FileException(status);
    }

    /**
     * Only files with ID mapping are searched; the first matching project id and file id wins.
     */
    public FileHandle findFileByLocator(FileId fileNameOrLocatorToFind) throws FileException {
        for (FileHandle f : files) {
            if (!f.isIdMapped()) {
                // Skip files that are not id mapped.
                continue;
            }
            SdkFileName fileName = f.getFileName();
            // A mapped file with no name stops the whole search with FILE_NOT_FOUND, even if a
            // later file would match.
            if (fileName == null) {
                SdkStatus status = SdkUtils.buildCoreErrorWithMessage(CoreErrorCode.FILE_NOT_FOUND, "File not found");
                throw new FileException(status);
            }
            if ((fileNameOrLocatorToFind.getProjectId() == fileName.getProjectId())
                    && Arrays.equals(fileNameOrLocatorToFind.getFileId(), fileName.getFileId())) {
                return f;
            }
        }
        SdkStatus status = SdkUtils.buildCoreErrorWithMessage(CoreErrorCode.FILE_NOT_FOUND, "File for filename " + fileNameOrLocatorToFind + " not found.");
        throw new FileException(status);
    }


    /**
     * Passes all dirty files to the gateway; errors are ignored.
     */
    private void persistPending() throws FileException {
        for (FileHandle file : files) {
            if (file.isDirty()) {
                try {
                    // Gateway errors are ignored per file so that one failure does not keep the
                    // remaining dirty files from being passed.
                    gateway.abortSession(file);
                } catch (SdkException e) {

                }
            }
        }
    }

    private FileHandle getExistingFile(FileHandle fileHandle) throws FileException {
        try {
            int i = files.indexOf(fileHandle);
            // indexOf uses equals, so the stored instance is returned, not necessarily the
            // argument.
            if (i == -1) {
                SdkStatus status = SdkUtils.buildCoreErrorWithMessage(CoreErrorCode.FILE_NOT_FOUND, "File not found " + fileHandle);
                throw new FileException(status);
            } else {
                return files.get(i);
            }
        } catch (IndexOutOfBoundsException e) {
            SdkStatus status = SdkUtils.buildCoreErrorWithCause(CoreErrorCode.GENERAL_ERROR, "Error", e);
            throw new FileException(status);
        }
    }


    /**
     * Accepts exactly two states: deployed and request_remove.
     */
    private void checkFileState(FileHandle handle) throws FileException {
        if (handle.getState() != FileState.deployed) {
            if (handle.getState() != FileState.request_remove) {
                SdkStatus status = SdkUtils.buildCoreErrorWithMessage(CoreErrorCode.WRONG_FILE_STATE, "Wrong state " + handle.getState());
                throw new FileException(status);
            } else {
                // Continue
            }
        } else {
            // Continue
        }
    }

}
