/*
 * Starts challenge-response authentication for the selected file. It first checks the command
 * length and that a file is selected or already authenticated. It then reads a key selector from
 * command[2], fetches the matching read, read-write or write-only key from the FileStore and
 * passes it to the auth session's createChallenge. The chosen key type is stored in the
 * CardContext and the state moves to challenged, which is the state VerifyChallengeCommand
 * requires. Every failure, whether a CommandException or any other exception, becomes a three-byte
 * error frame carried inside a new CommandException.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.connection.CommandProcessor;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStore;

import java.io.ByteArrayOutputStream;

public class GetChallengeCommand extends CommandChecks {
    public static byte[] execute(CardContext cardContext, FileStore fileStore, byte[] command) throws CommandException {
        FileId fileId;
        // command[0] is taken as the Lc byte; masking with 0xFF keeps values 128–255 positive
        // instead of sign-extending them.
        int expectedLc = command[0] & 0xFF;
        byte[] keyData;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(3);
        // Default error code for exceptions that are not CommandExceptions, such as a runtime
        // failure in the key store.
        byte err = (byte) 1;
        byte keyType;
        CommandProcessor.KeyType keyTypeToProcess;
        try {
            checkSequence(2, expectedLc, command.length);
            CommandProcessor.State currentState = cardContext.getState();
            // A freshly selected file and every authenticated state all allow a new challenge, so
            // a different key type can be requested without selecting the file again.
            if (currentState == CommandProcessor.State.eLC_State_file_selected || currentState == CommandProcessor.State.eLC_State_file_rw_authenticated || currentState == CommandProcessor.State.eLC_State_file_wo_authenticated || currentState == CommandProcessor.State.eLC_State_file_ro_authenticated) {
                // Casting back to byte leaves a signed value, so raw bytes 0x80–0xFF become
                // negative and pass the <= 2 test; they then reach the final else branch and fail
                // with code 3.
                keyType = (byte) (command[2] & 255);
                if (keyType <= (byte) 2) {
                    fileId = cardContext.getSelectedFile();
                    if (fileId != null) {
                        if (keyType == (byte) 0) {
                            keyTypeToProcess = CommandProcessor.KeyType.eLC_KeyType_RO;
                            keyData = fileStore.getReadKey(fileId);
                        } else if (keyType == (byte) 1) {
                            keyTypeToProcess = CommandProcessor.KeyType.eLC_KeyType_RW;
                            keyData = fileStore.getReadWriteKey(fileId);
                        } else if (keyType == (byte) 2) {
                            keyTypeToProcess = CommandProcessor.KeyType.eLC_KeyType_WO;
                            keyData = fileStore.getWriteOnlyKey(fileId);
                        } else {
                            throw new CommandException((byte) 3);
                        }
                        // The key type is stored before the state change so that
                        // VerifyChallengeCommand can map it to the matching authenticated state.
                        if (cardContext.getAuthSession() != null) {
                            cardContext.setKeyType(keyTypeToProcess);
                            keyData = cardContext.getAuthSession().createChallenge(keyData);
                            cardContext.setState(CommandProcessor.State.eLC_State_challenged);
                            // Reply is length, 240, status 0 and the challenge; the length byte
                            // counts everything after itself, so a 16-byte challenge gives 18.
                            byteArrayOutputStream.write(keyData.length + 2);
                            byteArrayOutputStream.write(240);
                            byteArrayOutputStream.write(0);
                            byteArrayOutputStream.write(keyData);
                            return byteArrayOutputStream.toByteArray();
                        }
                        throw new CommandException((byte) 1);
                    }
                    throw new CommandException((byte) 1);
                }
                throw new CommandException((byte) 3);
            }
            throw new CommandException((byte) 4);
        } catch (Exception e) {
            if (e instanceof CommandException) {
                err = ((CommandException) e).getErrorCode();
            }
            // Error frame is 2, 240, err: the length 2 covers the code and the error byte.
            byteArrayOutputStream.write(2);
            byteArrayOutputStream.write(240);
            byteArrayOutputStream.write(err);
            throw new CommandException((byte) 240, err, byteArrayOutputStream.toByteArray());
        }
    }
}
