/*
 * Collects, for one item guid, the FolderData entries tied to it. They are built either from REST
 * import rows filtered by itemId or from the local classifications table rows for that guid.
 */
package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

// Class that maps a guid to any folder data ids that the guid has mapped to it
public class ItemViewFolderDataMap {
    public String guid;
    public ArrayList<FolderData> folderDataAL;

    /**
     * Only import rows whose itemId equals guid add an entry, and each entry is given the whole
     * radios list. folderDataAL stays null when the imports are null or empty, and a null guid
     * makes equals throw if any rows exist.
     */
    public ItemViewFolderDataMap(String guid, ArrayList<ContentValues> cvRestFolderImports, ArrayList<ContentValues> cvRestFolderRadios) {
        this.guid = guid;
        if (cvRestFolderImports != null && !cvRestFolderImports.isEmpty()) {
            folderDataAL = new ArrayList<>();
            for (ContentValues cv : cvRestFolderImports) {
                String folderItemId = cv.getAsString("itemId");
                if (guid.equals(folderItemId)) {
                    folderDataAL.add(new FolderData(cv.getAsString("classificationId"), cvRestFolderRadios));
                }
            }
        }
    }

    /**
     * folderDataAL stays null when the guid from the row is invalid. It is an empty list when the
     * table returns no rows for that guid.
     */
    public ItemViewFolderDataMap(SmartModuleActivity activity, String smartAppId, ContentValues cvItemView) {
        guid = cvItemView.getAsString("guid");
        if (AppUtility.isValidString(guid)) {
            folderDataAL = new ArrayList<>();
            ClassificationsTable table = new ClassificationsTable(activity, smartAppId);
            ArrayList<ContentValues> cvFolderDataAL = table.getFolderDataByGuid(guid);
            if (AppUtility.isValidArrayList(cvFolderDataAL)) {
                for (ContentValues cv : cvFolderDataAL) {
                    folderDataAL.add(new FolderData(cv));
                }
            }
        }
    }

    @Override
    public String toString() {
        return "GuidToFolderDataMap{" +
                "guid='" + guid + '\'' +
                ", folderDataAL=" + folderDataAL +
                '}';
    }
}
