package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A folder (classification) that an item is filed in: its id and its name.
 */
public class FolderData {
    public String mClassificationId;
    public String mName;

    /**
     * The name comes from the radio option whose "id" is classificationId; null when none is.
     */
    public FolderData(String classificationId, ArrayList<ContentValues> radios) {
        mClassificationId = classificationId;
        if (radios != null) {
            for (ContentValues radio : radios) {
                if (classificationId != null && classificationId.equals(radio.getAsString("id"))) {
                    mName = radio.getAsString("name");
                    break;
                }
            }
        }
    }

    /**
     * From a row of the classifications table.
     */
    public FolderData(ContentValues row) {
        mClassificationId = row.getAsString("classificationId");
        mName = row.getAsString("name");
    }

    @Override
    public String toString() {
        return "FolderData{" + mClassificationId + ", " + mName + "}";
    }
}
