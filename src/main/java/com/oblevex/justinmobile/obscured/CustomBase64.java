/*
 * Converts between bytes and text over a 62-character alphabet, using BitStream for bit access.
 * Most characters carry 6 bits, but since only 62 symbols exist, 6-bit groups that start with
 * 11110 or 11111 become the characters at indexes 60 and 61 and carry just those 5 bits. A final
 * character carries only the bits needed to reach a byte boundary; 0xFF encodes as "z7" and
 * decodes back to {0xFF}.
 */
package com.oblevex.justinmobile.obscured;

import com.google.common.primitives.UnsignedInteger;

public class CustomBase64
{
    private static String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Returns an empty array for an empty string, a character outside the alphabet, or a final
     * character that does not fit the remaining bits.
     */
    public static byte[] decode(final String string)
    {
        final byte[] zeroData = {};

        final BitStream bitstream = new BitStream(new byte[string.length() * 6 / 8]);

        // String must not be empty
        if ( string.length() < 1 )
        {
            return zeroData;
        }

        // String must contain only allowed characters
        for(int iter = 0; iter < string.length(); ++iter)
        {
            if ( !ALPHABET.contains(string.subSequence(iter,iter+1)))
            {
                return zeroData;
            }
        }

        for ( int iter = 0; iter < string.length(); ++iter )
        {
            final char c = string.charAt(iter);

            final int data = ALPHABET.indexOf(c);

            if ( data == -1 )
            {
                return zeroData;
            }

            // 6 bits shall be written at once the padding bits are 0 (as it's aligned on last byte boundary)
            if (iter == (string.length() - 1))
            {
                // last data block is only 6 bits
                // but BitStream will write them aligned to byte boundary.
                final int bits = bitstream.getPosition() % 8;

                // A position already on a byte boundary leaves no room for a final character, so
                // the input is rejected.
                if (bits == 0)
                {
                    return zeroData;
                }

                // pad right with zeroes until next boundary
                final int padding = 8 - bits;

                // padding bit shall be 0x00
                if ((data >> (8 - bits)) > 0)
                {
                    return zeroData;
                }

                // The value is shifted so that its low padding bits sit at the top of the byte;
                // with 6 bits already written, padding is 2 and a final value of 3 writes the bits
                // 11.
                bitstream.write(new byte[] { (byte) (data << bits) }, 0, padding);
            }
            else
            {
                if (data == 60) //60 == 0x3C
                {
                    bitstream.write(new byte[] { (byte) 0xF0 }, 0, 5);
                }
                else if (data == 61)//61 == 0x3D
                {
                    bitstream.write(new byte[] { (byte) 0xF8 }, 0, 5);
                }
                else
                {
                    // Offset 2 skips the two unused top bits, so the character's full 6-bit value
                    // is written.
                    bitstream.write(new byte[] { (byte) data }, 2, 6);
                }
            }
        }

        final int data_len = bitstream.getPosition() / 8;

        final UnsignedInteger[] data = new UnsignedInteger[data_len];
        for (int iter = 0; iter < data_len; ++iter)
        {
            data[iter] = UnsignedInteger.fromIntBits(0);
        }

        bitstream.seek(0, BitStream.Whence.SET);
        bitstream.read(data, 0, (data_len * 8));

        final byte[] bytes = new byte[data_len];
        for (int iter = 0; iter < data_len; ++iter)
        {
            bytes[iter] = (byte) data[iter].byteValue();
        }

        return bytes;
    }

    public static String encode( final byte[] input )
    {
        final StringBuffer buffer = new StringBuffer();
        final BitStream bitstream = new BitStream(input);

        final UnsignedInteger[] readByte = new UnsignedInteger[1];

        int readBits = 0;

        // read 6 bits each time, starting from a cleared byte
        readByte[0] = UnsignedInteger.fromIntBits(0);
        while((readBits = bitstream.read(readByte, 0, 6)) == 6)
        {
            // The read leaves the 6 bits at the top of the byte, so shifting by 3 gives the first
            // 5 bits and shifting by 2 gives the whole 6-bit value.
            final byte data = (byte) UnsignedInteger.fromIntBits(readByte[0].intValue() >> 3).byteValue();

            if (data == 0x1F)
            {
                buffer.append(ALPHABET.charAt(61));
                // Only 5 of the 6 bits read are encoded, so the cursor steps back one bit for the
                // next read.
                bitstream.seek(-1, BitStream.Whence.CUR);
            }
            else if (data == 0x1E)
            {
                buffer.append(ALPHABET.charAt(60));
                bitstream.seek(-1, BitStream.Whence.CUR);
            }
            else
            {
                int b64_data = UnsignedInteger.fromIntBits(readByte[0].intValue() >> 2).intValue();
                buffer.append(ALPHABET.charAt(b64_data));
            }

            readByte[0] = UnsignedInteger.fromIntBits(0);
        }

        // applies padding bits in order to get bits to boundary
        if (readBits != 0)
        {
            // A short final read leaves readBits bits at the top of readByte; shifting by 8 -
            // readBits turns them into a value below 2^readBits, so the 3 bits 111 give 7.
            int b64_data = UnsignedInteger.fromIntBits(readByte[0].intValue() >> UnsignedInteger.fromIntBits(8 - readBits).byteValue()).intValue();

            buffer.append(ALPHABET.charAt(b64_data));
        }

        return buffer.toString();
    }
}
