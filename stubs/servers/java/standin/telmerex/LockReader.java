// Stand-in for a lock's reader: it opens a key file on the phone the way the lock does (select,
// challenge with the file's read key, mutual authentication, MACed block read), over any link.
package standin.telmerex;

import com.telmerex.mobile.sdk.crypto.aes.AesEngine;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

public final class LockReader {
    /** Carries one command frame to the phone and brings its answer back. */
    public interface Link {
        byte[] exchange(byte[] frame) throws Exception;
    }

    /** The phone answered a command with an error status. */
    public static final class Refused extends Exception {
        public final int command;
        public final int status;

        Refused(byte[] answer) {
            super("command " + Integer.toHexString(answer[1] & 0xFF) + " refused with " + Integer.toHexString(answer[2] & 0xFF));
            command = answer[1] & 0xFF;
            status = answer[2] & 0xFF;
        }
    }

    private static final byte[] INIT_BLOCK = "IDCONNECT INIT V".getBytes(StandardCharsets.US_ASCII);
    private final byte[] readKey;
    private final SecureRandom random = new SecureRandom();
    private AesEngine mac;
    private byte[] chain;

    public LockReader(byte[] readKey) {
        this.readKey = readKey.clone();
    }

    /** Reads length bytes at offset of the file (4-byte project id + 12-byte file id). */
    public byte[] readFile(Link link, long projectId, byte[] fileId, int offset, int length) throws Exception {
        byte[] id = new byte[16];
        id[0] = (byte) (projectId >> 24);
        id[1] = (byte) (projectId >> 16);
        id[2] = (byte) (projectId >> 8);
        id[3] = (byte) projectId;
        System.arraycopy(fileId, 0, id, 4, 12);
        check(link.exchange(frame(0x02, id)));
        authenticate(link);
        byte[] command = frame(0x03, new byte[]{(byte) (offset >> 8), (byte) offset, (byte) length});
        command[0] += 8;
        command = concat(command, mac(command));
        byte[] answer = check(link.exchange(command));
        int n = answer[3] & 0xFF;
        byte[] received = Arrays.copyOfRange(answer, answer.length - 8, answer.length);
        if (!Arrays.equals(mac(Arrays.copyOf(answer, answer.length - 8)), received))
            throw new SecurityException("answer MAC wrong");
        return Arrays.copyOfRange(answer, 4, 4 + n);
    }

    private void authenticate(Link link) throws Exception {
        byte[] answer = check(link.exchange(frame(0xF0, new byte[]{0})));
        AesEngine aes = new AesEngine();
        aes.setKey(readKey);
        byte[] challenge = aes.decryptCbc(Arrays.copyOfRange(answer, 3, 19), new byte[16]);
        byte[] own = new byte[16];
        random.nextBytes(own);
        byte[] proof = aes.encryptCbc(concat(own, challenge), INIT_BLOCK);
        answer = check(link.exchange(frame(0xF1, proof)));
        if (!Arrays.equals(Arrays.copyOfRange(answer, 3, 19), aes.encryptEcb(own)))
            throw new SecurityException("phone does not hold the key");
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++)
            seed[i] = (byte) (own[i] ^ challenge[i]);
        AesEngine derive = new AesEngine();
        derive.setKey(seed);
        byte[] encryptionKey = derive.encryptEcb("INITVECTOR KEY4C".getBytes(StandardCharsets.US_ASCII));
        mac = new AesEngine();
        chain = INIT_BLOCK.clone();
        mac.initCmac(encryptionKey, chain);
    }

    private byte[] mac(byte[] data) throws Exception {
        mac.startCmac(data, data.length, chain);
        chain = mac.finishCmac();
        return Arrays.copyOf(chain, 8);
    }

    private static byte[] check(byte[] answer) throws Refused {
        if (answer == null || answer.length < 3 || answer[2] != 0)
            throw new Refused(answer == null ? new byte[]{0, 0, (byte) 0xFF} : answer);
        return answer;
    }

    private static byte[] frame(int command, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(payload.length + 1);
        out.write(command);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
