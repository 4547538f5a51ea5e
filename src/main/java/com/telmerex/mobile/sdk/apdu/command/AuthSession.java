/*
 * Runs a challenge-response handshake with a peer and then protects the messages that follow.
 * createChallenge sends 16 random bytes encrypted under a shared key. verifyChallengeResponse
 * checks that the peer echoed them, derives two session keys from both randoms, and loads one as
 * the CMAC key and the other as the CBC key. After that, computeMac, encryptData and decryptData
 * each read and replace one shared chaining vector, so both sides must make the same calls in the
 * same order. reset returns to the unauthenticated state.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.connection.CommandException;
import com.telmerex.mobile.sdk.crypto.aes.AesEngine;
import com.telmerex.mobile.sdk.crypto.aes.CryptoException;

import java.nio.charset.Charset;
import java.util.Arrays;

public class AuthSession {
    private AesEngine aesCipher;
    private byte[] challenge;
    private State state;
    /**
     * Null until verifyChallengeResponse copies initBlock into it; afterwards each MAC tag or last
     * ciphertext block replaces it.
     */
    private byte[] chainingVector = null;
    private byte[] initBlock = "IDCONNECT INIT V".getBytes(Charset.forName("US-ASCII"));
    private byte[] encryptionKey = null;
    private byte[] keyDerivationBlockC = "INITVECTOR KEY4C".getBytes(Charset.forName("US-ASCII"));
    private byte[] macKey = null;
    private byte[] keyDerivationBlockE = "INITVECTOR KEY4E".getBytes(Charset.forName("US-ASCII"));

    private enum State {
        eCS_file_not_authenticated,
        eCS_file_challenge,
        eCS_file_authenticated
    }

    public AuthSession() throws CryptoException {
        this.aesCipher = new AesEngine();
        this.state = State.eCS_file_not_authenticated;
    }

    /**
     * XORs the two 16-byte randoms byte by byte into a seed (e.g. 0x5A and 0x0F give 0x55), loads
     * the seed as the engine key, and ECB-encrypts the two 16-character constant blocks. The
     * previous engine key is overwritten, so anything that needs it must run first.
     */
    private void deriveSessionKeys(byte[] first, byte[] second) throws CommandException {
        byte[] sessionSeed = new byte[16];
        for (int i = 0; i < 16; i++) {
            sessionSeed[i] = (byte) (first[i] ^ second[i]);
        }
        try {
            this.aesCipher.setKey(sessionSeed);
            this.encryptionKey = this.aesCipher.encryptEcb(this.keyDerivationBlockC);
            this.macKey = this.aesCipher.encryptEcb(this.keyDerivationBlockE);
        } catch (CryptoException e) {
            throw new CommandException((byte) 1, e);
        }
    }

    /**
     * Restarts CMAC over the first length bytes with the chaining vector as IV. The full 16-byte
     * tag becomes the next vector but only its first 8 bytes are returned, and failures use code
     * -128.
     */
    public byte[] computeMac(byte[] data, int length) throws CommandException {
        byte[] mac;
        try {
            this.aesCipher.startCmac(data, length, this.chainingVector);
            mac = this.chainingVector = this.aesCipher.finishCmac();
        } catch (CryptoException e) {
            throw new CommandException((byte) -128, e);
        }
        byte[] truncatedMac = new byte[8];
        System.arraycopy(mac, 0, truncatedMac, 0, 8);
        return truncatedMac;
    }

    public byte[] createChallenge(byte[] key) throws CommandException {
        try {
            this.challenge = AesEngine.randomBytes(16);
            // The caller's key stays loaded in the engine, and verifyChallengeResponse decrypts
            // the reply with it.
            this.aesCipher.setKey(key);
            byte[] encryptedChallenge = this.aesCipher.encryptEcb(this.challenge);
            this.state = State.eCS_file_challenge;
            return encryptedChallenge;
        } catch (CryptoException e) {
            throw new CommandException((byte) 1, e);
        }
    }

    public byte[] decryptData(byte[] data) throws CommandException {
        if (data.length < 16) {
            throw new CommandException((byte) 1);
        }
        try {
            byte[] nextVector = new byte[16];
            // The last input block is saved before decrypting because it chains into the next
            // call; for 48 bytes that is bytes 32 to 47.
            System.arraycopy(data, data.length - 16, nextVector, 0, 16);
            byte[] decrypted = this.aesCipher.decryptCbc(data, this.chainingVector);
            this.chainingVector = nextVector;
            return decrypted;
        } catch (Exception e) {
            throw new CommandException((byte) 1, e);
        }
    }

    public byte[] encryptData(byte[] data) throws CommandException {
        try {
            byte[] encrypted = this.aesCipher.encryptCbc(data, this.chainingVector);
            byte[] nextVector = new byte[16];
            // The last output block, not the input, becomes the next IV, and only once encryption
            // has succeeded.
            System.arraycopy(encrypted, encrypted.length - 16, nextVector, 0, 16);
            this.chainingVector = nextVector;
            return encrypted;
        } catch (Exception e) {
            throw new CommandException((byte) 1, e);
        }
    }

    public void reset() {
        this.chainingVector = null;
        this.initBlock = "IDCONNECT INIT V".getBytes(Charset.forName("US-ASCII"));
        this.state = State.eCS_file_not_authenticated;
        this.encryptionKey = null;
        this.macKey = null;
        this.challenge = null;
    }

    public byte[] verifyChallengeResponse(byte[] response) throws CommandException {
        if (this.state != State.eCS_file_challenge) {
            throw new CommandException((byte) 1);
        }
        // Downgrading first means any failure below requires a fresh challenge.
        this.state = State.eCS_file_not_authenticated;
        byte[] decrypted;
        try {
            // Uses the key from createChallenge with initBlock as IV; plaintext bytes 0 to 15 are
            // the peer's random and bytes 16 to 31 the echoed challenge.
            decrypted = this.aesCipher.decryptCbc(response, this.initBlock);
        } catch (CryptoException e) {
            throw new CommandException((byte) 1, e);
        }
        byte[] peerRandom = new byte[16];
        System.arraycopy(decrypted, 0, peerRandom, 0, 16);
        byte[] echoedChallenge = new byte[16];
        System.arraycopy(decrypted, 16, echoedChallenge, 0, 16);
        if (!Arrays.equals(this.challenge, echoedChallenge)) {
            throw new CommandException((byte) -128);
        }
        byte[] encryptedRandom;
        try {
            // Must come before deriveSessionKeys, which replaces the engine key, so the returned
            // random is encrypted under the shared key.
            encryptedRandom = this.aesCipher.encryptEcb(peerRandom);
        } catch (CryptoException e) {
            throw new CommandException((byte) 1, e);
        }
        deriveSessionKeys(peerRandom, echoedChallenge);
        byte[] currentInitBlock = this.initBlock;
        if (currentInitBlock != null) {
            this.chainingVector = (byte[]) currentInitBlock.clone();
        }
        try {
            // The key derived from keyDerivationBlockC goes to CMAC, and the one from
            // keyDerivationBlockE becomes the engine key for encryptData and decryptData.
            this.aesCipher.initCmac(this.encryptionKey, this.chainingVector);
            this.aesCipher.setKey(this.macKey);
        } catch (CryptoException e) {
            throw new CommandException((byte) 1, e);
        }
        this.state = State.eCS_file_authenticated;
        return encryptedRandom;
    }
}
