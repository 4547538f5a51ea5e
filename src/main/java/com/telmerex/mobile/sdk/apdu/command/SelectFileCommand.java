/*
 * Selects a file and returns its identifier and 16-bit length as two TLVs. The requested 16-byte
 * id is resolved as in the settings command, with an extra existence check. Only access modes 0
 * and 1 are accepted. On success the context records the file as selected, in state
 * eLC_State_file_selected. Failures become a 3-byte error frame for command code 2.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.types.FileSettings;
import com.telmerex.mobile.sdk.types.PluginInterfaceSource;
import com.telmerex.mobile.sdk.plugin2.ByteUtils;
import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.connection.TlvStream;
import com.telmerex.mobile.sdk.connection.CommandProcessor.State;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;
import com.telmerex.mobile.sdk.d.a.commands.CommandSession;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStore;

import java.io.ByteArrayOutputStream;

public class SelectFileCommand extends CommandChecks {

   public static byte[] selectFile(CardContext context, CommandSession session, FileStore store, byte[] command) throws CommandException {
      int commandLength = command[0] & 255;
      ByteArrayOutputStream response = new ByteArrayOutputStream(16);
      byte[] requestedId = new byte[16];

      try {
         checkSequence(17, commandLength, command.length);
         System.arraycopy(command, 2, requestedId, 0, requestedId.length);
         FileId fileId = resolveFile(context, new FileId(requestedId), session, store);
         byte accessMode = store.getAccessMode(fileId);
         // Any access mode other than 0 or 1 fails with code 1 before the context is changed.
         if (accessMode != 0 && accessMode != 1) {
            throw new CommandException((byte)1);
         } else {
            // Selection is recorded before the existence check, so a file missing at this point
            // stays selected while the call fails with 1.
            context.setState(State.eLC_State_file_selected);
            context.setSelectedFile(fileId);
            if (!store.exists(fileId)) {
               throw new CommandException((byte)1);
            } else {
               // Only the low 16 bits of the length are sent, so 70000 becomes 70000 & 0xFFFF =
               // 4464.
               int fileLength = (int)(store.getLength(fileId) & 65535L);
               byte[] identifierTlv = TlvStream.encodeTlv(0, store.getIdentifier(fileId));
               byte[] lengthTlv = TlvStream.encodeU16(1, fileLength);
               // The length byte counts code 2, status 0 and both TLVs, but not itself.
               int frameLength = identifierTlv.length + 2 + lengthTlv.length;
               response.write((byte)frameLength);
               response.write(2);
               response.write(0);
               response.write(identifierTlv);
               response.write(lengthTlv);
               return response.toByteArray();
            }
         }
      } catch (Exception e) {
         // Non-CommandException failures map to 1. The error frame is length 2, code 2, then the
         // error code.
         byte errorCode;
         if (e instanceof CommandException) {
            errorCode = ((CommandException)e).getErrorCode();
         } else {
            errorCode = 1;
         }

         response.write(2);
         response.write(2);
         response.write(errorCode);
         throw new CommandException((byte)2, errorCode, response.toByteArray());
      }
   }

   /**
    * Works the same way as the settings command's resolution, with an added store existence check
    * that fails with 1. The catch keeps only the error code when rethrowing.
    */
   private static FileId resolveFile(CardContext context, FileId fileId, CommandSession session, FileStore store) throws CommandException {
      try {
         if (ByteUtils.isZero(fileId.toByteArray())) {
            FileSettings activeSettings = session.findActiveState();
            if (activeSettings == null) {
               throw new CommandException((byte)-128);
            }

            fileId = activeSettings.getFileIdentifier();
         } else if (ByteUtils.isZero(fileId.getFileId())) {
            FileSettings projectSettings = session.findStateBySize(fileId.getProjectId());
            if (projectSettings == null) {
               throw new CommandException((byte)-128);
            }

            fileId = projectSettings.getFileIdentifier();
         }

         FileSettings settings = session.getFileState(fileId);
         if (settings == null || !settings.isActive()) {
            throw new CommandException((byte)-128);
         }

         RfInterfaces interfaces = store.getRfInterfaces(fileId);
         if (context.getInterfaceSource() == PluginInterfaceSource.BLE) {
            if (!interfaces.isBle()) {
               throw new CommandException((byte)-128);
            }
         } else {
            if (context.getInterfaceSource() != PluginInterfaceSource.HCE) {
               throw new CommandException((byte)1);
            }

            if (!interfaces.isHce()) {
               throw new CommandException((byte)-128);
            }
         }

         if (!store.exists(fileId)) {
            throw new CommandException((byte)1);
         }
      } catch (Exception e) {
         if (e instanceof CommandException) {
            throw new CommandException(((CommandException)e).getErrorCode());
         } else {
            throw new CommandException((byte)1);
         }
      }

      return fileId;
   }
}
