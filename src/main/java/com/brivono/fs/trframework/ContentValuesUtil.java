package com.brivono.fs.trframework;

import android.content.ContentValues;

/**
 * Static helpers for populating Android {@link ContentValues} objects from various Java types.
 * The {@code put*} methods taking a String key ignore the call if the ContentValues, the key or
 * the value is null. The {@code putObject*} methods use {@code key.toString()} as the column
 * name; {@link #putObject} dispatches to them based on the runtime type of the value.
 */
/*package*/
final class ContentValuesUtil {

    /**
     * Puts a String value into {@code contentValues} under {@code key} if all arguments are non-null.
     * Does nothing if any argument is null.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name to use as the map key
     * @param value         string value to store
     */
    public static void putString(ContentValues contentValues, String key, String value) {
        // A null value skips the put, so an earlier value under the same key stays in place and
        // the column is not set to SQL NULL. putObject with a null value writes an explicit NULL
        // instead.
        if (contentValues != null && key != null && value != null) {
            contentValues.put(key, value);
        }
    }

    /**
     * Puts a Long value into {@code contentValues} under {@code key} if all arguments are non-null.
     * Does nothing if any argument is null.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name to use as the map key
     * @param value         long value to store
     */
    public static void putLong(ContentValues contentValues, String key, Long value) {
        if (contentValues != null && key != null && value != null) {
            contentValues.put(key, value);
        }
    }

    /**
     * Puts an Integer value into {@code contentValues} under {@code key} if all arguments are non-null.
     * Does nothing if any argument is null.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name to use as the map key
     * @param value         integer value to store
     */
    public static void putInteger(ContentValues contentValues, String key, Integer value) {
        if (contentValues != null && key != null && value != null) {
            contentValues.put(key, value);
        }
    }

    /**
     * Puts a Byte value into {@code contentValues} under {@code key} if all arguments are non-null.
     * Does nothing if any argument is null.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name to use as the map key
     * @param value         byte value to store
     */
    public static void putByte(ContentValues contentValues, String key, Byte value) {
        if (contentValues != null && key != null && value != null) {
            contentValues.put(key, value);
        }
    }

    /**
     * Puts a byte array into {@code contentValues} under {@code key} if all arguments are non-null.
     * Does nothing if any argument is null.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name to use as the map key
     * @param value         byte array to store
     */
    public static void putBytes(ContentValues contentValues, String key, byte[] value) {
        if (contentValues != null && key != null && value != null) {
            contentValues.put(key, value);
        }
    }

    /**
     * Puts a Double value into {@code contentValues} under {@code key} if all arguments are non-null.
     * Does nothing if any argument is null.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name to use as the map key
     * @param value         double value to store
     */
    public static void putDouble(ContentValues contentValues, String key, Double value) {
        if (contentValues != null && key != null && value != null) {
            contentValues.put(key, value);
        }
    }

    /**
     * Puts a String value into {@code contentValues} using {@code key}'s {@code toString()}.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param value         string value to store
     */
    public static void putObjectString(ContentValues contentValues, Object key, String value) {
        // Unlike the String-key put methods, there is no null check here: a null contentValues or
        // key throws NullPointerException.
        contentValues.put(key.toString(), value);
    }

    /**
     * Puts a Long value into {@code contentValues} using {@code key}'s {@code toString()}.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param value         long value to store
     */
    public static void putObjectLong(ContentValues contentValues, Object key, Long value) {
        contentValues.put(key.toString(), value);
    }

    /**
     * Puts an Integer value into {@code contentValues} using {@code key}'s {@code toString()}.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param value         integer value to store
     */
    public static void putObjectInteger(ContentValues contentValues, Object key, Integer value) {
        contentValues.put(key.toString(), value);
    }

    /**
     * Puts a Short value into {@code contentValues} using {@code key}'s {@code toString()}.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param value         short value to store
     */
    public static void putObjectShort(ContentValues contentValues, Object key, Short value) {
        contentValues.put(key.toString(), value);
    }

    /**
     * Puts a Byte value into {@code contentValues} using {@code key}'s {@code toString()}.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param value         byte value to store
     */
    public static void putObjectByte(ContentValues contentValues, Object key, Byte value) {
        contentValues.put(key.toString(), value);
    }

    /**
     * Puts a Boolean value into {@code contentValues} using {@code key}'s {@code toString()}.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param value         boolean value to store
     */
    public static void putObjectBoolean(ContentValues contentValues, Object key, Boolean value) {
        contentValues.put(key.toString(), value);
    }

    /**
     * Puts a byte array into {@code contentValues} using {@code key}'s {@code toString()}.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param bytes         primitive byte array to store
     */
    public static void putObjectBytes(ContentValues contentValues, Object key, byte[] bytes) {
        contentValues.put(key.toString(), bytes);
    }

    /**
     * Puts a Float value into {@code contentValues} using {@code key}'s {@code toString()}.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param value         float value to store
     */
    public static void putObjectFloat(ContentValues contentValues, Object key, Float value) {
        contentValues.put(key.toString(), value);
    }

    /**
     * Puts a Double value into {@code contentValues} using {@code key}'s {@code toString()}.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param value         double value to store
     */
    public static void putObjectDouble(ContentValues contentValues, Object key, Double value) {
        contentValues.put(key.toString(), value);
    }

    /**
     * Puts a Character value, stored as a byte, into {@code contentValues} using {@code key}'s
     * {@code toString()}, or puts an explicit null if {@code value} is null.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param value         character value to store, or null to store a SQL null
     */
    public static void putObjectCharacter(ContentValues contentValues, Object key, Character value) {
        if (value == null) {
            contentValues.putNull(key.toString());
        } else {
            // The cast keeps only the low 8 bits of the char: 'A' stores 65, while U+20AC stores
            // 0xAC, which reads back as the byte -84.
            contentValues.put(key.toString(), (byte) value.charValue());
        }
    }

    /**
     * Routes a value to the correct {@code putObject*} method based on its runtime class.
     * Puts an explicit null if {@code value} is null. Supports String, Long, Integer, Short,
     * Byte, Float, Double, Boolean, byte[], Byte[], Character, and enum types.
     * Logs and discards values of unsupported types.
     *
     * @param contentValues the ContentValues object to modify
     * @param key           column name object; its string representation is used as the map key
     * @param value         the value to store, or null to store a SQL null
     */
    public static void putObject(ContentValues contentValues, Object key, Object value) {
        // A null value writes an explicit SQL NULL, unlike the String-key put methods, which skip
        // it. key must be non-null on both paths, since toString() is called on it.
        if (value == null) {
            contentValues.putNull(key.toString());
        } else {
            // Dispatch compares exact runtime classes with ==, so any class not listed falls
            // through to the log branch. In that case nothing is written, and the key stays absent
            // rather than NULL.
            Class type = value.getClass();
            if (type == String.class) {
                putObjectString(contentValues, key, (String) value);
            } else if (type == Long.class || type == Long.TYPE) {
                putObjectLong(contentValues, key, (Long) value);
            } else if (type == Integer.class || type == Integer.TYPE) {
                putObjectInteger(contentValues, key, (Integer) value);
            } else if (type == Short.class || type == Short.TYPE) {
                putObjectShort(contentValues, key, (Short) value);
            } else if (type == Byte.class || type == Byte.TYPE) {
                putObjectByte(contentValues, key, (Byte) value);
            } else if (type == Float.class || type == Float.TYPE) {
                putObjectFloat(contentValues, key, (Float) value);
            } else if (type == Double.class || type == Double.class) {
                putObjectDouble(contentValues, key, (Double) value);
            } else if (type == Boolean.class || type == Boolean.TYPE) {
                putObjectBoolean(contentValues, key, (Boolean) value);
            } else if (type == byte[].class) {
                putObjectBytes(contentValues, key, (byte[]) value);
            } else if (type == Byte[].class) {
                Byte[] srcBytes = (Byte[]) value;
                byte[] dstBytes = new byte[srcBytes.length];
                // Every element must be non-null, since a null element throws NullPointerException
                // from byteValue(). An empty Byte[] stores an empty blob.
                for (int i = 0; i < dstBytes.length; i++) {
                    dstBytes[i] = srcBytes[i].byteValue();
                }
                putObjectBytes(contentValues, key, dstBytes);
            } else if (type == Character.class || type == Character.TYPE) {
                putObjectCharacter(contentValues, key, (Character) value);
            } else if (value instanceof Enum) {
                // Enums are stored by name(), so renaming a constant changes what is written and
                // stops it matching rows already stored.
                putObjectString(contentValues, key, ((Enum) value).name());
            } else {
                // Unsupported types are logged and skipped.
                TrLogger.logDebug(ContentValuesUtil.class,
                        "putObject",
                        new StringBuilder()
                                .append("Field Type ")
                                .append(String.valueOf(type))
                                .append(" cannot be coerced into a type to put into ContentValues")
                                .toString());
            }
        }
    }

}
