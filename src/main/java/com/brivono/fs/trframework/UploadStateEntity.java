/*
 * Extends the TRDebugLogV1 record with one integer upload_state column. Each DbRecord override
 * calls the parent first and then appends or reads upload_state, so that column comes after every
 * parent column in the names, the types and the content values.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

class UploadStateEntity extends TRDebugLogV1 {

    private Integer uploadState;

    public Integer getUploadState() {
        return uploadState;
    }

    public void setUploadState(Integer uploadState) {
        this.uploadState = uploadState;
    }

    /**
     * Sets upload_state back to 0.
     */
    public void resetUploadState() {
        this.setUploadState(0);
    }

    @Override
    public String[] getColumnNames() {
        // Copies the parent names and appends upload_state last; a parent with 5 columns gives 6
        // here, index-aligned with getColumnTypes.
        String[] s = super.getColumnNames();
        List<String> l = new ArrayList<>();
        for (String s1 : s) {
            l.add(s1);
        }
        l.add("upload_state");

        String[] result = new String[l.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = l.get(i);
        }

        return result;
    }

    @Override
    public String[] getColumnTypes() {
        String[] s = super.getColumnTypes();
        List<String> l = new ArrayList<>();

        for (String s1 : s) {
            l.add(s1);
        }

        // Type for upload_state, at the same last index as its name in getColumnNames.
        l.add("INTEGER(4)");

        String[] result = new String[l.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = l.get(i);
        }

        return result;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        ContentValuesUtil.putObject(contentValues, "upload_state", getUploadState());
        return contentValues;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        // Parent fields load first; the cursor must include the upload_state column.
        this.setUploadState(cursor.getInt(cursor.getColumnIndex("upload_state")));
    }

    public UploadStateEntity() {
        super();
    }
}
