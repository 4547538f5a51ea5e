/*
 * Storage for files: lists the basic info of stored files and saves full details, reporting
 * failures as StatusException.
 */
package com.telmerex.mobile.sdk.api.service;

import com.telmerex.mobile.sdk.api.model.FileDetails;
import com.telmerex.mobile.sdk.api.model.FileInfo;
import com.telmerex.mobile.sdk.core2.StatusException;

import java.util.List;

public interface FileRepository {

    List<FileInfo> getFiles() throws StatusException;

    void saveFile(FileDetails fileDetails) throws StatusException;

}
