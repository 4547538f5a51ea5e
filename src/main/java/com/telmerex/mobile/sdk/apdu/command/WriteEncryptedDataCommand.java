/*
 * Serves a write to the selected file inside an authenticated session. It checks the length and
 * state, decrypts the ciphertext into a buffer sized by byte 6, and verifies the MAC. It then
 * checks the selected file, its activity and the block-aligned range before anything reaches the
 * store. After storing the bytes it tells the plugin host, if one is given, to deselect the file.
 * It then answers with a short frame MACed by the session. Every failure ends in the one catch
 * block, which throws a four-byte error frame inside a CommandException.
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

/**
 * Handles a secure write command for the selected file.
 * Every failure is turned into a three-byte error frame carried by a CommandException with code 8.
 */
public class WriteEncryptedDataCommand extends CommandChecks {
    public static byte[] writeData(CardContext cardContext, CommandSession commandSession, FileStore fileStore, PluginHost pluginHost, byte[] command) throws CommandException {
        // Starts at 1, so any exception that is not a CommandException reports status 1 in the
        // error frame.
        byte errorStatus = 1;
        // The first byte is the declared length of the rest of the command. checkRange requires it
        // to lie in 30..238 and to equal command.length - 1.
        int length = command[0] & 255;
        ByteArrayOutputStream response = new ByteArrayOutputStream(10);
        try {
            // Any failure from here on ends in the catch below. There the error code becomes the
            // status byte of the error frame.
            CommandChecks.checkRange(30, 238, length, command.length);
            CommandProcessor.State currentState = cardContext.getState();
            // Writes are accepted only in one of the two authenticated file states.
            if (currentState != CommandProcessor.State.eLC_State_file_rw_authenticated && currentState != CommandProcessor.State.eLC_State_file_wo_authenticated) {
                throw new CommandException((byte) 1);
            }
            // Byte 6 gives the plaintext length. It must be 16..224 so it fits a whole number of
            // cipher blocks in the frame.
            int dataLength = command[6] & 255;
            // Example: a byte of 8 or of 240 gives status 3 before any decryption is attempted.
            if (dataLength > 224 || dataLength < 16) {
                throw new CommandException((byte) 3);
            }
            byte[] plainData = new byte[dataLength];
            // The ciphertext runs from byte 7 up to the 8-byte MAC at the end. For example, a
            // 40-byte command carries 25 ciphertext bytes.
            byte[] encryptedData = new byte[command.length - 15];
            System.arraycopy(command, 7, encryptedData, 0, command.length - 15);
            if (command.length < 15) {
                throw new CommandException((byte) 2);
            }
            if (command.length != 15) {
                // Decryption advances the session chaining vector, and verifyMac below also uses
                // that vector. Reordering these two calls changes the MAC that is expected.
                System.arraycopy(cardContext.getAuthSession().decryptData(encryptedData), 0, plainData, 0, dataLength);
            }
            // Nothing reaches the store until this check passes, so a command with a bad MAC
            // leaves the file unchanged.
            if (!CommandChecks.verifyMac(cardContext.getAuthSession(), command)) {
                throw new CommandException((byte) 1);
            }
            FileId fileId = cardContext.getSelectedFile();
            if (fileId == null) {
                throw new CommandException((byte) 1);
            }
            try {
                // A missing file gives status 1, the same as a state or MAC failure.
                fileStore.requireFile(fileId);
            } catch (FileNotFoundException e) {
                throw new CommandException((byte) 1);
            }
            FileSettings fileSettings = commandSession.getFileState(fileId);
            if (fileSettings == null || !fileSettings.isActive()) {
                throw new CommandException((byte) 1);
            }
            // Bytes 2..5 hold the write offset, and byte 6 is read again as the write length.
            int offset = ByteUtils.toInt(Arrays.copyOfRange(command, 2, 6));
            int writeLength = command[6] & 255;
            // Example: in a 64-byte file a 32-byte write may start at 0, 16 or 32. Offset 48 fails
            // here with status 3.
            if (offset < 0 || offset > fileStore.getLength(fileId) - writeLength) {
                throw new CommandException((byte) 3);
            }
            // The offset and the length must both be multiples of 16, so writes cover whole blocks
            // only.
            if (offset % 16 != 0) {
                throw new CommandException((byte) 3);
            }
            if (writeLength % 16 != 0) {
                throw new CommandException((byte) 3);
            }
            // The length byte excludes itself. It must equal 6 header bytes plus the data plus the
            // 8-byte MAC. For example, 32 data bytes give a length byte of 46.
            CommandChecks.checkEqual(writeLength, (length - 6) - 8);
            byte[] fileData = new byte[writeLength];
            // Both lengths come from byte 6, so writeLength equals dataLength and the whole
            // plaintext buffer is copied.
            System.arraycopy(plainData, 0, fileData, 0, writeLength);
            // An exception from the store ends in the catch block. Unless it is a
            // CommandException, it reports status 1.
            fileStore.writeData(fileId, offset, fileData);
            if (pluginHost != null) {
                // Runs only after a successful store write. A null pluginHost skips this step
                // without affecting the response.
                pluginHost.deselectFile(fileId, cardContext.getInterfaceSource(), cardContext.getUuid());
            }
            // The success frame is 10, 8, 0, followed by an 8-byte MAC over those three bytes.
            response.write(10);
            response.write(8);
            response.write(0);
            response.write(CommandChecks.macOf(cardContext.getAuthSession(), response));
            return response.toByteArray();
        } catch (Exception e) {
            if (e instanceof CommandException) {
                // The status keeps the code of the CommandException thrown above, for example 3
                // for a range failure.
                errorStatus = ((CommandException) e).getErrorCode();
            }
            // The error frame carries no MAC. Its last byte is written as 0.
            response.write(3);
            response.write(8);
            response.write(errorStatus);
            response.write(0);
            // The 8 passed first matches the frame's second byte. The caller receives the status
            // and the finished frame with it.
            throw new CommandException((byte) 8, errorStatus, response.toByteArray());
        }
    }
}
