/*
 * Serves a read of the selected file inside an authenticated session and returns the requested
 * range encrypted and MACed. Checks run in a fixed order: length, session state, MAC, selected
 * file, file existence, file activity, then the offset and length bytes. The store is read only
 * after all of them pass. The plaintext is encrypted with the session's auth session and placed
 * behind a length byte and two header bytes. A MAC over everything written before it closes the
 * frame. Every failure ends in the one catch block, which builds a four-byte error frame and
 * throws it inside a CommandException.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.types.FileSettings;
import com.telmerex.mobile.sdk.plugin2.ByteUtils;
import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.connection.CommandProcessor.State;
import com.telmerex.mobile.sdk.d.a.commands.CardContext;
import com.telmerex.mobile.sdk.d.a.commands.CommandSession;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileNotFoundException;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStore;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStoreException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Handles a read of the selected file and returns the data encrypted and MACed; every failure is
 * rethrown as a CommandException carrying a ready three-byte error frame.
 */
public class ReadEncryptedDataCommand extends CommandChecks {

   public static byte[] readFile(CardContext context, CommandSession session, FileStore store, byte[] command) throws CommandException {
      int commandLength = command[0] & 255;
      ByteArrayOutputStream response = new ByteArrayOutputStream(201);

      try {
         // Runs before the state check, so a malformed frame is rejected before any session state
         // is consulted.
         checkSequence(14, commandLength, command.length);
         State localState = context.getState();
         // Reading requires a read-only or read-write authenticated file state; a write-only
         // session may not read here.
         if (localState != State.eLC_State_file_ro_authenticated && localState != State.eLC_State_file_rw_authenticated) {
            throw new CommandException((byte)1);
         } else if (!verifyMac(context.getAuthSession(), command)) {
            // The MAC is checked before the selected file is looked up, so a command that fails
            // here never touches the store.
            throw new CommandException((byte)1);
         } else {
            FileId fileId = context.getSelectedFile();
            if (fileId == null) {
               throw new CommandException((byte)1);
            } else {
               try {
                  // A missing file gives status 1, the same as the state and MAC failures, so the
                  // caller cannot tell these cases apart.
                  store.requireFile(fileId);
               } catch (FileNotFoundException notFound) {
                  throw new CommandException((byte)1);
               }

               FileSettings settings = session.getFileState(fileId);
               // A file without settings, or one that is not active, falls to the else branch and
               // gives status 1.
               if (settings != null && settings.isActive()) {
                  // The offset is taken from four command bytes, while the block count comes from
                  // the single byte that follows them.
                  int offset = ByteUtils.toInt(Arrays.copyOfRange(command, 2, 6));
                  int length = command[6] & 255;
                  // Both offset and length must be whole 16-byte blocks, and one read is capped at
                  // 224 bytes, which is 14 blocks.
                  if (offset < 0 || offset % 16 != 0) {
                     throw new CommandException((byte)3);
                  } else if (length == 0) {
                     throw new CommandException((byte)3);
                  } else if (length % 16 != 0) {
                     throw new CommandException((byte)3);
                  } else if (length > 224) {
                     throw new CommandException((byte)3);
                  } else if ((long)offset + length > store.getLength(fileId)) {
                     // The sum is formed in long so it cannot wrap: in int, offset 2147483632 plus
                     // 16 would turn negative and slip past the check. Example: offset 32 and
                     // length 48 on a 64-byte file give 80 > 64, so status 3.
                     throw new CommandException((byte)3);
                  } else {
                     byte[] data = null;

                     try {
                        // A FileStoreException from the store becomes status 1. The range checks
                        // above have already given the out-of-range cases status 3.
                        data = store.readData(fileId, offset, length);
                     } catch (FileStoreException readError) {
                        throw new CommandException((byte)1);
                     }

                     int dataLength = data.length;
                     // A short read from the store is reported as a general error rather than
                     // returned as a partial frame.
                     if (dataLength != length) {
                        throw new CommandException((byte)1);
                     } else {
                        ByteArrayOutputStream plain = new ByteArrayOutputStream(dataLength);
                        plain.write(data);
                        dataLength = plain.size();
                        // Pad with zeros up to the 16-byte block size
                        if (dataLength % 16 != 0) {
                           // Worked example: 20 bytes gives 16 - 4 + 20 = 32 bytes after padding.
                           int paddedLength = 16 - dataLength % 16 + dataLength;
                           int index = 0;

                           while (true) {
                              if (index >= paddedLength - dataLength) {
                                 dataLength = paddedLength;
                                 break;
                              }

                              plain.write(0);
                              ++index;
                           }
                        }

                        byte[] encrypted = new byte[0];
                        if (plain.size() > 0) {
                           encrypted = context.getAuthSession().encryptData(plain.toByteArray());
                        }

                        // The first byte counts everything that follows it: two header bytes, the
                        // length byte and the 8-byte MAC on top of the data.
                        int frameLength = data.length + 3 + 8;
                        // For a 32-byte read this first byte is 32 + 3 + 8 = 43, and the whole
                        // frame is 44 bytes.
                        response.write((byte)frameLength);
                        response.write(10);
                        response.write(0);
                        // write(int) keeps only the low eight bits, which is enough for any length
                        // up to the 224-byte cap.
                        response.write(dataLength);
                        response.write(encrypted);
                        // The MAC covers the header and the ciphertext, so it must be computed
                        // before it is appended.
                        byte[] mac = macOf(context.getAuthSession(), response);
                        response.write(mac);
                        return response.toByteArray();
                     }
                  }
               } else {
                  throw new CommandException((byte)1);
               }
            }
         }
      } catch (Exception e) {
         // Anything that is not a CommandException reports status 1. Examples are an IOException
         // from writing the plain buffer or a runtime error from the store.
         byte errorCode;
         if (e instanceof CommandException) {
            errorCode = ((CommandException)e).getErrorCode();
         } else {
            errorCode = 1;
         }

         // The first byte, 3, counts the three bytes after it: 10, the status and a trailing 0.
         // This error frame carries no MAC.
         response.write(3);
         response.write(10);
         response.write(errorCode);
         response.write(0);
         // The 10 passed first is the same value as the frame's second byte. The status and the
         // finished frame travel with it to the caller.
         throw new CommandException((byte)10, errorCode, response.toByteArray());
      }
   }
}
