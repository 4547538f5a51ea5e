package com.telmerex.mobile.sdk.plugin;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.types.AddressingMode;
import com.telmerex.mobile.sdk.types.FileEncryption;
import com.telmerex.mobile.sdk.types.InterfaceState;
import com.telmerex.mobile.sdk.types.PluginInterfaceSource;

import java.util.UUID;

/**
 * HOST interface for plugins.
 */
public interface PluginHost {


    /**
     * HOST will send a packet
     *
     * @param filesettingsbitmask Bit mask containing information about available files
     * @param adressingMode       Targeted addressing mode
     * @param packetSize          Packet size
     * @param telmerexPluginType     special enum with Plugin Type
     *                            -> BLE or HCE
     */
    void sendPacket(
            long filesettingsbitmask,
            AddressingMode adressingMode,
            int packetSize,
            PluginInterfaceSource telmerexPluginType);

    /**
     * Takes the same file settings bit mask, addressing mode and source as sendPacket, but no
     * packet size.
     */
    void sendAck(
            long filesettingsbitmask,
            AddressingMode adressingMode,
            PluginInterfaceSource telmerexPluginType);

    /**
     * Reports a new state of the BLE or HCE interface named by source to the host.
     */
    void setInterfaceState(
            PluginInterfaceSource source,
            InterfaceState interfaceState);

    /**
     * The UUID ties the key request to a request object, as in deselectFile.
     */
    void getFileKeys(
            FileEncryption encryptionType,
            PluginInterfaceSource source,
            UUID uuid);

    void selectFile(
            FileId fileid,
            PluginInterfaceSource source,
            UUID uuid);

    /**
     * Hands a plain result back to the host for the request with this UUID.
     */
    void processResponse(
            byte[] result,
            PluginInterfaceSource source,
            UUID uuid);

    /**
     * Like processResponse, but the result is protected as given by the encryption argument.
     */
    void processEncryptedResponse(
            byte[] result,
            FileEncryption encryption,
            PluginInterfaceSource source,
            UUID uuid);

    /**
     * Carries the same arguments as sendAck.
     */
    void sendError(
            long filesettingsbitmask,
            AddressingMode adressingMode,
            PluginInterfaceSource telmerexPluginType);

    /**
     * HOST will deselect a File
     *
     * @param fileid  Id of the File
     * @param source  The plugin type
     * @param request UUID of the request object for processing
     */
    void deselectFile(
            FileId fileid,
            PluginInterfaceSource source,
            UUID request);

}
