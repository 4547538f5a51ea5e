/*
 * Writes a block of data into the currently selected file through an authenticated, MAC-protected
 * command and returns a MACed acknowledgement. The checks run in a fixed order: frame size, an
 * authenticated state that allows writing, the command MAC, then a selected file that exists and
 * is active. After the write, the plugin host is told to deselect the file. Failures become a
 * 3-byte error frame for command code 4.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.plugin.PluginHost;
import com.telmerex.mobile.sdk.types.FileSettings;
import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.connection.CommandProcessor.State;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;
import com.telmerex.mobile.sdk.d.a.commands.CommandSession;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileNotFoundException;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStore;

import java.io.ByteArrayOutputStream;

public class WriteFileCommand extends CommandChecks {

   public static byte[] writeFile(CardContext context, CommandSession session, FileStore store, PluginHost pluginHost, byte[] command) throws CommandException {
      ByteArrayOutputStream response = new ByteArrayOutputStream(10);
      int commandLength = command[0] & 255;

      byte errorCode;
      try {
         checkRange(28, 236, commandLength, command.length);
         State localState = context.getState();
         // Only the read-write and write-only authenticated states may write; the read-only state
         // fails with -128.
         if (localState != State.eLC_State_file_rw_authenticated && localState != State.eLC_State_file_wo_authenticated) {
            throw new CommandException((byte)-128);
         }

         boolean macValid = verifyMac(context.getAuthSession(), command);
         if (!macValid) {
            throw new CommandException((byte)-128);
         }

         // A missing selection, a file the store cannot find, or missing or inactive settings all
         // fail with -127.
         FileId fileId = context.getSelectedFile();
         if (fileId == null) {
            throw new CommandException((byte)-127);
         }

         try {
            store.requireFile(fileId);
         } catch (FileNotFoundException notFound) {
            throw new CommandException((byte)-127);
         }

         FileSettings settings = session.getFileState(fileId);
         if (settings == null || !settings.isActive()) {
            throw new CommandException((byte)-127);
         }

         // The offset is big-endian in bytes 2 and 3, and the length is in byte 4. The length must
         // be 16 to 224 in steps of 16, and the offset must be a multiple of 16. The range must
         // also fit the file, so offset 32 with length 48 needs at least 80 bytes.
         int offset = (command[2] & 255) << 8 | command[3] & 255;
         int length = command[4] & 255;
         if (length >= 1) {
            if (length > 224) {
               throw new CommandException((byte)3);
            } else if (offset + length > store.getLength(fileId)) {
               throw new CommandException((byte)3);
            } else if (offset % 16 != 0) {
               throw new CommandException((byte)3);
            } else if (length % 16 != 0) {
               throw new CommandException((byte)3);
            } else {
               // The declared frame length must equal the data length plus the 4 bytes at indices
               // 1 to 4 and the 8-byte MAC.
               checkEqual(length, commandLength - 4 - 8);
               byte[] data = new byte[length];
               System.arraycopy(command, 5, data, 0, data.length);
               store.writeData(fileId, offset, data);
               if (pluginHost != null) {
                  pluginHost.deselectFile(fileId, context.getInterfaceSource(), context.getUuid());
               }

               // Length byte 10 counts code 4, status 0 and the 8-byte MAC appended next. That MAC
               // covers the three bytes before it.
               response.write(10);
               response.write(4);
               response.write(0);
               byte[] mac = macOf(context.getAuthSession(), response);
               response.write(mac);
               return response.toByteArray();
            }
         } else {
            throw new CommandException((byte)3);
         }
      } catch (Exception e) {
         // Non-CommandException failures map to 1. The error frame is length 2, code 4, then the
         // error code.
         if (e instanceof CommandException) {
            errorCode = ((CommandException)e).getErrorCode();
         } else {
            errorCode = 1;
         }

         response.write(2);
         response.write(4);
         response.write(errorCode);
         throw new CommandException((byte)4, errorCode, response.toByteArray());
      }
   }
}
