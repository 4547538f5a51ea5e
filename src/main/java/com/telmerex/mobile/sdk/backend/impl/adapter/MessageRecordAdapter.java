/*
 * Backs the engine's FileRepository with the bound SdkCore: saveFile hands the details to
 * processPacket and getFiles returns the core's file list. Both rethrow SdkException as
 * StatusException with the same status and cause, the type FileRepository declares.
 */
package com.telmerex.mobile.sdk.backend.impl.adapter;

import com.telmerex.mobile.sdk.api.model.FileDetails;
import com.telmerex.mobile.sdk.api.model.FileInfo;
import com.telmerex.mobile.sdk.api.service.FileRepository;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.core.SdkException;
import com.telmerex.mobile.sdk.core2.StatusException;

import java.util.List;

/**
 * Internal adapter class for various callbacks
 */
public class MessageRecordAdapter implements FileRepository {
    private SdkCore core;

    public MessageRecordAdapter(SdkCore core) {
        this.core = core;
    }

    public void saveFile(FileDetails fileDetails) throws StatusException {

        try {
            core.processPacket(fileDetails);
        } catch (SdkException e) {
            throw new StatusException(e.getStatus(), e);
        }

    }

    public List<FileInfo> getFiles() throws StatusException {
        try {
            // Returns the core's list as it comes; no copy is made here.
            return core.getFileList();
        } catch (SdkException e) {
            throw new StatusException(e.getStatus(), e);
        }
    }

}
