/*
 * Bit-level buffer over a copy of a byte array with one bit cursor, where bit 0 is the most
 * significant bit of byte 0. read and write copy bits out of or into the buffer near the cursor,
 * stop at the buffer's end and leave the cursor after the last bit handled; seek moves the cursor
 * with no bounds check. CustomBase64 writes characters in and reads whole bytes back, and reads
 * 6-bit groups out.
 */
package com.oblevex.justinmobile.obscured;

import com.google.common.primitives.UnsignedInteger;

public class BitStream
{
    /**
     * Bytes are copied sign-extended, so 0xFF is stored as -1; only bits 0 to 7 are ever tested,
     * so reads are unaffected.
     */
    private int[] bits;
    private int bitPosition;

    public enum Whence
    {
        SET,
        CUR,
        END
    }

    BitStream(final byte[] input)
    {
        this.bits = new int[input.length];

        for(int iter = 0; iter < input.length; ++iter)
        {
            this.bits[iter] = input[iter];
        }

        this.bitPosition = 0;
    }

    public int getBitLength()
    {
        return (this.bits.length * 8);
    }

    public int getPosition()
    {
        return this.bitPosition;
    }

    /**
     * Returns the new cursor; on a 2-byte stream seek(-1, END) gives 15, and seek(-1, CUR) from 6
     * gives 5.
     */
    public int seek( final int offset, final Whence whence )
    {
        switch ( whence )
        {
            case SET:
            {
                this.bitPosition = offset;
                break;
            }
            case CUR:
            {
                this.bitPosition += offset;
                break;
            }
            case END:
            {
                // The length here is in bits, matching the position.
                this.bitPosition = this.getBitLength() + offset;
             break;
            }
        }

        return this.bitPosition;
    }

    /**
     * Reads up to n_bits starting offset bits past the cursor, filling output from the top bit of
     * output[0] downward and changing only the bits it reads; every element it reaches must be
     * non-null. Returns the count read, fewer than n_bits if the buffer ends first, and leaves the
     * cursor after the last bit read, so offset is consumed too. Example: on {0xA5} with cursor 0
     * and output[0] at 0, reading 6 bits sets output[0] to 0xA4, returns 6 and leaves the cursor
     * at 6.
     */
    public int read(UnsignedInteger[] output, final int offset, final int n_bits)
    {
        int position = this.bitPosition + offset;
        UnsignedInteger output_byte = UnsignedInteger.fromIntBits(0);
        UnsignedInteger output_bit = UnsignedInteger.fromIntBits(0);

        UnsignedInteger bits_byte = UnsignedInteger.fromIntBits(position >> 3);
        // The position splits into a byte index and a bit index within that byte, where bit 0 is
        // the most significant; position 13 gives byte 1, bit 5.
        UnsignedInteger bits_mask = UnsignedInteger.fromIntBits(position -  ( bits_byte.intValue() << 3 ));

        // while there are more bits to read and position is inside buffer
        while((position < this.bitPosition + offset + n_bits) && (position < this.getBitLength()))
        {
            if( ( this.bits[bits_byte.intValue()] & (  1 << ( 7 - bits_mask.byteValue() ) ) ) != 0 )
            {
                // set 1
                output[output_byte.intValue()] = UnsignedInteger.fromIntBits(( output[output_byte.intValue()].intValue() | ( 1 <<  ( 7 - output_bit.intValue() ) ) ) &  0xFF );
            }
            else
            {
                // set 0
                int data = (output[output_byte.intValue()].intValue() &  ( 0xFF - (  1 << ( 7 - output_bit.byteValue() ) ) ) );
                output[output_byte.intValue()] = UnsignedInteger.fromIntBits(data & 0xFF);
            }

            ++position;
            if ( bits_mask.intValue() == 7 )
            {
                bits_mask = UnsignedInteger.fromIntBits(0);
                bits_byte = bits_byte.plus(UnsignedInteger.fromIntBits(1));
            }
            else
            {
                bits_mask = bits_mask.plus(UnsignedInteger.fromIntBits(1));
            }

            if ( output_bit.intValue() == 7 )
            {
                output_bit = UnsignedInteger.fromIntBits(0);
                output_byte = output_byte.plus(UnsignedInteger.fromIntBits(1));
            }
            else
            {
                output_bit = output_bit.plus(UnsignedInteger.fromIntBits(1));
            }
        }

        // return the number of bits actually read
        int read_bits = position - this.bitPosition - offset;
        this.bitPosition = position;
        return (read_bits);
    }

    /**
     * Copies n_bits from input, starting offset bits into input rather than into the stream
     * (unlike read), to the cursor, most significant bit first, replacing the bits already there.
     * It stops early at the buffer end and leaves the cursor after the last bit written; writing
     * {0x3C} with offset 2 and 6 bits puts 111100 at the cursor.
     */
    public void write(final byte[] input, final int offset, final int n_bits)
    {
        // current bit position
        int position = this.bitPosition;

        // byte and bit indexes in input and stream
        UnsignedInteger readByte = UnsignedInteger.fromIntBits(offset >> 3);
        UnsignedInteger readBit = UnsignedInteger.fromIntBits(offset - (readByte.intValue() << 3));

        UnsignedInteger writeByte = UnsignedInteger.fromIntBits(position >> 3);
        UnsignedInteger writeBit = UnsignedInteger.fromIntBits(position -  ( writeByte.intValue() << 3 ));

        while((position < this.bitPosition + n_bits) && (position < this.getBitLength()))
        {
            //set a bit to the proper value
            if( ( input[readByte.intValue()] & (  1 << ( 7 - readBit.byteValue() ) ) ) != 0 )
            {
                //set 1
                this.bits[writeByte.intValue()] = (this.bits[writeByte.intValue()] | ( 1 << ( 7 - writeBit.byteValue() ) ) ) &  0xFF ;
            }
            else
            {
                //set 0
                this.bits[writeByte.intValue()] = (this.bits[writeByte.intValue()] & ( 0xFF - (  1 << ( 7 - writeBit.byteValue() ) ) ) ) & 0xFF  ;
            }

            ++position;

            if ( writeBit.intValue() == 7 )
            {
                writeBit = UnsignedInteger.fromIntBits(0);
                writeByte = writeByte.plus(UnsignedInteger.fromIntBits(1));
            }
            else
            {
                writeBit = writeBit.plus(UnsignedInteger.fromIntBits(1));
            }

            if ( readBit.intValue() == 7 )
            {
                readBit = UnsignedInteger.fromIntBits(0);
                readByte = readByte.plus(UnsignedInteger.fromIntBits(1));
            }
            else
            {
                readBit = readBit.plus(UnsignedInteger.fromIntBits(1));
            }

        }

        //correctly update internal pointer
        this.bitPosition = position;
    }
}
