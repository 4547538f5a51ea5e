/*
 * Returns a range of plaintext file bytes in a MAC-protected reply, once the session is
 * authenticated for reading or read-write. The request must pass the length check and carry a
 * valid MAC. It must give a 16-aligned two-byte offset and a length that is a non-zero multiple of
 * 16, at most 224, that stays inside the file. The selected file must exist in the FileStore and
 * be marked active in the CommandSession. On success the PluginHost, when present, is told which
 * file was read; any failure becomes a four-byte error frame.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.plugin.PluginHost;
import com.telmerex.mobile.sdk.types.FileSettings;
import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.connection.CommandProcessor;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;
import com.telmerex.mobile.sdk.d.a.commands.CommandSession;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileNotFoundException;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStore;

import java.io.ByteArrayOutputStream;

public class ReadBlocksCommand extends CommandChecks {
    public static byte[] execute(CardContext cardContext, CommandSession commandSession, FileStore fileStore, PluginHost pluginHost, byte[] command) throws CommandException {
        boolean fileActive = true;
        FileId fileId;
        int offset;
        int available;
        byte[] data;
        int expectedLc = command[0] & 0xFF;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(201);
        byte err = (byte) 1;
        try {
            checkSequence(12, expectedLc, command.length);
            CommandProcessor.State currentState = cardContext.getState();
            // Write-only authentication is not accepted, so a WO key cannot be used to read; state
            // and MAC failures both report -128, file problems -127.
            if (currentState != CommandProcessor.State.eLC_State_file_ro_authenticated && currentState != CommandProcessor.State.eLC_State_file_rw_authenticated) {
                throw new CommandException((byte) -128);
            } else if (!CommandChecks.verifyMac(cardContext.getAuthSession(), command)) {
                throw new CommandException((byte) -128);
            } else {
                fileId = cardContext.getSelectedFile();
                if (fileId == null) {
                    throw new CommandException((byte) -127);
                }
                try {
                    fileStore.requireFile(fileId);
                } catch (FileNotFoundException e) {
                    throw new CommandException((byte) -127);
                }
                FileSettings fileSettings = commandSession.getFileState(fileId);
                if (fileSettings == null || !fileSettings.isActive()) {
                    fileActive = false;
                }
                if (!fileActive) {
                    throw new CommandException((byte) -127);
                }
                // Offset is big-endian from command[2] and command[3]; bytes 0x01 0x20 give 288, a
                // multiple of 16, so it passes.
                offset = ((command[2] & 255) << 8) | (command[3] & 255);
                // Length byte; with available 32 and offset 288 the file must be at least 320
                // bytes long.
                available = command[4] & 255;
                if (offset % 16 != 0) {
                    throw new CommandException((byte) 3);
                } else if (available == 0) {
                    throw new CommandException((byte) 3);
                } else if (available % 16 != 0) {
                    throw new CommandException((byte) 3);
                } else if (available > 224) {
                    throw new CommandException((byte) 3);
                } else if (offset + available > fileStore.getLength(fileId)) {
                    throw new CommandException((byte) 3);
                } else {
                    data = fileStore.readData(fileId, offset, available);
                    // A short read is reported as a general failure (code 1) rather than a
                    // parameter error (code 3).
                    if (data.length != available) {
                        throw new CommandException((byte) 1);
                    }
                    if (pluginHost != null) {
                        pluginHost.selectFile(fileId, cardContext.getInterfaceSource(), cardContext.getUuid());
                    }
                    // Length byte covers code, status, data-length byte, data and the 8-byte MAC:
                    // for 32 data bytes it is 32 + 3 + 8 = 43.
                    byteArrayOutputStream.write((data.length + 3) + 8);
                    byteArrayOutputStream.write(3);
                    byteArrayOutputStream.write(0);
                    byteArrayOutputStream.write(data.length);
                    byteArrayOutputStream.write(data);
                    // The MAC is computed over what the stream holds so far, so the header and
                    // data must be written before this call.
                    byteArrayOutputStream.write(macOf(cardContext.getAuthSession(), byteArrayOutputStream));
                    return byteArrayOutputStream.toByteArray();
                }
            }
        } catch (Exception e2) {
            if (e2 instanceof CommandException) {
                err = ((CommandException) e2).getErrorCode();
            }
            // Error frame: length 3, code 3, the error code and a zero data length.
            byteArrayOutputStream.write(3);
            byteArrayOutputStream.write(3);
            byteArrayOutputStream.write(err);
            byteArrayOutputStream.write(0);
            throw new CommandException((byte) 3, err, byteArrayOutputStream.toByteArray());
        }
    }
}
