/*
 * Resets the session to ready, then reads a TLV record from the request and sets the file
 * attributes and access level in the CardContext. It then lets the PluginHost send its packet. It
 * answers with two TLVs: tag 0 holds the CommandSession precondition bytes with their high nibble
 * replaced, and tag 1 holds the session key data. The request must be exactly 8 bytes with an Lc
 * of 7. Every failure, including a missing precondition, becomes a three-byte error frame.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.plugin.PluginHost;
import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.connection.CommandProcessor;
import com.telmerex.mobile.sdk.connection.TlvRecord;
import com.telmerex.mobile.sdk.connection.TlvStream;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;
import com.telmerex.mobile.sdk.d.a.commands.CommandSession;

import java.io.ByteArrayOutputStream;

public class ReadKeyInfoCommand extends CommandChecks {
    public static byte[] execute(CardContext cardContext, CommandSession commandSession, PluginHost pluginHost, byte[] command) throws CommandException {
        TlvStream tlvStream = new TlvStream();
        int expectedLc = command[0] & 0xFF;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16);
        byte err = (byte) 1;
        byte[] tlvData;
        try {
            // Lc 7 plus the Lc byte itself gives 8 bytes in total, leaving 6 bytes of TLV data
            // after the two-byte header.
            if (expectedLc == 7 && expectedLc + 1 == command.length) {
                // The state is reset before parsing, so a request that fails later still leaves
                // the context in the ready state.
                cardContext.setState(CommandProcessor.State.eLC_State_ready);
                tlvData = new byte[(command.length - 2)];
                System.arraycopy(command, 2, tlvData, 0, command.length - 2);
                tlvStream.load(tlvData);
                TlvRecord roRec = tlvStream.findTlv(0);
                if (roRec == null) {
                    throw new CommandException((byte) 3);
                } else if (roRec.getLength() == 4) {
                    byte properties = roRec.getValue()[0];
                    // The low nibble of the properties byte goes to setFileAttributes and the high
                    // nibble to setAccessLevel; 0x53 gives attribute 3 and access level 5.
                    cardContext.setFileAttributes((byte) ((properties & 15) & 255), roRec.getValue()[1], roRec.getValue()[2], roRec.getValue()[3]);
                    cardContext.setAccessLevel((properties & 240) >> 4);
                    if (pluginHost != null) {
                        pluginHost.sendPacket(cardContext.getIdentifier(), cardContext.getAddressingMode(), cardContext.getMtu(), cardContext.getInterfaceSource());
                    }
                    byte[] response = commandSession.getPrecondition();
                    if (response != null) {
                        // Keeps the low nibble of the first byte and sets the high nibble to 2;
                        // 0x47 becomes 0x27.
                        response[0] = (byte) (((response[0] & 15) | 32) & 255);
                        byte[] encodedRoCommand = TlvStream.encodeTlv(0, response);
                        byte[] encodedPrecondition = TlvStream.encodeTlv(1, commandSession.getKeyData());
                        // The length byte covers the code and status bytes plus both encoded TLVs.
                        byteArrayOutputStream.write((byte) ((encodedRoCommand.length + 2) + encodedPrecondition.length));
                        byteArrayOutputStream.write(1);
                        byteArrayOutputStream.write(0);
                        byteArrayOutputStream.write(encodedRoCommand);
                        byteArrayOutputStream.write(encodedPrecondition);
                        return byteArrayOutputStream.toByteArray();
                    }
                    throw new CommandException((byte) 1);
                } else {
                    throw new CommandException((byte) 3);
                }
            }
            throw new CommandException((byte) 2);
        } catch (Exception e) {
            if (e instanceof CommandException) {
                err = ((CommandException) e).getErrorCode();
            }
            // Error frame: length 2, code 1 and the error code.
            byteArrayOutputStream.write(2);
            byteArrayOutputStream.write(1);
            byteArrayOutputStream.write(err);
            throw new CommandException((byte) 1, err, byteArrayOutputStream.toByteArray());
        }
    }
}
