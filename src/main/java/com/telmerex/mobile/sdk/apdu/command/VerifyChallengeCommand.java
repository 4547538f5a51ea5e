/*
 * Completes the challenge-response exchange begun by GetChallengeCommand. It runs only in the
 * challenged state and passes 32 response bytes from the request to the auth session's
 * verifyChallengeResponse, returning its result. The key type recorded when the challenge was
 * issued decides which authenticated state the context enters; the read commands check for those
 * states. Every failure becomes a three-byte error frame.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.connection.CommandProcessor;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;

import java.io.ByteArrayOutputStream;

public class VerifyChallengeCommand extends CommandChecks {
    public static byte[] execute(CardContext cardContext, byte[] command) throws CommandException {
        int expectedLc = command[0] & 0xFF;
        byte[] keyData;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16);
        byte err = (byte) 1;
        try {
            checkSequence(33, expectedLc, command.length);
            if (cardContext.getState() == CommandProcessor.State.eLC_State_challenged) {
                keyData = new byte[32];
                // The 32 response bytes start at index 2, after the Lc byte and the header byte.
                System.arraycopy(command, 2, keyData, 0, 32);
                if (cardContext.getAuthSession() != null) {
                    keyData = cardContext.getAuthSession().verifyChallengeResponse(keyData);
                    // The reply is built before the state switch, so if the key type is Unknown it
                    // is discarded and the error frame is sent instead.
                    byteArrayOutputStream.write(keyData.length + 2);
                    byteArrayOutputStream.write(241);
                    byteArrayOutputStream.write(0);
                    byteArrayOutputStream.write(keyData);
                    switch (cardContext.getKeyType()) {
                        case eLC_KeyType_RO:
                            cardContext.setState(CommandProcessor.State.eLC_State_file_ro_authenticated);
                            break;
                        case eLC_KeyType_RW:
                            cardContext.setState(CommandProcessor.State.eLC_State_file_rw_authenticated);
                            break;
                        case eLC_KeyType_WO:
                            cardContext.setState(CommandProcessor.State.eLC_State_file_wo_authenticated);
                            break;
                        case eLC_KeyType_Unknown:
                            // With no recorded key type the request fails with code 1, and the
                            // state stays challenged because setState is not called.
                            throw new CommandException((byte) 1);
                        default:
                            break;
                    }
                    return byteArrayOutputStream.toByteArray();
                }
                throw new CommandException((byte) 1);
            }
            throw new CommandException((byte) 4);
        } catch (Exception e) {
            if (e instanceof CommandException) {
                err = ((CommandException) e).getErrorCode();
            }
            // Error frame: length 2, code 241 and the error code.
            byteArrayOutputStream.write(2);
            byteArrayOutputStream.write(241);
            byteArrayOutputStream.write(err);
            throw new CommandException((byte) 241, err, byteArrayOutputStream.toByteArray());
        }
    }
}
