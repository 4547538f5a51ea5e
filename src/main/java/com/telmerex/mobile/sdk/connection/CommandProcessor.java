/*
 * Runs one command frame received from a card interface and sends its reply back through
 * MobileReaderBridge. processCommand records the handle, addressing mode and session id on the
 * interface's CardContext and marks it busy. dispatchCommand then checks the frame and picks a
 * command by its second byte, and the reply goes to the bridge. finishCommand is the closing step,
 * called by the bridge either at once or after the library reports the reply as sent; it clears
 * busy and may release a lock. Command errors travel as CommandException and decide whether the
 * context drops back to file_selected or to ready.
 */
package com.telmerex.mobile.sdk.connection;

import com.telmerex.mobile.sdk.apdu.command.GetCardInfoCommand;
import com.telmerex.mobile.sdk.apdu.command.GetChallengeCommand;
import com.telmerex.mobile.sdk.apdu.command.GetFileSettingsCommand;
import com.telmerex.mobile.sdk.apdu.command.ReadBlocksCommand;
import com.telmerex.mobile.sdk.apdu.command.ReadEncryptedDataCommand;
import com.telmerex.mobile.sdk.apdu.command.ReadFileCommand;
import com.telmerex.mobile.sdk.apdu.command.ReadKeyInfoCommand;
import com.telmerex.mobile.sdk.apdu.command.ReadLargeBlocksCommand;
import com.telmerex.mobile.sdk.apdu.command.SelectFileCommand;
import com.telmerex.mobile.sdk.apdu.command.VerifyChallengeCommand;
import com.telmerex.mobile.sdk.apdu.command.WriteEncryptedDataCommand;
import com.telmerex.mobile.sdk.apdu.command.WriteFileCommand;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;
import com.telmerex.mobile.sdk.d.a.commands.CommandSession;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStore;
import com.telmerex.mobile.sdk.plugin.PluginHost;
import com.telmerex.mobile.sdk.types.AddressingMode;
import com.telmerex.mobile.sdk.types.PluginInterfaceSource;

import java.util.UUID;

public class CommandProcessor {

    /**
     * Used for the reply path (sendData) and for releasing a locked block in finishCommand.
     */
    private final MobileReaderBridge bridge;
    /**
     * Every method here finds the CardContext by interface source alone; handle and session id
     * play no part in the lookup.
     */
    private final CommandSession sessions;
    private final FileStore commandSet;
    private final PluginHost cryptoProvider;

    public enum KeyType {
        eLC_KeyType_Unknown,
        eLC_KeyType_RW,
        eLC_KeyType_RO,
        eLC_KeyType_WO
    }

    /**
     * On a command error, dispatchCommand sets only eLC_State_file_selected or eLC_State_ready.
     */
    public enum State {
        eLC_State_ready,
        eLC_State_file_selected,
        eLC_State_challenged,
        eLC_State_file_rw_authenticated,
        eLC_State_file_ro_authenticated,
        eLC_State_file_wo_authenticated
    }

    public CommandProcessor(MobileReaderBridge bridge, FileStore commandSet, PluginHost cryptoProvider, CommandSession sessions) {

        this.bridge = bridge;
        this.sessions = sessions;
        this.cryptoProvider = cryptoProvider;
        this.commandSet = commandSet;
    }

    public void reset() {

    }

    /**
     * Only the interface source decides the answer; the handle, mode and session id are not
     * consulted.
     */
    boolean isSessionActive(long handle, AddressingMode mode, PluginInterfaceSource source, UUID sessionId) {

        return sessions.findChannel(source).isActive();
    }

    /**
     * Busy is cleared first. Then, if the context is locked, the bridge's lockBlock is asked to
     * release it (removeService on HCE). The locked flag stays set when that call returns false,
     * so a later finish tries again.
     */
    void finishCommand(long handle, AddressingMode mode, PluginInterfaceSource source, UUID sessionId, byte[] data) {

        CardContext context = sessions.findChannel(source);
        context.setBusy(false);
        if(context.isLocked() && bridge.lockBlock(handle, mode, source)) {
            context.setLocked(false);
        }
    }

    void processCommand(long handle, AddressingMode mode, PluginInterfaceSource source, UUID sessionId, byte[] data) {

        // The context is overwritten with this command's handle, mode and session before dispatch,
        // so the command code sees the current caller.
        CardContext context = sessions.findChannel(source);
        context.setUuid(sessionId);
        context.setHandle(handle);
        context.setAddressingMode(mode);
        context.setBusy(true);
        byte [] response = dispatchCommand(context, data);
        // The done flag is set before sendData, so it is set even when the send fails; busy is
        // cleared only in finishCommand.
        context.setDone(true);
        bridge.sendData(source, handle, mode, sessionId, response);
    }

    private byte[] dispatchCommand(CardContext context, byte[] data) {

        byte [] response;

        try {

            // Basic error checking
            if (data == null) {
                throw new CommandException((byte) 0x01);
            }
            // A frame needs at least the length byte and the command byte.
            if (data.length < 2) {
                throw new CommandException((byte) 0x01);
            }
            // Byte 0 is the count of bytes after it, read unsigned. {0x02, 0x09, 0x00} passes
            // because 2 + 1 = 3, but a 4-byte frame whose length byte is 0x05 is rejected.
            if (((int)data[0] & 0x00FF) + 1 != data.length) {
                throw new CommandException((byte) 0x01);
            }
            // Masking and casting back leaves data[1] unchanged; the case labels are cast to byte,
            // so a value such as 0xF0 matches as the same negative byte.
            byte command = (byte)(0x00FF & (int)data[1]);
            switch (command) {
                case (byte)0xF0:
                    response = GetChallengeCommand.execute(context, commandSet, data);
                    break;
                case (byte)0xF1:
                    response = VerifyChallengeCommand.execute(context, data);
                    break;
                case (byte)0x09:
                    response = GetCardInfoCommand.getCardInfo(context, cryptoProvider, data);
                    break;
                case (byte)0x06:
                    response = GetFileSettingsCommand.getFileSettings(context, sessions, commandSet, data);
                    break;
                case (byte)0x02:
                    response = SelectFileCommand.selectFile(context, sessions, commandSet, data);
                    break;
                case (byte)0x01:
                    // Reset the context
                    context.clear();
                    response = ReadKeyInfoCommand.execute(context, sessions, cryptoProvider, data);
                    break;
                case (byte)0x08:
                    response = WriteEncryptedDataCommand.writeData(context, sessions, commandSet, cryptoProvider, data);
                    break;
                case (byte)0x03:
                    response = ReadBlocksCommand.execute(context, sessions, commandSet, cryptoProvider, data);
                    break;
                case (byte)0x07:
                    response = ReadLargeBlocksCommand.execute(context, sessions, commandSet, cryptoProvider, data);
                    break;
                case (byte)0x05:
                    response = ReadFileCommand.execute(context, cryptoProvider, data);
                    break;
                case (byte)0x0A:
                    response = ReadEncryptedDataCommand.readFile(context, sessions, commandSet, data);
                    break;
                case (byte)0x04:
                    response = WriteFileCommand.writeFile(context, sessions, commandSet, cryptoProvider, data);
                    break;
                default:
                    // An unknown command byte is not an error. The reply echoes the command with
                    // code 0x05: command 0x0B gives {0x02, 0x0B, 0x05}, and the context state is
                    // left alone.
                    response = buildErrorResponse(data);
                    break;
            }
        } catch (CommandException exception) {

            // Status 0xF1 keeps the context at file_selected. Every other status, including the -1
            // set by the constructors without a status, drops it to ready.
            if(exception.getStatusCode() == (byte)0xF1) {
                context.setState(State.eLC_State_file_selected);
            } else {
                context.setState(State.eLC_State_ready);
            }
            // The exception's payload becomes the reply; for the frame checks above, that payload
            // is an empty array.
            response = exception.getData();
        }
        return response;
    }

    /**
     * The leading 0x02 follows the frame rule checked in dispatchCommand: two bytes come after it.
     */
    private byte[] buildErrorResponse(byte[] data) {
        return new byte[]{0x02, data[1], 0x05};
    }
}
