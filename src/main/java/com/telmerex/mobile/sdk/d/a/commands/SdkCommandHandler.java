/*
 * Turns one JSON request from the SDK into one JSON response. handle checks apiVersion and caller,
 * maps the operation string to a handler, and converts whatever escapes a handler into a status
 * response, so a caller always gets an object back. The handlers share three collaborators: the
 * file store for stored files, the forwarder for BLE and HCE interface control and settings, and
 * the command session for device id, SDK version, per-file state and each interface's CardContext.
 * SDK_SET_CONFIG_PARAM must store a device id and an SDK version before SDK_ACTIVATE_INTERFACE can
 * pass, and SDK_AFTER_REGISTRATION clears the device id again.
 */
package com.telmerex.mobile.sdk.d.a.commands;

import com.telmerex.mobile.sdk.types.AddressingMode;
import com.telmerex.mobile.sdk.types.FileEncryption;
import com.telmerex.mobile.sdk.types.FileSettings;
import com.telmerex.mobile.sdk.types.PluginInterfaceSource;
import com.telmerex.mobile.sdk.types.ResultCode;
import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.FileIdException;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.plugin2.ByteUtils;
import com.telmerex.mobile.sdk.plugin2.CommandParseException;
import com.telmerex.mobile.sdk.connection.EventForwarder;
import com.telmerex.mobile.sdk.channel.ChannelException;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStore;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStoreException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own besides its three references, and every response is built fresh for
 * each call.
 */
public class SdkCommandHandler
{
    private FileStore fileStore;
    private EventForwarder interfaceManager;
    /**
     * The shared session holds the device id (key data), the SDK version (precondition), file
     * states and channels. This handler both writes and reads it.
     */
    private CommandSession sdkState;

    /**
     * All three references are stored as given and used by the handlers. None of them is checked
     * for null here.
     */
    public SdkCommandHandler(FileStore fileStore, EventForwarder interfaceManager, CommandSession sdkState)
    {
        this.fileStore = fileStore;
        this.interfaceManager = interfaceManager;
        this.sdkState = sdkState;
    }

    /**
     * Dispatches one JSON command and always returns a response object. Exceptions a handler does
     * not catch itself are turned into a response here: JSONException gives INVALID_PARAMETER,
     * CommandException keeps its own result code, and anything else gives GENERAL_ERROR.
     */
    public JSONObject handle(JSONObject command)
    {
        // Every branch and catch below assigns this before the return.
        JSONObject result = null;
        // Declared outside the try so that each catch can label its response with whatever
        // operation was already read.
        String operation = "";

        try
        {
            // optString and optInt never throw on a missing key. A missing operation becomes ""
            // and a missing apiVersion becomes 0, so a command without apiVersion is rejected as
            // the wrong API version.
            operation = command.optString("operation");
            String caller = command.optString("caller");
            // optInt also converts a numeric string, so an apiVersion given as "2" passes the
            // check too.
            int apiVersion = command.optInt("apiVersion");

            // The version is checked before the caller, so a command that is wrong on both counts
            // reports WRONG_API_VERSION.
            if(apiVersion != 2)
                throw new CommandException(ResultCode.WRONG_API_VERSION, "apiVersion = 2 expected");

            // Only the caller name "SDK" is accepted. Any other value, including a missing one
            // (""), gets INVALID_PARAMETER and no handler runs.
            if(caller.equals(CallerType.valueOf("SDK").name()) != true)
                return ResponseBuilder.statusResponse(operation, ResultCode.INVALID_PARAMETER, "Invalid Caller ");

            // This stays -1 for any operation string not listed below, and the second switch then
            // answers UNKNOWN_OPERATION.
            int operationValue = -1;

            // The match is exact and case-sensitive, so "sdk_inventory" is an unknown operation.
            switch (operation)
            {
                case "SDK_INVENTORY":
                    // These numbers only link this switch to the next one and are not sent
                    // anywhere.
                    operationValue = 0;
                    break;

                case "SDK_GET_INFO":
                    operationValue = 1;
                    break;

                case "SDK_ACTIVATE_INTERFACE":
                    operationValue = 2;
                    break;

                case  "SDK_DEACTIVATE_INTERFACE":
                    operationValue = 3;
                    break;

                case  "SDK_SET_CONFIG_PARAM":
                    operationValue = 4;
                    break;

                case  "SDK_GET_CONFIG_PARAM":
                    operationValue = 5;
                    break;

                case  "SDK_AFTER_REGISTRATION":
                    operationValue = 6;
                    break;

                case "SDK_LC_MESSAGE":
                    operationValue = 7;
                    break;

                case "SDK_LC_SERVICE_TAG_PW":
                    operationValue = 8;
                    break;

                case "SDK_INTERFACE_SUPPORTED":
                    operationValue = 9;
                    break;

                case "SDK_SET_FILE_STATE":
                    operationValue = 10;
                    break;

                case "SDK_GET_FILE_STATE":
                    operationValue = 11;
                    break;

                // "UNDEFINED" maps to 12, which has no case of its own, so it also ends in the
                // default branch as an unknown operation.
                case "UNDEFINED":
                    operationValue = 12;
                    break;
            }

            switch (operationValue)
            {
                case 0:
                    // inventory, getInfo, afterRegistration and isInterfaceSupported ignore the
                    // command body. The other handlers read their fields from it.
                    result = inventory();
                    break;

                case 1:
                    result = getInfo();
                    break;

                case 2:
                    result = activateInterface(command);
                    break;

                case 3:
                    result = deactivateInterface(command);
                    break;

                case 4:
                    result = setConfigParam(command);
                    break;

                case 5:
                    result = getConfigParam(command);
                    break;

                case 6:
                    result = afterRegistration();
                    break;

                case 7:
                    result = sendLcMessage(command);
                    break;

                case 8:
                    result = sendLcServiceTagPw(command);
                    break;

                case 9:
                    result = isInterfaceSupported();
                    break;

                case 10:
                    result = setFileState(command);
                    break;

                case 11:
                    result = getFileState(command);
                    break;

                // Reached for -1 and 12. The reply echoes the raw operation string.
                default:
                    result = ResponseBuilder.sdkStatusResponse(operation, ResultCode.UNKNOWN_OPERATION, "operation not defined: " + operation);
                    break;
            }
        }
        catch(JSONException e)
        {
            // Reached by a JSONException from a handler that declares it, for example
            // activateInterface when identifier, addressingMode or rfInterface is missing.
            result = ResponseBuilder.sdkStatusResponse(operation, ResultCode.INVALID_PARAMETER, e.getLocalizedMessage());
        }
        catch(CommandException e)
        {
            // Only the version check above throws this far, because every handler catches its own.
            // Like the caller rejection, this path uses statusResponse rather than
            // sdkStatusResponse.
            result = ResponseBuilder.statusResponse(operation, e.getResultCode(), e.getLocalizedMessage());
        }
        catch (Exception e)
        {
            // Also catches runtime failures and answers GENERAL_ERROR, for example a
            // NumberFormatException from a non-numeric rssi, or a null command (operation is then
            // still "").
            result = ResponseBuilder.sdkStatusResponse(operation, ResultCode.GENERAL_ERROR, e.getLocalizedMessage());
        }

        // Each path above ends in exactly one response. Handlers that catch their own errors
        // return it unchanged through here.
        return result;
    }

    /**
     * Lists every stored file with its type and RF interfaces. A file whose id cannot be handled
     * is skipped and the rest are still listed. A failure of the store itself fails the whole
     * inventory with GENERAL_ERROR.
     */
    public JSONObject inventory() throws JSONException
    {
        JSONObject result;

        try
        {
            // A FileStoreException from the listing, or from any per-file call, escapes the inner
            // catch and fails the whole inventory.
            ArrayList<FileId> fileIdList = fileStore.getFileIds();
            JSONArray files = new JSONArray();

            for (FileId fileId : fileIdList)
            {
                try
                {
                    // Each entry is built in full before it is added, so a file that fails part
                    // way leaves no partial entry in the array.
                    JSONObject file = new JSONObject();

                    // Both lookups run before anything is put, so a FileIdException from either
                    // one drops the file.
                    byte fileType = fileStore.getFileType(fileId);
                    RfInterfaces rfInterfaces = fileStore.getRfInterfaces(fileId);

                    // fileName is FileId's JSON form, fileType is a number and rfInterfaces is
                    // RfInterfaces' JSON form.
                    file.put("fileName", FileId.toJson(fileId));
                    file.put("fileType", fileType);
                    file.put("rfInterfaces", RfInterfaces.toJson(rfInterfaces));

                    files.put(file);
                }
                catch(FileIdException exFileId)
                {
                    // files that cannot be described are left out of the inventory
                }
            }

            // Files appear in the order that getFileIds returns them.
            result = ResponseBuilder.inventoryResponse(files);
        }
        catch (FileStoreException exFs)
        {
            // No partial file list is returned. The response is a plain status.
            result = ResponseBuilder.sdkStatusResponse("SDK_INVENTORY", ResultCode.GENERAL_ERROR, exFs.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Replies OK with the plugin version and with the version strings that the forwarder reports
     * for BLE and HCE.
     */
    public JSONObject getInfo()
    {
        JSONObject result;

        try
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_GET_INFO", ResultCode.OK, "");

            // Each version string is whatever the forwarder returns for that interface, put into
            // the response unchanged.
            String bleVer = interfaceManager.getVersion(PluginInterfaceSource.BLE);
            String hceVer = interfaceManager.getVersion(PluginInterfaceSource.HCE);

            // The plugin version is a fixed literal. Only the BLE and HCE library versions are
            // read at run time.
            result.put("telmerexReaderPluginVersion", "2.0.10.0");
            result.put("telmerexBleLibVersion", bleVer);
            result.put("telmerexHceLibVersion", hceVer);
        }
        catch (JSONException e)
        {
            // The whole response is replaced, so a failure while adding fields returns none of the
            // version fields.
            result = ResponseBuilder.sdkStatusResponse("SDK_GET_INFO", ResultCode.INVALID_PARAMETER, e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Activation checks run in this order: SDK version, device id, addressing mode, then the
     * interface. The first check that fails decides the error message. All failures use
     * ACTIVATE_INTERFACE_ERROR.
     */
    public JSONObject activateInterface(JSONObject command) throws JSONException
    {
        JSONObject result;

        try
        {
            // All three fields are read before any check. A missing one fails with a JSONException
            // that handle turns into INVALID_PARAMETER, ahead of the SDK version and device id
            // checks.
            long identifier = command.getLong("identifier");
            int addressingMode = command.getInt("addressingMode");
            String rfInterface = command.getString("rfInterface");
            AddressingMode mode;

            // Both of these need a non-empty byte array from SDK_SET_CONFIG_PARAM. After
            // SDK_AFTER_REGISTRATION the device id is empty again, so activation fails here until
            // it is set once more.
            if(!isSdkVersionSet())
                throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "SDK Version not set");

            // For example, after SDK_SET_CONFIG_PARAM with only sdkVersion, activation stops here
            // with "Device Id not set".
            if(!isDeviceIdSet())
                throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "Device Id not set");

            // Only 0 (ProjectIdMode) and 1 (MobileAppIdMode) are valid. Any other number is
            // rejected before any interface is touched.
            if(addressingMode == 1)
                mode = AddressingMode.MobileAppIdMode;
            else if(addressingMode == 0)
                mode = AddressingMode.ProjectIdMode;
            else
                throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "Interface Addressing mode not supported");

            // Interface names are matched exactly, so "BLE" or "Hce" ends as "Unknown interface".
            if(rfInterface.equals("ble"))
            {
                // Only BLE needs a role ("peripheral" or "central") and an RSSI threshold in
                // range. HCE has neither precondition.
                if(!isBleRoleSet())
                        throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "No BLE Role set");

                if(!isRssiThresholdSet())
                        throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "RSSI threshold not set");

                // An interface that is not ready gets one reset and one more readiness check. If
                // it is still not ready, activation stops and activateInterface is never called.
                if(interfaceManager.checkSession(identifier, mode, PluginInterfaceSource.BLE) == false)
                {
                    // The return value of checkWrite is ignored. Only the second checkSession
                    // decides.
                    interfaceManager.checkWrite(identifier, mode, PluginInterfaceSource.BLE);

                    if(interfaceManager.checkSession(identifier, mode, PluginInterfaceSource.BLE) == false)
                        throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "Activation on BLE interface failed");
                }

                // checkAccess runs on every activation, including when the first checkSession
                // already succeeded.
                if(interfaceManager.checkAccess(identifier, mode, PluginInterfaceSource.BLE) == false)
                    throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "Activation on BLE interface failed");
            }
            else if(rfInterface.equals("hce"))
            {
                // HCE repeats the BLE sequence: a session check, one checkWrite retry, then
                // checkAccess.
                if(interfaceManager.checkSession(identifier, mode, PluginInterfaceSource.HCE) == false)
                {
                    interfaceManager.checkWrite(identifier, mode, PluginInterfaceSource.HCE);

                    if(interfaceManager.checkSession(identifier, mode, PluginInterfaceSource.HCE) == false)
                        throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "Activation on HCE interface failed");
                }

                if(interfaceManager.checkAccess(identifier, mode, PluginInterfaceSource.HCE) == false)
                    throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "Activation on HCE interface failed");
            }
            else
                throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "Unknown interface");

            // Reached only when every check for the chosen interface passed.
            result = ResponseBuilder.sdkStatusResponse("SDK_ACTIVATE_INTERFACE", ResultCode.OK, "");
        }
        catch(CommandException e)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_ACTIVATE_INTERFACE", e.getResultCode(), e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * The addressing mode is validated before the interface name. A bad mode therefore reports
     * ACTIVATE_INTERFACE_ERROR, even though this is the deactivate path.
     */
    public JSONObject deactivateInterface(JSONObject command) throws JSONException
    {
        JSONObject result;

        try
        {
            // A missing field again escapes to handle as a JSONException. Unlike activation,
            // deactivation needs no SDK version or device id.
            long identifier = command.getLong("identifier");
            int addressingMode = command.getInt("addressingMode");
            String rfInterface = command.getString("rfInterface");
            AddressingMode mode;

            if(!(addressingMode == 0 || addressingMode == 1))
                throw new CommandException(ResultCode.ACTIVATE_INTERFACE_ERROR, "Interface Addressing mode not supported");

            // Only 0 or 1 can reach this point, so any value other than 1 means ProjectIdMode.
            if(addressingMode == 1)
                mode = AddressingMode.MobileAppIdMode;
            else
                mode = AddressingMode.ProjectIdMode;

            if(rfInterface.equals("ble"))
            {
                // findChannel may return null when BLE has no CardContext. The interface is then
                // deactivated directly.
                CardContext mPeripherialChannel = sdkState.findChannel(PluginInterfaceSource.BLE);

                // While a channel is busy with the same identifier and addressing mode,
                // deactivation is only flagged on the channel. OK is returned at once and the
                // interface manager is not called. Any other active or idle channel is deactivated
                // and reset directly below.
                if(mPeripherialChannel != null && mPeripherialChannel.isActive())
                {
                    // the channel is busy with this identifier: let it deactivate itself
                    if(mPeripherialChannel.getIdentifier() == identifier && mPeripherialChannel.getAddressingMode() == mode)
                    {
                        mPeripherialChannel.setDeactivateRequested(true);
                        return ResponseBuilder.sdkStatusResponse("SDK_DEACTIVATE_INTERFACE", ResultCode.OK, "");
                    }
                }

                // Deactivate and reset must both succeed. A failing reset still reports a
                // deactivation failure, after the deactivate call has already taken effect.
                if(interfaceManager.checkLock(identifier, mode, PluginInterfaceSource.BLE) == false)
                    throw new CommandException(ResultCode.DEACTIVATE_INTERFACE_ERROR, "Deactivation on BLE interface failed");

                if(interfaceManager.checkWrite(identifier, mode, PluginInterfaceSource.BLE) == false)
                    throw new CommandException(ResultCode.DEACTIVATE_INTERFACE_ERROR, "Deactivation on BLE interface failed");
            }
            else if(rfInterface.equals("hce"))
            {
                // HCE follows the same busy-channel rule and the same two calls as BLE.
                CardContext mHceChannel = sdkState.findChannel(PluginInterfaceSource.HCE);

                if(mHceChannel != null && mHceChannel.isActive())
                {
                    if(mHceChannel.getIdentifier() == identifier && mHceChannel.getAddressingMode() == mode)
                    {
                        mHceChannel.setDeactivateRequested(true);
                        return ResponseBuilder.sdkStatusResponse("SDK_DEACTIVATE_INTERFACE", ResultCode.OK, "");
                    }
                }

                if(interfaceManager.checkLock(identifier, mode, PluginInterfaceSource.HCE) == false)
                    throw new CommandException(ResultCode.DEACTIVATE_INTERFACE_ERROR, "Deactivation on HCE interface failed");

                if(interfaceManager.checkWrite(identifier, mode, PluginInterfaceSource.HCE) == false)
                    throw new CommandException(ResultCode.DEACTIVATE_INTERFACE_ERROR, "Deactivation on HCE interface failed");
            }
            else
                throw new CommandException(ResultCode.DEACTIVATE_INTERFACE_ERROR, "Unknown interface");

            result = ResponseBuilder.sdkStatusResponse("SDK_DEACTIVATE_INTERFACE", ResultCode.OK, "");
        }
        catch(CommandException e)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_DEACTIVATE_INTERFACE", e.getResultCode(), e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Sets any non-empty subset of rssi, powerlevel, bleRole, deviceId and sdkVersion, in that
     * order. If a later value fails, the values applied before it stay in effect.
     */
    public JSONObject setConfigParam(JSONObject command)
    {
        JSONObject result;
        // optString gives "" for a missing key, so an absent key and an explicit empty string both
        // mean leave that setting alone.
        String rssi = command.optString("rssi");
        String powerLevel = command.optString("powerlevel");
        String bleRole = command.optString("bleRole");
        String deviceId = command.optString("deviceId");
        // The values are read before the try, so a missing key never throws here.
        String sdkVersion = command.optString("sdkVersion");

        try
        {
            // A command with none of the five keys, or with all of them empty, is rejected as
            // INVALID_PARAMETER.
            if( (rssi.length() == 0) &&
                (powerLevel.length() == 0) &&
                (bleRole.length() == 0) &&
                (deviceId.length() == 0) &&
                (sdkVersion.length() == 0) )
                throw new CommandException(ResultCode.INVALID_PARAMETER, "Invalid key");

            if(rssi.length() != 0)
            {
                // A non-numeric rssi throws NumberFormatException. It is not caught in this method
                // and reaches handle, which answers GENERAL_ERROR.
                int val = Integer.parseInt(rssi);

                // The parsed number goes to setTimeout. A false return stops here with
                // GENERAL_ERROR, and the keys after it are not applied.
                if(interfaceManager.setTimeout(val) == false)
                    throw new CommandException(ResultCode.GENERAL_ERROR, "Failed to set RSSI value: " + rssi);
            }

            if(powerLevel.length() != 0)
            {
                // Power level and BLE role are passed on as raw strings. Each is accepted or
                // refused by the boolean its setter returns.
                if(interfaceManager.setPowerLevel(powerLevel) == false)
                    throw new CommandException(ResultCode.GENERAL_ERROR, "Failed to set Power Level value: " + powerLevel);
            }

            if(bleRole.length() != 0)
            {
                // A role that setMode accepts must still read back from getMode as "peripheral" or
                // "central" for BLE activation to pass.
                if(interfaceManager.setMode(bleRole) == false)
                    throw new CommandException(ResultCode.GENERAL_ERROR, "Failed to set BLE Role value: " + bleRole);
            }

            if(deviceId.length() != 0)
            {
                // deviceId and sdkVersion are hex strings. Bad hex throws CommandParseException
                // and gives INVALID_PARAMETER. rssi, power level and BLE role may already have
                // been applied by then.
                byte[] id = ByteUtils.hexToBytes(deviceId);
                // Key data is what isDeviceIdSet checks and what the deviceId key of
                // SDK_GET_CONFIG_PARAM reads back.
                sdkState.setKeyData(id);
            }

            if(sdkVersion.length() != 0)
            {
                // A bad hex sdkVersion fails after the deviceId has already been stored.
                byte[] version = ByteUtils.hexToBytes(sdkVersion);
                // The precondition bytes back isSdkVersionSet and the sdkVersion key of
                // SDK_GET_CONFIG_PARAM.
                sdkState.setPrecondition(version);
            }

            // OK is reached only when every value given was applied.
            result = ResponseBuilder.sdkStatusResponse("SDK_SET_CONFIG_PARAM", ResultCode.OK, "");
        }
        catch(CommandException ce)
        {
            // A refused setter answers GENERAL_ERROR and names the offending value, for example
            // "Failed to set BLE Role value: x".
            result = ResponseBuilder.sdkStatusResponse("SDK_SET_CONFIG_PARAM", ce.getResultCode(), ce.getLocalizedMessage());
        }
        catch(CommandParseException cpe)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_SET_CONFIG_PARAM", ResultCode.INVALID_PARAMETER, cpe.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Returns one setting under "value". The RSSI threshold is sent as a decimal string, and
     * device id and SDK version as hex. An unknown or missing key replaces the OK response with
     * INVALID_PARAMETER.
     */
    public JSONObject getConfigParam(JSONObject command)
    {
        JSONObject result;
        String key = command.optString("key");

        try
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_GET_CONFIG_PARAM", ResultCode.OK, "");

            // Keys are matched exactly, so "RSSI" is treated as an invalid key.
            if(key.equals("rssi"))
                result.put("value", (String.valueOf(interfaceManager.getStatus())));
            else if(key.equals("powerlevel"))
                result.put("value", interfaceManager.getPowerLevel());
            else if(key.equals("bleRole"))
                result.put("value", interfaceManager.getMode());
            else if(key.equals("deviceId"))
                result.put("value", ByteUtils.bytesToHex(sdkState.getKeyData()));
            else if(key.equals("sdkVersion"))
            {
                result.put("value", ByteUtils.bytesToHex(sdkState.getPrecondition()));
            }
            else
                result = ResponseBuilder.sdkStatusResponse("SDK_GET_CONFIG_PARAM", ResultCode.INVALID_PARAMETER, "Invalid key: " + key);

        }
        catch (CommandParseException | JSONException exGCP)
        {
            // A JSONException from put, or a CommandParseException from bytesToHex, replaces the
            // response, so no value is returned.
            result = ResponseBuilder.sdkStatusResponse("SDK_GET_CONFIG_PARAM", ResultCode.INVALID_PARAMETER, exGCP.getLocalizedMessage());
        }

        return result;
    }

    /**
     * The store is refreshed before its file ids are read, so the loop sees the current set. Each
     * file is registered in the session state and then updated. A failure on one file is ignored
     * and the rest continue.
     */
    public JSONObject afterRegistration()
    {
        // Starts as OK and changes only if the store itself fails. Per-file failures never alter
        // it.
        JSONObject result = ResponseBuilder.sdkStatusResponse("SDK_AFTER_REGISTRATION", ResultCode.OK, "");

        try
        {
            fileStore.refresh();
            ArrayList<FileId> fileIdList = fileStore.getFileIds();

            for (FileId fileId : fileIdList)
            {
                try
                {
                    // Every file gets the same four fixed flags before updateFile runs on it.
                    sdkState.putFileState(fileId, false, false, false, true);
                    // updateFile runs only after putFileState succeeded. If putFileState throws,
                    // that file is not updated.
                    fileStore.updateFile(fileId);
                }
                catch(Exception exFile)
                {
                    // a failing file does not stop the others
                }
            }

            // Clearing the device id to an empty array makes isDeviceIdSet false. The interface
            // configuration is reset only after every file has been processed.
            sdkState.setKeyData(new byte[0]);
            // If refresh or getFileIds throws, this point is never reached, so the device id stays
            // set and stop is not called.
            interfaceManager.stop();
        }
        catch (FileStoreException exFs)
        {
            // Only a FileStoreException from refresh or from listing the ids turns the response
            // into GENERAL_ERROR.
            result = ResponseBuilder.sdkStatusResponse("SDK_AFTER_REGISTRATION", ResultCode.GENERAL_ERROR, exFs.getLocalizedMessage());
        }

        return result;
    }

    public JSONObject sendLcMessage(JSONObject command)
    {
        JSONObject result;

        try
        {
            // The OK response is built first and kept unless one of the catches below replaces it.
            result = ResponseBuilder.sdkStatusResponse("SDK_LC_MESSAGE", ResultCode.OK, "");
            // A missing data, rfInterface or mode field throws JSONException and is answered as
            // INVALID_PARAMETER.
            String data = command.getString("data");
            // The hex data is parsed before mode and rfInterface are read. Bad hex is reported as
            // INVALID_PARAMETER even when the other fields are also wrong.
            byte[] byteData = ByteUtils.hexToBytes(data);
            String rfInterface = command.getString("rfInterface");
            FileEncryption encryption;
            // mode is read as an int only after the hex parsed, so it is checked only when the
            // data is valid.
            int intEncryption = command.getInt("mode");

            // Mode 0 sends the message plain and mode 1 as ENCRYPTED_MACED_FILE_KEYS. Any other
            // value is rejected.
            if(intEncryption == 0)
                encryption = FileEncryption.PLAIN;
            else if(intEncryption == 1)
                encryption = FileEncryption.ENCRYPTED_MACED_FILE_KEYS;
            else
                throw new CommandException(ResultCode.INVALID_PARAMETER, "Invalid value for parameter mode");

            CardContext mChannel;

            if(rfInterface.equals("ble"))
            {
                // findChannel gives null when the interface has no CardContext, and that case is
                // handled below.
                mChannel = sdkState.findChannel(PluginInterfaceSource.BLE);
            }
            else if(rfInterface.equals("hce"))
            {
                mChannel = sdkState.findChannel(PluginInterfaceSource.HCE);
            }
            else
                throw new CommandException(ResultCode.INVALID_PARAMETER, "Invalid value for parameter rfInterface");

            // With no channel for the interface, nothing is sent and the response is still OK.
            if(mChannel != null)
                mChannel.sendLcMessage(encryption, byteData);
        }
        catch(CommandParseException | JSONException e)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_LC_MESSAGE", ResultCode.INVALID_PARAMETER, e.getLocalizedMessage());
        }
        catch(CommandException ce)
        {
            // Only the mode and rfInterface checks throw CommandException here.
            result = ResponseBuilder.sdkStatusResponse("SDK_LC_MESSAGE", ce.getResultCode(), ce.getLocalizedMessage());
        }
        catch(ChannelException cE)
        {
            // A full or unattached queue on the channel ends here, with the code that the
            // ChannelException carries.
            result = ResponseBuilder.sdkStatusResponse("SDK_LC_MESSAGE", cE.getResultCode(), cE.getLocalizedMessage());
        }

        return result;
    }

    public JSONObject sendLcServiceTagPw(JSONObject command)
    {
        JSONObject result;

        try
        {
            // Same flow as SDK_LC_MESSAGE without a mode. The bytes go to the channel's
            // service-tag queue, which has its own limit of eight.
            result = ResponseBuilder.sdkStatusResponse("SDK_LC_SERVICE_TAG_PW", ResultCode.OK, "");
            String data = command.getString("data");
            byte[] byteData = ByteUtils.hexToBytes(data);
            CardContext mChannel;
            // rfInterface is read after the hex is parsed, so bad data is reported first.
            String rfInterface = command.getString("rfInterface");

            if(rfInterface.equals("ble"))
            {
                mChannel = sdkState.findChannel(PluginInterfaceSource.BLE);
            }
            else if(rfInterface.equals("hce"))
            {
                mChannel = sdkState.findChannel(PluginInterfaceSource.HCE);
            }
            else
                throw new CommandException(ResultCode.INVALID_PARAMETER, "Invalid value for parameter rfInterface");
            // As in sendLcMessage, a missing channel means nothing is sent and the response is
            // still OK.
            if(mChannel != null)
                mChannel.sendServiceTagPassword(byteData);
        }
        catch(CommandParseException | JSONException e)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_LC_SERVICE_TAG_PW", ResultCode.INVALID_PARAMETER, e.getLocalizedMessage());
        }
        catch(CommandException ce)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_LC_SERVICE_TAG_PW", ce.getResultCode(), ce.getLocalizedMessage());
        }
        catch(ChannelException cE)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_LC_SERVICE_TAG_PW", cE.getResultCode(), cE.getLocalizedMessage());
        }

        return result;
    }

    public JSONObject isInterfaceSupported()
    {
        JSONObject result;

        try
        {
            // OK is built first, and the two availability answers are then attached under
            // rfInterfaces.
            result = ResponseBuilder.sdkStatusResponse("SDK_INTERFACE_SUPPORTED", ResultCode.OK, "");

            boolean ble = interfaceManager.isAvailable(PluginInterfaceSource.BLE);
            boolean hce = interfaceManager.isAvailable(PluginInterfaceSource.HCE);

            // The result reports which of BLE and HCE are supported, as booleans.
            RfInterfaces interfaces = new RfInterfaces(ble, hce);
            // For example, BLE available and HCE not gives RfInterfaces(true, false).
            result.put("rfInterfaces", RfInterfaces.toJson(interfaces));
        }
        catch (JSONException e)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_INTERFACE_SUPPORTED", ResultCode.INVALID_PARAMETER, e.getLocalizedMessage());
        }

        return result;
    }

    public JSONObject setFileState(JSONObject command)
    {
        JSONObject result;

        try
        {
            // fileName must be a JSON object. A missing or differently typed value throws
            // JSONException, and an object that FileId cannot read throws FileIdException. Both
            // give INVALID_PARAMETER.
            JSONObject fileName = command.getJSONObject("fileName");
            FileId fileId = FileId.fromJson(fileName);
            // All three flags are required. org.json's getBoolean also accepts the strings "true"
            // and "false" in any letter case.
            boolean fileIsActive = command.getBoolean("fileIsActive");
            boolean fileIsDefault = command.getBoolean("fileIsDefault");
            boolean fileIsProjectDefault = command.getBoolean("fileIsProjectDefault");

            // A false result means the file id is not known to the session state, and it is
            // answered with FILE_NOT_FOUND.
            if(sdkState.updateFileState(fileId, fileIsActive, fileIsDefault, fileIsProjectDefault) == false)
                throw new CommandException(ResultCode.FILE_NOT_FOUND, "File not in FileStateInfo Collection");

            // OK only after the session accepted the new flags.
            result = ResponseBuilder.sdkStatusResponse("SDK_SET_FILE_STATE", ResultCode.OK, "");
        }
        catch(FileIdException | JSONException e)
        {
            // A malformed fileName or flag field gives INVALID_PARAMETER. An unknown but
            // well-formed file gives FILE_NOT_FOUND.
            result = ResponseBuilder.sdkStatusResponse("SDK_SET_FILE_STATE", ResultCode.INVALID_PARAMETER, e.getLocalizedMessage());
        }
        catch(CommandException ce)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_SET_FILE_STATE", ce.getResultCode(), ce.getLocalizedMessage());
        }

        return result;
    }

    public JSONObject getFileState(JSONObject command)
    {
        JSONObject result;

        try
        {
            JSONObject fileName = command.getJSONObject("fileName");
            FileId fileId = FileId.fromJson(fileName);
            // null means the file id is unknown. That case is reported as FILE_NOT_FOUND, while a
            // malformed fileName gives INVALID_PARAMETER.
            FileSettings fileSettings = sdkState.getFileState(fileId);

            if(fileSettings == null)
                throw new CommandException(ResultCode.FILE_NOT_FOUND, "File not in FileStateInfo Collection");

            // Only a known file gets the OK response, with its settings under fileStateInfo.
            result = ResponseBuilder.sdkStatusResponse("SDK_GET_FILE_STATE", ResultCode.OK, "");
            // If a JSONException occurs here, INVALID_PARAMETER takes the place of the OK
            // response.
            JSONObject jsonSettings = FileSettings.toJson(fileSettings);
            result.put("fileStateInfo", jsonSettings);
        }
        catch(FileIdException | JSONException e)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_GET_FILE_STATE", ResultCode.INVALID_PARAMETER, e.getLocalizedMessage());
        }
        catch(CommandException ce)
        {
            result = ResponseBuilder.sdkStatusResponse("SDK_GET_FILE_STATE", ce.getResultCode(), ce.getLocalizedMessage());
        }

        return result;
    }

    private boolean isSdkVersionSet()
    {
        // An empty array counts as unset, and any stored length of one or more counts as set.
        return sdkState.getPrecondition().length > 0 ? true : false;
    }

    private boolean isDeviceIdSet()
    {
        // The same rule applies to the device id, which afterRegistration resets to an empty
        // array.
        return sdkState.getKeyData().length > 0 ? true : false;
    }

    private boolean isBleRoleSet()
    {
        // Only the exact strings "peripheral" and "central" count as a set role. null or any other
        // value does not.
        return interfaceManager.getMode() == null ? false :
                        interfaceManager.getMode().equals("peripheral") || interfaceManager.getMode().equals("central") ? true : false;
    }

    private boolean isRssiThresholdSet()
    {
        // A threshold counts as set only within -128..0 inclusive. For example, -70 and 0 are set,
        // while 5 and -129 are not.
        return interfaceManager.getStatus() > 0 || interfaceManager.getStatus() < -128 ? false : true;
    }
}
