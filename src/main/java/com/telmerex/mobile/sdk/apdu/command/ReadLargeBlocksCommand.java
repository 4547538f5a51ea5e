/*
 * Returns file bytes to a read or read-write authenticated session, encrypted by the auth session
 * and followed by a MAC. It takes a four-byte offset. It checks the length, the MAC, and that the
 * selected file exists in the FileStore and is active in the CommandSession. It also checks that
 * the offset is non-negative and 16-aligned, that the length is a non-zero multiple of 16 up to
 * 224, and that the range fits in the file. Parameter errors report code 3, every other failure
 * code 1, and any failure becomes a four-byte error frame.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.plugin.PluginHost;
import com.telmerex.mobile.sdk.types.FileSettings;
import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.plugin2.ByteUtils;
import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.connection.CommandProcessor;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;
import com.telmerex.mobile.sdk.d.a.commands.CommandSession;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileNotFoundException;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStore;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ReadLargeBlocksCommand extends CommandChecks {
    public static byte[] execute(CardContext cardContext, CommandSession commandSession, FileStore fileStore, PluginHost pluginHost, byte[] command) throws CommandException {
        boolean fileActive = true;
        byte[] blocksEncrypted = new byte[0];
        FileId fileId;
        int offset;
        int available;
        byte[] blocksToRead;
        int length;
        int tmpLength;
        int i;
        int expectedLc = command[0] & 0xFF;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(201);
        byte err = (byte) 1;
        try {
            checkSequence(14, expectedLc, command.length);
            CommandProcessor.State currentState = cardContext.getState();
            if (currentState == CommandProcessor.State.eLC_State_file_ro_authenticated || currentState == CommandProcessor.State.eLC_State_file_rw_authenticated) {
                if (!CommandChecks.verifyMac(cardContext.getAuthSession(), command)) {
                    throw new CommandException((byte) 1);
                }
                fileId = cardContext.getSelectedFile();
                if (fileId == null) {
                    throw new CommandException((byte) 1);
                }
                try {
                    fileStore.requireFile(fileId);
                } catch (FileNotFoundException e) {
                    throw new CommandException((byte) 1);
                }
                FileSettings fileSettings = commandSession.getFileState(fileId);
                if (fileSettings == null || !fileSettings.isActive()) {
                    fileActive = false;
                }
                if (!fileActive) {
                    throw new CommandException((byte) 1);
                }
                // The offset comes from command[2..5] through ByteUtils.toInt; a value that reads
                // as negative is rejected below.
                offset = ByteUtils.toInt(Arrays.copyOfRange(command, 2, 6));
                available = command[6] & 255;
                if (offset < 0 || offset % 16 != 0) {
                    throw new CommandException((byte) 3);
                } else if (available == 0) {
                    throw new CommandException((byte) 3);
                } else if (available % 16 != 0) {
                    throw new CommandException((byte) 3);
                } else if (available > 224) {
                    throw new CommandException((byte) 3);
                } else if ((long) offset + available > fileStore.getLength(fileId)) {
                    throw new CommandException((byte) 3);
                } else {
                    blocksToRead = fileStore.readData(fileId, offset, available);
                    if (blocksToRead.length != available) {
                        throw new CommandException((byte) 1);
                    }
                    length = blocksToRead.length;
                    tmpLength = length;
                    ByteArrayOutputStream paddingStream = new ByteArrayOutputStream(length);
                    paddingStream.write(blocksToRead);
                    // zero-pad to a whole number of 16-byte blocks before encrypting
                    if (length % 16 != 0) {
                        tmpLength = (16 - (length % 16)) + length;
                        for (i = 0; i < tmpLength - length; i++) {
                            paddingStream.write(0);
                        }
                    }
                    if (paddingStream.size() > 0) {
                        // The padded plaintext is encrypted with the session's encryptData;
                        // blocksEncrypted stays empty only if nothing was read.
                        blocksEncrypted = cardContext.getAuthSession().encryptData(paddingStream.toByteArray());
                    }
                    if (pluginHost != null) {
                        // The PluginHost is told about the read only after the data has been
                        // fetched and encrypted.
                        pluginHost.selectFile(fileId, cardContext.getInterfaceSource(), cardContext.getUuid());
                    }
                    // Length byte counts code, status, data-length byte, data and the 8-byte MAC:
                    // for 32 bytes it is 43.
                    byteArrayOutputStream.write((length + 3) + 8);
                    byteArrayOutputStream.write(7);
                    byteArrayOutputStream.write(0);
                    byteArrayOutputStream.write(tmpLength);
                    byteArrayOutputStream.write(blocksEncrypted);
                    // The MAC covers the header and the ciphertext, so it must be the last write.
                    byteArrayOutputStream.write(macOf(cardContext.getAuthSession(), byteArrayOutputStream));
                    return byteArrayOutputStream.toByteArray();
                }
            }
            throw new CommandException((byte) 1);
        } catch (Exception e2) {
            Exception e3 = e2;
            if (e3 instanceof CommandException) {
                err = ((CommandException) e3).getErrorCode();
            }
            // Error frame: length 3, code 7, the error code and a zero data length.
            byteArrayOutputStream.write(3);
            byteArrayOutputStream.write(7);
            byteArrayOutputStream.write(err);
            byteArrayOutputStream.write(0);
            throw new CommandException((byte) 7, err, byteArrayOutputStream.toByteArray());
        }
    }
}
