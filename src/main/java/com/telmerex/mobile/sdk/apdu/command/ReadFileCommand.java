/*
 * Hands file keys to the PluginHost and returns the file data the CardContext holds for the chosen
 * protection mode. In any file-authenticated state, the request carries encrypted key data
 * followed by an 8-byte MAC, and the reply is encrypted and MACed. Otherwise both travel in plain
 * form with tighter length bounds. Keys from the request go to processEncryptedResponse, or
 * getFileKeys is called when none are sent; getFileData then supplies the bytes to return. Both
 * modes need an auth session, and every failure becomes a four-byte error frame.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.plugin.PluginHost;
import com.telmerex.mobile.sdk.types.FileEncryption;
import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.connection.CommandProcessor;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;

import java.io.ByteArrayOutputStream;

public class ReadFileCommand extends CommandChecks {
    public static byte[] execute(CardContext cardContext, PluginHost pluginHost, byte[] command) throws CommandException {
        int expectedLc = command[0] & 0xFF;
        // Plain-mode bounds; the authenticated mode raises both by 8 to leave room for the MAC.
        int maxLength = 202;
        int minLength = 2;
        FileEncryption fileEncryption = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(219);
        byte err = (byte) 1;
        byte[] fileData;
        try {
            CommandProcessor.State currentState = cardContext.getState();
            if (currentState == CommandProcessor.State.eLC_State_file_rw_authenticated || currentState == CommandProcessor.State.eLC_State_file_ro_authenticated || currentState == CommandProcessor.State.eLC_State_file_wo_authenticated) {
                minLength = 10;
                maxLength = 218;
                fileEncryption = FileEncryption.ENCRYPTED_MACED_FILE_KEYS;
            } else {
                fileEncryption = FileEncryption.PLAIN;
            }
            if (cardContext.getAuthSession() == null) {
                throw new CommandException((byte) 1);
            }
            checkRange(minLength, maxLength, expectedLc, command.length);
            // command[2] says how many key bytes are meaningful; in encrypted form the key data
            // may be longer because of block padding.
            int fileLength = command[2] & 0xFF;
            if (fileLength > 200) {
                throw new CommandException((byte) 3);
            }
            // Holds only the first fileLength bytes of the decrypted key data and stays all zero
            // when none is sent.
            byte[] decryptedKeys = new byte[fileLength];
            if (fileEncryption == FileEncryption.ENCRYPTED_MACED_FILE_KEYS) {
                // key data lies between the length byte and the trailing 8-byte MAC
                int keysLength = command.length - 11;
                // For a 43-byte command, keysLength is 43 - 11 = 32, i.e. two encrypted blocks
                // between index 3 and the MAC.
                checkPaddedLength(fileLength, keysLength);
                byte[] keyData = new byte[keysLength];
                System.arraycopy(command, 3, keyData, 0, keysLength);
                if (command.length < 11) {
                    throw new CommandException((byte) 2);
                }
                // With exactly 11 bytes there is no key data, so decryption is skipped and
                // decryptedKeys keeps its zeros.
                if (command.length != 11) {
                    System.arraycopy(cardContext.getAuthSession().decryptData(keyData), 0, decryptedKeys, 0, fileLength);
                }
                // A MAC mismatch fails with code -128.
                if (!verifyMac(cardContext.getAuthSession(), command)) {
                    throw new CommandException((byte) -128);
                }
            } else {
                // Plain requests carry the key bytes directly after the three-byte header, with no
                // MAC.
                checkEqual(fileLength, command.length - 3);
                System.arraycopy(command, 3, decryptedKeys, 0, fileLength);
            }
            // A non-empty key set goes to processEncryptedResponse and an empty one to
            // getFileKeys; without a PluginHost neither runs.
            if (fileLength > 0 && pluginHost != null) {
                pluginHost.processEncryptedResponse(decryptedKeys, fileEncryption, cardContext.getInterfaceSource(), cardContext.getUuid());
            } else if (pluginHost != null) {
                pluginHost.getFileKeys(fileEncryption, cardContext.getInterfaceSource(), cardContext.getUuid());
            }
            fileData = cardContext.getFileData(fileEncryption);
            // The length before padding is kept and sent as the data-length byte, so the receiver
            // can drop the zero padding: 20 bytes are padded to 32 but the byte says 20.
            short fileLength2 = (short) fileData.length;
            if (fileEncryption == FileEncryption.ENCRYPTED_MACED_FILE_KEYS) {
                ByteArrayOutputStream encryptionOutputStream = new ByteArrayOutputStream(fileLength2);
                encryptionOutputStream.write(fileData);
                // zero-pad to a whole number of 16-byte blocks before encrypting
                if (fileLength2 % 16 != 0) {
                    // Worked: 20 bytes give 16 - 4 + 20 = 32, so 12 zero bytes are appended.
                    int paddedLength = 16 - fileLength2 % 16 + fileLength2;
                    for (int i = 0; i < paddedLength - fileLength2; i++) {
                        encryptionOutputStream.write(0);
                    }
                }
                // An empty file is not passed to encryptData.
                if (encryptionOutputStream.size() > 0) {
                    fileData = cardContext.getAuthSession().encryptData(encryptionOutputStream.toByteArray());
                }
            }
            if (fileEncryption == FileEncryption.ENCRYPTED_MACED_FILE_KEYS) {
                // Authenticated replies add 8 to the length byte for the MAC appended below.
                byteArrayOutputStream.write((fileData.length + 3) + 8);
            } else {
                byteArrayOutputStream.write(fileData.length + 3);
            }
            byteArrayOutputStream.write(5);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(fileLength2);
            byteArrayOutputStream.write(fileData);
            if (fileEncryption == FileEncryption.ENCRYPTED_MACED_FILE_KEYS) {
                byteArrayOutputStream.write(macOf(cardContext.getAuthSession(), byteArrayOutputStream));
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            if (e instanceof CommandException) {
                err = ((CommandException) e).getErrorCode();
            }
            // Error frame: length 3, code 5, the error code and a zero data length.
            byteArrayOutputStream.write(3);
            byteArrayOutputStream.write(5);
            byteArrayOutputStream.write(err);
            byteArrayOutputStream.write(0);
            throw new CommandException((byte) 5, err, byteArrayOutputStream.toByteArray());
        }
    }
}
