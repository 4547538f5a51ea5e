/*
 * Holds one alias row. The file name can be turned into bytes through ByteUtils.fromString, while
 * wcaid and qualifier are only set here.
 */
package com.telmerex.mobile.sdk.plugin2;

public class AliasRecord {
    private String filename;
    private String wcaid;
    private int qualifier;

    public byte[] toFilenameBytes() {
        return ByteUtils.fromString(filename);
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setWcaid(String wcaid) {
        this.wcaid = wcaid;
    }

    public void setQualifier(int qualifier) {
        this.qualifier = qualifier;
    }
}
