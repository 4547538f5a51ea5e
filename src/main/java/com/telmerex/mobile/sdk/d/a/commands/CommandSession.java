/*
 * Holds per-connection state: a key and a precondition, both kept as copies, per-file settings
 * keyed by FileId, and two channel slots. Each slot pairs a card context with one auth session and
 * six byte-array queues. open() must run first, because it creates the sessions and queues that
 * findChannelIndex attaches to a new context.
 */
package com.telmerex.mobile.sdk.d.a.commands;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.types.FileSettings;
import com.telmerex.mobile.sdk.types.PluginInterfaceSource;
import com.telmerex.mobile.sdk.apdu.command.AuthSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandSession {
    private byte[] keyData;
    private byte[] precondition = new byte[0];
    private HashMap<FileId, FileSettings> fileStates = new HashMap<FileId, FileSettings>();
    /**
     * Bound contexts; position i uses sessions.get(i) and entry i of every queue list.
     */
    private ArrayList<CardContext> channels = new ArrayList<CardContext>(2);
    private ArrayList<AuthSession> sessions = new ArrayList<AuthSession>(2);
    private ArrayList<Queue<byte[]>> readQueues = new ArrayList<Queue<byte[]>>(2);
    private ArrayList<Queue<byte[]>> writeQueues = new ArrayList<Queue<byte[]>>(2);
    private ArrayList<Queue<byte[]>> eraseQueues = new ArrayList<Queue<byte[]>>(2);
    private ArrayList<Queue<byte[]>> lockQueues = new ArrayList<Queue<byte[]>>(2);
    private ArrayList<Queue<byte[]>> accessQueues = new ArrayList<Queue<byte[]>>(2);
    private ArrayList<Queue<byte[]>> sessionQueues = new ArrayList<Queue<byte[]>>(2);

    /**
     * Each call adds two slots of sessions and queues. ConcurrentLinkedQueue lets several threads
     * add and poll without locking.
     */
    public void open() throws Exception {
        for (int i = 0; i < 2; i++) {
            sessions.add(new AuthSession());
            readQueues.add(new ConcurrentLinkedQueue<byte[]>());
            writeQueues.add(new ConcurrentLinkedQueue<byte[]>());
            eraseQueues.add(new ConcurrentLinkedQueue<byte[]>());
            lockQueues.add(new ConcurrentLinkedQueue<byte[]>());
            accessQueues.add(new ConcurrentLinkedQueue<byte[]>());
            sessionQueues.add(new ConcurrentLinkedQueue<byte[]>());
        }
    }

    /**
     * A null value is ignored and the previous key stays. Otherwise a copy is stored, so later
     * changes to the caller's array have no effect.
     */
    public void setKeyData(byte[] value) {
        if (value == null)
            return;
        keyData = value.clone();
    }

    /**
     * Returns a copy, or an empty array if no key was ever set.
     */
    public byte[] getKeyData() {
        return keyData == null ? new byte[0] : keyData.clone();
    }

    public byte[] getPrecondition() {
        return precondition.clone();
    }

    public void setPrecondition(byte[] value) {
        precondition = value.clone();
    }

    public CardContext findChannel(PluginInterfaceSource source) {
        int channel = findChannelIndex(source);
        if (channel == -1)
            return null;
        return channels.get(channel);
    }

    /**
     * A context not yet listed is bound to the slot at the current list size; open() creates only
     * indexes 0 and 1, so a third source finds no slot.
     */
    private int findChannelIndex(PluginInterfaceSource source) {
        final CardContext context = new CardContext(source);
        int index = channels.size();
        final int index_final = channels.indexOf(context);
        // Example: the first source takes slot 0, the second takes slot 1, and a repeat of the
        // first finds 0 through equals in indexOf. A third distinct source gets -1, and
        // findChannel returns null.
        if (index_final == -1 && index >= 2)
            return -1;
        int result = index_final;
        if (result == -1) {
            context.attachQueues(sessions.get(index), readQueues.get(index), writeQueues.get(index),
                    eraseQueues.get(index), lockQueues.get(index), accessQueues.get(index),
                    sessionQueues.get(index));
            channels.add(index, context);
            result = index;
        }
        return result;
    }

    public void putFileState(FileId filename, boolean readProtected, boolean writeProtected, boolean invalid, boolean defaultFile) {
        FileSettings settings = new FileSettings(filename, readProtected, writeProtected, invalid, defaultFile);
        fileStates.put(filename, settings);
    }

    /**
     * Returns false and changes nothing when the file has no settings yet; otherwise stores a new
     * settings object in place of the old one.
     */
    public boolean updateFileState(FileId filename, boolean readProtected, boolean writeProtected, boolean invalid) {
        boolean found = false;
        FileSettings oldSettings = getFileState(filename);
        if (oldSettings != null) {
            boolean def = oldSettings.isValid();
            FileSettings updated = new FileSettings(filename, readProtected, writeProtected, invalid, def);
            fileStates.put(filename, updated);
            found = true;
        }
        return found;
    }

    public void removeFileState(FileId filename) {
        fileStates.remove(filename);
    }

    /**
     * Returns null for an unknown file.
     */
    public FileSettings getFileState(FileId filename) {
        if (fileStates.containsKey(filename))
            return fileStates.get(filename);

        return null;
    }

    /**
     * Returns the first settings marked as default file, or null. HashMap iteration order is
     * unspecified, so with several default files any one of them may come back.
     */
    public FileSettings findActiveState() {
        FileSettings actvFile = null;
        Collection<FileSettings> settings = fileStates.values();
        for (FileSettings current : settings)
            if (current.isDefaultFile()) {
                actvFile = current;
                break;
            }
        return actvFile;
    }

    /**
     * Returns the first project-default settings whose file's project id equals the argument, or
     * null. Which of several matches is returned is likewise unspecified.
     */
    public FileSettings findStateBySize(long version) {
        FileSettings match = null;
        Collection<FileSettings> settings = fileStates.values();
        for (FileSettings current : settings)
            if (current.isProjectDefault() && (current.getFileIdentifier().getProjectId() == version)) {
                match = current;
                break;
            }
        return match;
    }
}
