/*
 * Runs JSON file commands against a FileStore and returns a JSON response for every outcome
 * instead of throwing. dispatch checks the API version and caller, then picks deploy, write, read
 * or delete by the "operation" string. Each of those checks its own parameters, consults the store
 * and builds its reply through ResponseBuilder. Errors become numeric codes: 1 general, 2 unknown
 * operation, 3 wrong API version, 4 invalid parameter, 100 file not found, 102 save failure, 103
 * wrong precondition.
 */
package com.telmerex.mobile.sdk.d.a.commands;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.FileIdException;
import com.telmerex.mobile.sdk.plugin2.ByteUtils;
import com.telmerex.mobile.sdk.plugin2.CommandParseException;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileInfo;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileNotFoundException;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStore;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStoreException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandHandler {
    private FileStore store;
    /**
     * Session state shared with the other handlers; here only deploy and delete change its
     * per-file settings.
     */
    private CommandSession state;

    public CommandHandler(FileStore store, CommandSession state) {
        this.store = store;
        this.state = state;
    }

    /**
     * Checks run in a fixed order (API version, then caller, then operation), so a command failing
     * several reports only the first. An exception thrown by dispatch's own code becomes code 1,
     * labelled with the operation read so far, which is still "Unknown Operation" if reading it
     * failed.
     */
    public JSONObject dispatch(JSONObject command) {
        String operation = "Unknown Operation";
        JSONObject result;
        try {
            operation = command.optString("operation");
            final String caller = command.optString("caller");
            final long apiVersion = command.optLong("apiVersion");
            // Only API version 2 is accepted, and a missing apiVersion reads as 0 and is rejected.
            // The rejection carries the session's current precondition, encoded, as its info.
            if (apiVersion != 0x00000002L)
                throw new CommandException(3, "Wrong API version", ByteUtils.encode(state.getPrecondition()));
            // The caller must be exactly "LC"; a missing caller reads as an empty string and fails
            // here.
            if (caller == null || !caller.equals(CallerType.valueOf("LC").name()))
                throw new CommandException(4, "Invalid Parameter", "Invalid Caller ");
            if (operation == null)
                throw new CommandException(4, "Invalid Parameter", "Invalid Operation");
            switch (operation) {
                case "LC_DEPLOY":
                    result = deploy(command);
                    break;
                case "LC_WRITE":
                    result = write(command);
                    break;
                case "LC_READ":
                    result = read(command);
                    break;
                case "LC_DELETE":
                    result = delete(command);
                    break;
                // Unrecognised names, including an empty operation, get code 2 with the name
                // echoed in info.
                default:
                    result = ResponseBuilder.codeResponse(operation, 2, "Unknown Operation", "operation not defined: " + operation);
            }
        } catch (CommandException ex) {
            result = ResponseBuilder.codeResponse(operation, ex.getCode(), ex.getDescription(), ex.getInfo());
        } catch (Exception ex) {
            result = ResponseBuilder.codeResponse(operation, 1, "General Error", ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Creates a file from the parsed FileInfo. If a precondition is supplied, the file must
     * already exist and match it; without one, create is called directly. The reply carries the
     * store's precondition after creation.
     */
    public JSONObject deploy(JSONObject params) {
        JSONObject result;
        try {
            FileInfo info;
            try {
                info = store.parseFileInfo(params);
            } catch (FileStoreException fex) {
                throw new CommandException(4, "Invalid Parameter", fex.getLocalizedMessage());
            }
            FileId filename = info.getFileId();
            String filenameStr = filename.toString();
            final long dataLength = info.getDataLength();
            // Sizes count in 16-byte pages: a length of 48 passes and 40 fails, and the
            // JSONException is reported as code 4.
            if ((dataLength % 16) != 0)
                throw new JSONException("dataLength is not page aligned");
            final byte[] precondition = ByteUtils.decode(params.optString("precondition"));
            if (precondition.length > 0) {
                if (!store.exists(filename))
                    throw new CommandException(100, "File not found", filenameStr);
                else if (!store.checkPrecondition(filename, precondition))
                    throw new CommandException(103, "Wrong Precondition", "");
            }
            store.create(info);
            // Settings are added only for a file the session does not know yet, as a default file
            // with no protection, so redeploying keeps flags set earlier.
            if (state.getFileState(filename) == null)
                state.putFileState(filename, false, false, false, true);
            result = ResponseBuilder.emptyStatusResponse("LC_DEPLOY");
            result.put("precondition", ByteUtils.encode(store.getPrecondition(filename)));
        } catch (FileNotFoundException ex) {
            result = ResponseBuilder.codeResponse("LC_DEPLOY", 100, "File not found", ex.getLocalizedMessage());
        } catch (JSONException ex) {
            result = ResponseBuilder.codeResponse("LC_DEPLOY", 4, "Invalid Parameter", ex.getLocalizedMessage());
        } catch (CommandException ex) {
            result = ResponseBuilder.codeResponse("LC_DEPLOY", ex.getCode(), ex.getDescription(), ex.getInfo());
        } catch (Exception ex) {
            result = ResponseBuilder.codeResponse("LC_DEPLOY", 1, "General Error", ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Writes whole pages at an offset inside the file's page-rounded length, after an optional
     * precondition check, and returns the store's precondition after the write. Range and
     * alignment are checked before the precondition, so a misaligned request gets code 4 even if
     * its precondition would also fail.
     */
    public JSONObject write(JSONObject params) {
        JSONObject result;
        try {
            final FileId filename = FileId.fromJson(params.getJSONObject("fileName"));
            final String filenameStr = filename.toString();
            final byte[] data = ByteUtils.decode(params.getString("data"));
            byte[] precondition = ByteUtils.decode(params.optString("precondition"));
            if (data == null)
                throw new JSONException("no data to write");
            final int dataLength = data.length;
            if ((dataLength % 16) != 0)
                throw new JSONException("dataLength is not page aligned");
            // dataOffset processing
            final int dataOffset = params.getInt("dataOffset");
            if ((dataOffset % 16) != 0)
                throw new JSONException("dataOffset is not page aligned");
            // file length rounded up to whole 16-byte pages
            final long alignedSize = (store.getLength(filename) + 15L) & ~15L;
            // Example: a 35-byte file rounds to 48, so with 16 bytes of data the offset may be 0,
            // 16 or 32, and 48 is rejected. The window reaches the rounded size, not the raw
            // length. The subtraction is done in long arithmetic.
            if (dataOffset < 0 || dataOffset > (alignedSize - dataLength))
                throw new JSONException("dataOffset out of range");

            // precondition check
            if ((precondition != null) && (precondition.length > 0))
                if (!store.checkPrecondition(filename, precondition))
                    throw new CommandException(103, "Wrong Precondition", filenameStr);

            // The store is written only after every check passes; a store failure maps to code
            // 102.
            store.writeData(filename, dataOffset, data);
            result = ResponseBuilder.emptyStatusResponse("LC_WRITE");
            result.put("precondition", ByteUtils.encode(store.getPrecondition(filename)));
        } catch (CommandParseException | FileIdException | JSONException ex) {
            result = ResponseBuilder.codeResponse("LC_WRITE", 4, "Invalid Parameter", ex.getLocalizedMessage());
        } catch (FileNotFoundException ex) {
            result = ResponseBuilder.codeResponse("LC_WRITE", 100, "File not found", ex.getLocalizedMessage());
        } catch (FileStoreException ex) {
            result = ResponseBuilder.codeResponse("LC_WRITE", 102, "Error while saving file data", ex.getLocalizedMessage());
        } catch (CommandException ex) {
            result = ResponseBuilder.codeResponse("LC_WRITE", ex.getCode(), ex.getDescription(), ex.getInfo());
        } catch (Exception ex) {
            result = ResponseBuilder.codeResponse("LC_WRITE", 1, "General Error", ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Returns the file's metadata, key hashes, precondition and a page-aligned slice of data in
     * one LC_READ response. dataLength must be positive and a multiple of 16, and the slice must
     * fit in the page-rounded length by the same rule as write.
     */
    public JSONObject read(JSONObject params) {
        JSONObject result;
        try {
            final FileId filename = FileId.fromJson(params.getJSONObject("fileName"));
            int dataLength = params.getInt("dataLength");
            if ((dataLength > Integer.MAX_VALUE) || (dataLength <= 0))
                throw new JSONException("dataLength out of range");
            else if ((dataLength % 16) != 0)
                throw new JSONException("dataLength is not page aligned");

            // dataOffset processing
            final int dataOffset = params.getInt("dataOffset");
            if ((dataOffset % 16) != 0)
                throw new JSONException("dataOffset is not page aligned");
            // file length rounded up to whole 16-byte pages
            final long alignedSize = (store.getLength(filename) + 15L) & ~15L;
            if (dataOffset < 0 || dataOffset > (alignedSize - dataLength))
                throw new JSONException("dataOffset out of range");
            // All store getters run, left to right, before the response is built, so a failure in
            // any of them replaces the whole reply with an error code.
            result = ResponseBuilder.readResponse(filename, store.getFileType(filename),
                    store.getRfInterfaces(filename), store.getKeyDeriveInfo(filename), store.getK2ROHash(filename),
                    store.getK2RWHash(filename), store.getK2WOHash(filename), store.getK2EHash(filename),
                    store.readData(filename, dataOffset, dataLength), store.getPrecondition(filename));
        } catch (FileNotFoundException ex) {
            result = ResponseBuilder.codeResponse("LC_READ", 100, "File not found", ex.getLocalizedMessage());
        } catch (FileStoreException ex) {
            // Store errors other than a missing file are reported here as code 1, whereas write
            // uses 102.
            result = ResponseBuilder.codeResponse("LC_READ", 1, "General Error", ex.getLocalizedMessage());
        } catch (JSONException ex) {
            result = ResponseBuilder.codeResponse("LC_READ", 4, "Invalid Parameter", ex.getLocalizedMessage());
        } catch (Exception ex) {
            result = ResponseBuilder.codeResponse("LC_READ", 1, "General Error", ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Deletes a file after an optional precondition check, flushes the store, then drops the
     * session's settings for it. Each step runs only if the one before did not throw, so the
     * session keeps the settings when the store delete fails.
     */
    public JSONObject delete(JSONObject params) {
        JSONObject result;
        try {
            final FileId filename = FileId.fromJson(params.getJSONObject("fileName"));
            final String filenameStr = filename.toString();
            byte[] precondition = ByteUtils.decode(params.optString("precondition"));
            if (precondition.length > 0)
                if (!store.checkPrecondition(filename, precondition))
                    throw new CommandException(103, "Wrong Precondition", filenameStr);
            store.delete(filename);
            store.flush();
            state.removeFileState(filename);
            result = ResponseBuilder.emptyStatusResponse("LC_DELETE");
        } catch (FileNotFoundException ex) {
            result = ResponseBuilder.codeResponse("LC_DELETE", 100, "File not found", ex.getLocalizedMessage());
        } catch (FileIdException | JSONException ex) {
            result = ResponseBuilder.codeResponse("LC_DELETE", 4, "Invalid Parameter", ex.getLocalizedMessage());
        } catch (CommandException ex) {
            result = ResponseBuilder.codeResponse("LC_DELETE", ex.getCode(), ex.getDescription(), ex.getInfo());
        } catch (Exception ex) {
            result = ResponseBuilder.codeResponse("LC_DELETE", 1, "General Error", ex.getLocalizedMessage());
        }
        return result;
    }
}
