/*
 * Returns a file's stored settings as a TLV and makes that file the selected one. resolveFile
 * first turns the 16-byte id from the command into a concrete file. An all-zero id means the
 * session's active file, and a zero file part means a lookup by project id. The file must have
 * active settings and support the interface the request arrived on. The store then supplies the
 * identifier, four access keys, length and access mode, which are packed in a short or long
 * layout. Failures become a 3-byte error frame for command code 6.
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

public class GetFileSettingsCommand extends CommandChecks {

   public static byte[] getFileSettings(CardContext context, CommandSession session, FileStore store, byte[] command) throws CommandException {
      int commandLength = command[0] & 255;
      ByteArrayOutputStream response = new ByteArrayOutputStream(16);
      byte[] requestedId = new byte[16];

      try {
         checkSequence(17, commandLength, command.length);
         // The id is read from command bytes 2 to 17, right after the two header bytes.
         System.arraycopy(command, 2, requestedId, 0, requestedId.length);
         FileId fileId = resolveFile(context, new FileId(requestedId), session, store);
         // State and selection change before any store read, so they stay set even if building the
         // reply then fails.
         context.setState(State.eLC_State_file_selected);
         context.setSelectedFile(fileId);
         byte accessMode = store.getAccessMode(fileId);
         boolean exists = store.exists(fileId);
         long fileLength = store.getLength(fileId);
         byte[] identifier = store.getIdentifier(fileId);
         byte[] settings;
         byte[] settingsTlv;
         byte[] accessKey1 = store.getAccessKey1(fileId);
         byte[] accessKey2 = store.getAccessKey2(fileId);
         byte[] accessKey3 = store.getAccessKey3(fileId);
         byte[] accessKey4 = store.getAccessKey4(fileId);
         // Both layouts put the identifier at offset 0 and the four 2-byte access keys at offsets
         // 4, 6, 8 and 10.
         if (exists) {
            // Short form: 16-bit file length
            settings = new byte[15];
            System.arraycopy(identifier, 0, settings, 0, identifier.length);
            System.arraycopy(accessKey1, 0, settings, 4, 2);
            System.arraycopy(accessKey2, 0, settings, 6, 2);
            System.arraycopy(accessKey3, 0, settings, 8, 2);
            System.arraycopy(accessKey4, 0, settings, 10, 2);
            // Only the low 16 bits of the length are kept, big-endian, so 0x1234 gives 0x12 then
            // 0x34. The access mode follows at 14, and the TLV is tagged 1.
            settings[12] = (byte)((int)(fileLength >> 8 & 255L));
            settings[13] = (byte)((int)(fileLength & 255L));
            settings[14] = accessMode;
            settingsTlv = TlvStream.encodeTlv(1, settings);
         } else {
            // Long form: 32-bit file length
            settings = new byte[17];
            System.arraycopy(identifier, 0, settings, 0, identifier.length);
            System.arraycopy(accessKey1, 0, settings, 4, 2);
            System.arraycopy(accessKey2, 0, settings, 6, 2);
            System.arraycopy(accessKey3, 0, settings, 8, 2);
            System.arraycopy(accessKey4, 0, settings, 10, 2);
            // The full 32-bit length goes big-endian in bytes 12 to 15, with the access mode at 16
            // and tag 2.
            settings[12] = (byte)((int)(fileLength >> 24 & 255L));
            settings[13] = (byte)((int)(fileLength >> 16 & 255L));
            settings[14] = (byte)((int)(fileLength >> 8 & 255L));
            settings[15] = (byte)((int)(fileLength & 255L));
            settings[16] = accessMode;
            settingsTlv = TlvStream.encodeTlv(2, settings);
         }

         // The length byte counts command code 6, status 0 and the TLV, but not itself. The byte
         // cast keeps only the low 8 bits.
         int frameLength = settingsTlv.length + 2;
         response.write((byte)frameLength);
         response.write(6);
         response.write(0);
         response.write(settingsTlv);
         return response.toByteArray();
      } catch (Exception e) {
         // Any non-CommandException maps to code 1. The error frame is length 2, code 6, then the
         // error code.
         byte errorCode;
         if (e instanceof CommandException) {
            errorCode = ((CommandException)e).getErrorCode();
         } else {
            errorCode = 1;
         }

         response.write(2);
         response.write(6);
         response.write(errorCode);
         throw new CommandException((byte)6, errorCode, response.toByteArray());
      }
   }

   /**
    * Resolves a requested id to a file that the session holds as active and that the current RF
    * interface may reach. A missing or inactive file, or an interface the file does not support,
    * fails with -128. An interface source other than BLE or HCE fails with 1. When rethrowing, the
    * catch keeps only the error code of a caught CommandException and maps every other exception
    * to 1.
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
            // A zero file part with a non-zero project part selects the session state looked up by
            // the project id.
            FileSettings projectSettings = session.findStateBySize(fileId.getProjectId());
            if (projectSettings == null) {
               throw new CommandException((byte)-128);
            }

            fileId = projectSettings.getFileIdentifier();
         }

         FileSettings settings = session.getFileState(fileId);
         if (settings == null) {
            throw new CommandException((byte)-128);
         }

         if (!settings.isActive()) {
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

         return fileId;
      } catch (Exception e) {
         if (e instanceof CommandException) {
            throw new CommandException(((CommandException)e).getErrorCode());
         } else {
            throw new CommandException((byte)1);
         }
      }
   }
}
