package com.telmerex.mobile.sdk.device.info;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.RfInterfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link FileInfo} provides information about a mobile credential file.
 */
public class FileInfo {
  /**
   * fileName holds a FileId object, not a plain string. rfInterfaces and fileType are stored but
   * have no getters in this class.
   */
  private FileId fileName;
  private RfInterfaces rfInterfaces;
  private int fileType;

  /**
   * {@hide}
   *
   * Constructor.
   * @param fileName name of a mobile credential file.
   * @param rfInterfaces rf interfaces
   * @param fileType type of the file.
   */
  public FileInfo(FileId fileName, RfInterfaces rfInterfaces, int fileType) {
    this.fileName = fileName;
    this.rfInterfaces = rfInterfaces;
    this.fileType = fileType;
  }

  /**
   * Get the filename.
   * @return file name.
   */
  public FileId getFileName() {
    return fileName;
  }

  /**
   * {@hide}
   *
   * Parse file info from supplied json object.
   * @param value source json object.
   * @return parsed file info.
   * @throws JSONException if json is missing any required field or contains invalid content.
   */
  public static final FileInfo parseFileInfo(JSONObject value) throws JSONException {
    // Any failure, including a missing field, a wrong type, or an exception from FileId.fromJson
    // or RfInterfaces.fromJson, is rethrown as JSONException. Only the message is kept; the
    // original stack trace is lost.
    try {
      FileId fileId = FileId.fromJson(value.getJSONObject("fileName"));
      RfInterfaces rfInterfaces = RfInterfaces.fromJson(value.getJSONObject("rfInterfaces"));
      // getInt also accepts numeric strings and truncates doubles, as org.json does.
      int fileType = value.getInt("fileType");
      return new FileInfo(fileId, rfInterfaces, fileType);
    } catch (Exception e) {
      throw new JSONException(e.getLocalizedMessage());
    }
  }
}
