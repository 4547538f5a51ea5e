/*
 * Keeps the session of one RF interface: the reader's identity (uuid, handle, addressing mode),
 * the command processor state, key type, selected file and file attributes. The host fills queues
 * through sendLcMessage and sendServiceTagPassword, and the reader side drains them through
 * getFileData and getResponseData. The queues and the AuthSession arrive through attachQueues.
 * Until then, reads yield empty arrays and writes fail as if the queue were full. clear resets the
 * session fields and empties every queue, while the busy, locked, identity and attribute fields
 * survive it.
 */
package com.telmerex.mobile.sdk.d.a.commands;

import com.telmerex.mobile.sdk.apdu.command.AuthSession;
import com.telmerex.mobile.sdk.channel.ChannelException;
import com.telmerex.mobile.sdk.connection.CommandProcessor;
import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.StatusReason;
import com.telmerex.mobile.sdk.types.AddressingMode;
import com.telmerex.mobile.sdk.types.FileEncryption;
import com.telmerex.mobile.sdk.types.PluginInterfaceSource;
import com.telmerex.mobile.sdk.types.ResultCode;

import java.util.Queue;
import java.util.UUID;

/**
 * The card session of one RF interface (BLE or HCE): the reader's current session, its
 * authentication state and selected file, and the queues of messages the host has handed over
 * for the reader. Two contexts are equal when they serve the same interface.
 */
public class CardContext {
    /**
     * This is the number of pending messages allowed per queue. With eight waiting, the ninth
     * offer throws instead of growing the queue.
     */
    private static final int QUEUE_LIMIT = 8;

    /**
     * Fixed for the object's life, and the only field that equals and hashCode look at.
     */
    private final PluginInterfaceSource source;
    private AuthSession authSession;
    private Queue<byte[]> plainQueue;
    private Queue<byte[]> encryptedQueue;
    private Queue<byte[]> eraseQueue;
    private Queue<byte[]> lockQueue;
    private Queue<byte[]> accessQueue;
    private Queue<byte[]> serviceTagQueue;

    /**
     * These four flags are only written through their setters, and clear never touches them.
     */
    private boolean busy;
    private boolean locked;
    private boolean done;
    private boolean deactivateRequested;
    private UUID uuid;
    private long handle;
    private AddressingMode addressingMode = AddressingMode.Unknown;
    private CommandProcessor.State state = CommandProcessor.State.eLC_State_ready;
    private CommandProcessor.KeyType keyType = CommandProcessor.KeyType.eLC_KeyType_Unknown;
    private FileId selectedFile;
    /**
     * The four bytes in the order given to setFileAttributes. They are all zero until then, so
     * getMtu starts at 0.
     */
    private byte[] fileAttributes = new byte[4];
    private int accessLevel;

    public CardContext(PluginInterfaceSource source) {
        this.source = source;
    }

    /**
     * Must run before any queue is used. The queue objects are stored as passed, so whoever holds
     * them sees every offer and poll made here.
     */
    public void attachQueues(AuthSession authSession, Queue<byte[]> plainQueue, Queue<byte[]> encryptedQueue,
                             Queue<byte[]> eraseQueue, Queue<byte[]> lockQueue, Queue<byte[]> accessQueue,
                             Queue<byte[]> serviceTagQueue) {
        this.authSession = authSession;
        this.plainQueue = plainQueue;
        this.encryptedQueue = encryptedQueue;
        this.eraseQueue = eraseQueue;
        this.lockQueue = lockQueue;
        this.accessQueue = accessQueue;
        this.serviceTagQueue = serviceTagQueue;
    }

    /** A command of the reader is being processed on this interface. */
    public boolean isActive() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setDeactivateRequested(boolean requested) {
        this.deactivateRequested = requested;
    }

    /** Back to a fresh session: no file, no key, no authentication, nothing pending. */
    public void clear() {
        state = CommandProcessor.State.eLC_State_ready;
        keyType = CommandProcessor.KeyType.eLC_KeyType_Unknown;
        selectedFile = null;
        // A context that never had attachQueues has no AuthSession, so the reset is skipped rather
        // than failing.
        if (authSession != null)
            authSession.reset();
        clearPending();
    }

    public void clearPending() {
        // Queues that were never attached are null and are skipped. eraseQueue, lockQueue and
        // accessQueue are emptied here as well.
        for (Queue<byte[]> queue : new Queue[]{plainQueue, encryptedQueue, eraseQueue, lockQueue, accessQueue, serviceTagQueue})
            if (queue != null)
                queue.clear();
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public long getIdentifier() {
        return handle;
    }

    public void setAddressingMode(AddressingMode mode) {
        this.addressingMode = mode;
    }

    public AddressingMode getAddressingMode() {
        return addressingMode;
    }

    public CommandProcessor.State getState() {
        return state;
    }

    public void setState(CommandProcessor.State state) {
        this.state = state;
    }

    public FileId getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(FileId fileId) {
        this.selectedFile = fileId;
    }

    public AuthSession getAuthSession() {
        return authSession;
    }

    public void setKeyType(CommandProcessor.KeyType keyType) {
        this.keyType = keyType;
    }

    public CommandProcessor.KeyType getKeyType() {
        return keyType;
    }

    public void setFileAttributes(byte properties, byte first, byte second, byte third) {
        // A new array replaces the old one, so getMtu always reads the latest four bytes together.
        fileAttributes = new byte[]{properties, first, second, third};
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    /** Packet size the reader announced in its key info (second and third attribute bytes). */
    public int getMtu() {
        // Each byte is masked so that 0x80 reads as 128, not -128. For example, attributes {p,
        // 0x01, 0x80, x} give (1 << 8) | 128 = 384.
        return ((fileAttributes[1] & 0xFF) << 8) | (fileAttributes[2] & 0xFF);
    }

    public PluginInterfaceSource getInterfaceSource() {
        return source;
    }

    /** The next message the host queued in this mode for the reader, or an empty one. */
    public byte[] getFileData(FileEncryption encryption) {
        // Every mode other than PLAIN reads the encrypted queue, the same split that sendLcMessage
        // uses when it writes.
        Queue<byte[]> queue = encryption == FileEncryption.PLAIN ? plainQueue : encryptedQueue;
        byte[] data = queue == null ? null : queue.poll();
        // A fresh empty array stands for both an unattached queue and an empty one, so callers
        // cannot tell the two apart.
        return data == null ? new byte[0] : data;
    }

    /** The next service-tag password queued for the reader, or an empty one. */
    public byte[] getResponseData() {
        byte[] data = serviceTagQueue == null ? null : serviceTagQueue.poll();
        return data == null ? new byte[0] : data;
    }

    public void sendLcMessage(FileEncryption encryption, byte[] data) throws ChannelException {
        Queue<byte[]> queue = encryption == FileEncryption.PLAIN ? plainQueue : encryptedQueue;
        offer(queue, data, ResultCode.LC_MESSAGE_QUEUE_FULL);
    }

    public void sendServiceTagPassword(byte[] data) throws ChannelException {
        offer(serviceTagQueue, data, ResultCode.LC_SERVICE0_QUEUE_FULL);
    }

    private void offer(Queue<byte[]> queue, byte[] data, ResultCode full) throws ChannelException {
        // A missing queue is reported with the same queue-full code as a full one.
        if (queue == null || queue.size() >= QUEUE_LIMIT)
            throw new ChannelException(new SdkStatus(SdkStatus.Code.PLUGIN_ERROR, new StatusReason(full.getValue(), "queue full")));
        // The caller's array is cloned, so later changes to it do not alter the queued message.
        queue.offer(data.clone());
    }

    @Override
    public boolean equals(Object other) {
        // Equality depends on the interface alone. A set or map therefore holds at most one
        // context per source, whatever their session state.
        return other instanceof CardContext && ((CardContext) other).source == source;
    }

    @Override
    public int hashCode() {
        return source == null ? 0 : source.hashCode();
    }
}
