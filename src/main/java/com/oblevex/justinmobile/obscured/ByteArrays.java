/*
 * Static helpers on byte arrays: hex formatting, one-byte rotation, concatenation and single-byte
 * prepend or append, conversions between longs or 24-bit ints and bytes, a right shift by bits
 * across an array, and element-wise OR. Inputs are never modified and array results are newly
 * allocated, except that rotate hands back a one-element argument as is.
 */
package com.oblevex.justinmobile.obscured;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ByteArrays {

    /**
     * Masking with 0xFF drops sign extension, so (byte) -1 gives "FF" instead of "FFFFFFFF".
     */
    public static String toHex(final byte b)
    {
        return String.format("%02X", b & 0xFF);
    }

    public static String toHex(final byte[] bytes)
    {
        final StringBuilder stringBuilder = new StringBuilder();

        for(Byte bb : bytes)
        {
            stringBuilder.append(toHex(bb));
        }

        return stringBuilder.toString();
    }

    /**
     * Returns null for an empty array and the same array for one element; any direction other than
     * LEFT, including null, rotates right.
     */
    public static byte[] rotate(final byte[] value, final RotationDirections.Direction direction )
    {
        if(value.length == 0)
        {
            return null;
        }

        if (value.length == 1)
        {
            return value;
        }

        if (direction == RotationDirections.Direction.LEFT)
        {
            return rotateLeft(value);
        }
        else
        {
            return rotateRight(value);
        }
    }

    /**
     * Moves each byte one place down and wraps the first to the end, so {1, 2, 3} becomes {2, 3,
     * 1}; rotating right gives {3, 1, 2}.
     */
    private static byte[] rotateLeft(final byte[] value) {

        final int value_l = value.length;
        final byte[] value_rot = new byte[value_l];

        final byte last = value[0];
        System.arraycopy(value, 1, value_rot, 0, value_l - 1);
        value_rot[value_l -1] = last;

        return value_rot;
    }

    private static byte[] rotateRight(final byte[] value) {

        final int value_l = value.length;
        final byte[] value_rot = new byte[value_l];

        final byte last = value[value.length -1];
        System.arraycopy(value, 0, value_rot, 1, value_l -1);
        value_rot[0] = last;
        return value_rot;
    }

    /**
     * A null side yields a copy of the other side, and two nulls yield null.
     */
    public static byte[] concat(final byte[] a, final byte[] b)
    {
        if(a == null)
        {
            return copy(b);
        }
        else if(b == null)
        {
            return copy(a);
        }

        int aLen = a.length;
        int bLen = b.length;
        byte[] c= new byte[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    public static byte[] prepend(final byte b, final byte[] _value) {

        final int value_l = _value.length;
        final byte[] value = new byte[value_l + 1];

        System.arraycopy(_value, 0, value, 1, value_l );
        value[0] = b;
        return value;
    }

    public static byte[] append(final byte[] _value, final byte b) {

        final int value_l = _value.length;
        final byte[] value = Arrays.copyOf(_value, value_l + 1);
        value[value_l] = b;
        return value;
    }

    public static byte[] copy(final byte[] data)
    {
        if (data == null) return null;
        return Arrays.copyOf(data, data.length);
    }

    /**
     * ByteBuffer is big-endian by default, so 1L becomes seven zero bytes followed by 0x01.
     */
    public static byte[] toBytes(final long val)
    {
        final ByteBuffer b = ByteBuffer.allocate(8);
        b.putLong(val);
        byte[] result = b.array();

        return result;
    }

    /**
     * Byte i supplies bits 8*i and up, so {0x01, 0x02} gives 0x0201 = 513, whereas bigEndianToLong
     * gives 0x0102 = 258; an empty array gives 0.
     */
    public static long littleEndianToLong(final byte[] byteArray)
    {
        long longValue=0;
        for (int i=0; i< byteArray.length; i++)
        {
            longValue += ((long) byteArray[i] & 0xffL) << (8 * i);
        }
        return longValue;
    }

    public static long bigEndianToLong(final byte[] byteArray)
    {
        long longValue=0;
        for (int i=0; i< byteArray.length; i++)
            longValue = (longValue << 8) + (byteArray[i] & 0xff);
        return longValue;
    }

    /**
     * Shifts the whole array right by shift bits at the same length, filling with zeros from the
     * left and dropping bits that fall off the end. Each output byte takes its low bits from the
     * top of one source byte and its high bits from the bottom of the byte before it; {0xAB, 0xCD}
     * shifted by 4 gives {0x0A, 0xBC}, and shifted by 12 gives {0x00, 0x0A}.
     */
    public static byte[] shiftBits(final byte[] input, final int shift)
    {
        final int value_l = input.length;
        final byte[] result = new byte[value_l];
        int bit_shift = shift % 8;

        if(shift == 0)
        {
            bit_shift = 0;
        }
        else if(bit_shift == 0)
        {
            bit_shift = 8;
        }

        final int byte_shift = shift / 8;
        final int padding_shift = 8 - bit_shift;
        final byte padding_mask = (byte) (((1<<(padding_shift))-1));
        final byte data_mask = (byte) (~padding_mask);

        // padding
        for(int i = 0; i < byte_shift; ++i)
        {
            result[i] = 0;
        }

        // With bit_shift 8 the previous byte already supplies the data, so the source index sits
        // one byte closer than byte_shift.
        final int offset = ((byte_shift != 0 ) &&  ( bit_shift == 8 ) ? byte_shift - 1 : byte_shift);

        for(int i = byte_shift; i < value_l; ++i )
        {
            final int position = (i - offset);
            final byte before = byteOrDefault(input, position - 1, (byte)  0 );
            final byte current = byteOrDefault(input, position, (byte) 0 );

            final byte current_shifted = (byte) (( current >> bit_shift ) & padding_mask);
            final byte before_shifted =(byte)  (( before << padding_shift ) & data_mask);
            final byte value =(byte)  (before_shifted | current_shifted);

            result[i] = value;
        }

        return result;
    }

    /**
     * Returns null when the lengths differ.
     */
    public static byte[] bitwiseOr(final byte[] first, final byte[] second )
    {
        if(first.length != second.length)
        {
            return null;
        }

        final int value_l = first.length;
        final byte[] result = new byte[value_l];

        for(int i = 0; i < value_l; i++)
        {
            final byte result_el = (byte)(first[i] | second[i]);
            result[i] = result_el;
        }

        return result;
    }

    private static byte byteOrDefault(final byte[] input, final int position, final byte defaultValue)
    {
        if(position < 0 || position >= input.length )
        {
            return defaultValue;
        }

        return input[position];
    }

    /**
     * Keeps only the low 24 bits, most significant first: 0x123456 gives {0x12, 0x34, 0x56}, and
     * any higher bits are dropped.
     */
    public static byte[] intToBytes3(final int rawValue)
    {
        final byte[] rawValueBytes = new byte[3];

        rawValueBytes[2] = (byte)(rawValue & 0xff);
        rawValueBytes[1] = (byte)((rawValue >> 8) & 0xff);
        rawValueBytes[0] = (byte)((rawValue >> 16) & 0xff);

        return rawValueBytes;
    }
}
