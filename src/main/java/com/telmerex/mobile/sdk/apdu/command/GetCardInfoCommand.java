/*
 * Answers an authenticated card-info request by decrypting and MAC-checking the incoming command,
 * passing any embedded data to the plugin host, then returning the context's response data
 * zero-padded to 16-byte blocks, encrypted and MACed. The context's auth session does all of the
 * decryption, encryption and MAC work. Every failure, whatever its type, becomes a short error
 * frame for command code 9, carried inside a thrown CommandException.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.plugin.PluginHost;
import com.telmerex.mobile.sdk.types.FileEncryption;
import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.connection.CommandProcessor.State;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;

import java.io.ByteArrayOutputStream;

public class GetCardInfoCommand extends CommandChecks {

   public static byte[] getCardInfo(CardContext context, PluginHost pluginHost, byte[] command) throws CommandException {
      ByteArrayOutputStream response = new ByteArrayOutputStream(219);
      int commandLength = command[0] & 255;

      try {
         State localState = context.getState();
         // Only the three file-authenticated states go on; any other state reaches the final else
         // and fails with code 1.
         if (localState == State.eLC_State_file_rw_authenticated || localState == State.eLC_State_file_ro_authenticated || localState == State.eLC_State_file_wo_authenticated) {
            FileEncryption encryption = FileEncryption.ENCRYPTED_MACED_FILE_KEYS;
            if (context.getAuthSession() == null) {
               throw new CommandException((byte)1);
            }

            checkRange(25, 217, commandLength, command.length);
            if (encryption != FileEncryption.ENCRYPTED_MACED_FILE_KEYS) {
               throw new CommandException((byte)1);
            }

            // Encrypted payload between the two header bytes and the 8-byte MAC
            int payloadLength = command.length - 8 - 2;
            // The payload sits between the two header bytes and the trailing 8-byte MAC: a 30-byte
            // command gives 20 payload bytes at indices 2 to 21.
            byte[] payload = new byte[payloadLength];
            System.arraycopy(command, 2, payload, 0, payloadLength);
            if (payloadLength < 16) {
               throw new CommandException((byte)1);
            }

            byte[] decrypted = context.getAuthSession().decryptData(payload);
            if (!verifyMac(context.getAuthSession(), command)) {
               throw new CommandException((byte)1);
            }

            // The plaintext is a status byte, a length byte, then that many data bytes. A non-zero
            // status, or a length over 200, fails with code 3.
            byte status = decrypted[0];
            if (status != 0) {
               throw new CommandException((byte)3);
            }

            int dataLength = decrypted[1] & 255;
            if (dataLength > 0) {
               if (dataLength > 200) {
                  throw new CommandException((byte)3);
               }

               checkPaddedLength(dataLength + 2, payloadLength);
               // Pending state is cleared before the plugin sees the data, and only when the
               // length byte is non-zero.
               context.clearPending();
               byte[] data = new byte[dataLength];
               System.arraycopy(decrypted, 2, data, 0, dataLength);
               if (pluginHost != null) {
                  pluginHost.processResponse(data, context.getInterfaceSource(), context.getUuid());
               }
            }

            byte[] responseData = context.getResponseData();
            short responseLength = (short)responseData.length;
            int responseStatus = 0;
            // An empty response is still padded, encrypted and sent, but it carries status byte
            // -128 (0x80).
            if (responseLength == 0) {
               responseStatus = -128;
            }

            int plainLength = responseLength + 2;
            ByteArrayOutputStream plain = new ByteArrayOutputStream(plainLength);
            plain.write(status);
            // write(int) keeps only the low 8 bits of the short length.
            plain.write(responseLength);
            plain.write(responseData);
            // Pad with zeros up to the 16-byte block size
            if (plainLength % 16 != 0) {
               // For 18 plain bytes, 18 % 16 = 2, so paddedLength = 16 - 2 + 18 = 32 and the loop
               // writes 14 zeros.
               int paddedLength = 16 - plainLength % 16 + plainLength;
               int index = 0;

               while (true) {
                  if (index >= paddedLength - plainLength) {
                     break;
                  }

                  plain.write(0);
                  ++index;
               }
            }

            if (plain.size() > 0) {
               responseData = context.getAuthSession().encryptData(plain.toByteArray());
            }

            // The length byte counts the command code, the status, the ciphertext and the 8-byte
            // MAC, but not itself. The MAC covers every byte written before it.
            response.write(responseData.length + 2 + 8);
            response.write(9);
            response.write(responseStatus);
            response.write(responseData);
            byte[] mac = macOf(context.getAuthSession(), response);
            response.write(mac);
            return response.toByteArray();
         } else {
            throw new CommandException((byte)1);
         }
      } catch (Exception e) {
         // Non-CommandException failures map to code 1. The error frame is length 3, code 9, the
         // error code, then 0.
         byte errorCode;
         if (e instanceof CommandException) {
            errorCode = ((CommandException)e).getErrorCode();
         } else {
            errorCode = 1;
         }

         response.write(3);
         response.write(9);
         response.write(errorCode);
         response.write(0);
         throw new CommandException((byte)9, errorCode, response.toByteArray());
      }
   }
}
