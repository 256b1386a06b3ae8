package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.ui.canvas.ViewConstants;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;

// table contains all of data records for a given module
public class ListDataTable extends SmartDbTableBase {

    // Table name format = "list_data_table_mboid_%s"
    public final static String LIST_DATA_TABLE_FORMAT = "list_data_table_mboid_%s";


    // column names
    public final static String COL_TABLE_VERSION = "version";
    public final static String COL_UPDATE_TIME = "update_time_millis";
    public final static String COL_ITEM_GUID = "guid";
    public final static String COL_KEYWORD = "keyword";
    public final static String COL_CLASSIFICATION = "classification";

    // table version values
    public final static String VERSION_EUGL_NEW = "new eugl";
    public final static String VERSION_EUGL_OLD = "old euql";
    public final static String VERSION_UNKNOWN = "unknown";


    /**
     * Every data table has these TEXT columns right after _id and before the module's own field
     * columns.
     */
    private final static String StaticTextColumns[] = {
            COL_TABLE_VERSION,
            COL_UPDATE_TIME,
            COL_ITEM_GUID,
            COL_KEYWORD,
            COL_CLASSIFICATION,
    };

    // members
    protected ArrayList<ConfigJsonFieldData> mFieldDataAL = new ArrayList<>();

    /**
     * Creates the table with no column list. The createTableIfNotExists overloads below build the
     * column set.
     */
    public ListDataTable(Context context, String moduleId) {
        super(context);

        // create the table
        super.createTableIfNotExists(String.format(LIST_DATA_TABLE_FORMAT, moduleId), null);
    }

    // create if not exists, and also update (by table delete first) if required
    public boolean createTableIfNotExists(JSONArray fieldsJarr) {
        return createTableIfNotExists(new ConfigJsonFieldsData(fieldsJarr));
    }
    /**
     * An existing table whose columns differ from _id + static + field columns is dropped and
     * recreated. Its rows are then reinserted with only the shared columns, and new columns are
     * filled with "". Returns true whatever the outcome.
     */
    public boolean createTableIfNotExists(ConfigJsonFieldsData fields) {
        boolean exists = mDatabaseManager.tableExists(mTableName);
        DebugLog.d("mTableName=" + mTableName + ", exist=" + exists);

        // for the data table, the previous exist table can't be dropped directly
        boolean needUpdate = false;
        UpdateHelper helper = null;
        if (exists) {
            helper = new UpdateHelper();
            int cols = helper.getExistTableValues(fields);
            // cols is the number of columns kept when the column sets differ. Matching column sets
            // give 0, so the table is not dropped.
            needUpdate = (cols > 0) ? true : false;
            DebugLog.d("mTableName=" + mTableName + ", needUpdate=" + needUpdate);
            if (needUpdate) {
                mDatabaseManager.dropTableIfExists(mTableName);
                // Clearing here keeps field columns from earlier loads from being added a second
                // time when the table is rebuilt.
                mFieldDataAL.clear(); // clear the exist data column array list
            }
        }

        // compose the data fields from the field list
        for (ConfigJsonFieldData fieldData: fields.mFieldDataArr) {
            if (fieldData != null) {
                mFieldDataAL.add(fieldData);
            }
        }

        ColumnInfo[] columnInfos = new ColumnInfo[mFieldDataAL.size()];
        for (int c = 0; c < mFieldDataAL.size(); c++) {
            // The SQLite type follows the field type. For example, "text_datetime" gives DATETIME,
            // and any other or unknown type gives TEXT.
            columnInfos[c] = new ColumnInfo(mFieldDataAL.get(c).mColName, getSQLiteDataType(mFieldDataAL.get(c).mDataType).toString());
        }

        // do the create
        doCreateTable(columnInfos);

        // do insert the updated data
        if (needUpdate && helper.getExistValuesAL() != null) {
            // put the exist rows into the updated table
            mDatabaseManager.insertRows(mTableName, helper.getExistValuesAL());
        }
        return true; // create always as a success
    }

    /**
     * Every column given here is created as TEXT.
     */
    public boolean createTableIfNotExists(ArrayList<String> columnAL) {
        // compose the of data fields from the column list
        ColumnInfo[] columnInfos = new ColumnInfo[columnAL.size()];
        for (int c = 0; c < columnAL.size(); c++) {
            columnInfos[c] = new ColumnInfo(columnAL.get(c), "TEXT");
        }

        // do the create
        return doCreateTable(columnInfos);
    }

    /**
     * Column order is _id, then the five static columns, then the given columns. For example, 3
     * field columns give 9 columns in total.
     */
    private boolean doCreateTable(ColumnInfo[] sortedInfo) {
        // res = _id + static-fields + data-fields
        mTableColumns.add(new ColumnInfo("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"));

        // always to save the static info first
        for (String str: StaticTextColumns) {
            mTableColumns.add(new ColumnInfo(str, "TEXT"));
        }

        Collections.addAll(mTableColumns, sortedInfo);

        return createTableIfNotExists();
    }

    ////////////// if value exists ? /////////////////
    public boolean containsItem(String itemGuid) {
        String[] selectArgs = {itemGuid};
        Cursor cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_ITEM_GUID, selectArgs, null);
        boolean result = false;
        if (cursor != null && cursor.getCount() > 0) result = true;
        if (cursor != null) cursor.close();
        mDatabaseManager.closeDatabase();

        DebugLog.d("mTableName=" + mTableName + ", result=" + result);
        return result;
    }

    /**
     * With override, the rows are removed but the schema is kept. With setTime, every row gets the
     * same millisecond timestamp as text. Null or empty contents return false without touching the
     * table, so override does not clear it then.
     */
    public boolean insertContentsToDataTable(ArrayList<ContentValues> contents, boolean override, boolean setTime) {
        boolean result = false;
        if (contents != null && contents.size() > 0) {
            if (override) {
                mDatabaseManager.emptyTable(mTableName); // this doesn't "drop", just removes rows
            }

            // all columns should already grouped, so directly insert to database, with one shot
            if (setTime) {
                String millis = Long.toString(System.currentTimeMillis());
                for (ContentValues contentValues: contents) {
                    contentValues.put(COL_UPDATE_TIME, millis);
                }
            }
            long rowId = insertRows(contents);
            // A negative row id from the batch insert means it failed.
            if (rowId >= 0) result = true;
        }

        DebugLog.d("mTableName=" + mTableName, "resetTable=" + override, "result=" + result);

        return result;
    }

    ////////////// alert to the custom classification ? /////////////////
    public ArrayList<ContentValues> getCustomAlertValuesAL(String itemGuid, String baseColumnName, String sortColumnName) {
        ArrayList<ContentValues> sqLiteContentsAL;

        if (AppUtility.isValidString(itemGuid)) {
            String[] selectArgs = {itemGuid};
            String whereClause = DatabaseUtilities.formQuerySelection(COL_ITEM_GUID, selectArgs);

            if (AppUtility.isValidString(sortColumnName) && AppUtility.isValidString(baseColumnName)) {
                String[] singleColumns = {COL_ITEM_GUID, baseColumnName, sortColumnName};
                sqLiteContentsAL = getContentValues(singleColumns, whereClause, selectArgs, null);
            } else if (AppUtility.isValidString(sortColumnName)) {
                String[] singleColumns = {COL_ITEM_GUID, sortColumnName};
                sqLiteContentsAL = getContentValues(singleColumns, whereClause, selectArgs, null);
            } else if (AppUtility.isValidString(baseColumnName)) {
                String[] singleColumns = {COL_ITEM_GUID, baseColumnName};
                sqLiteContentsAL = getContentValues(singleColumns, whereClause, selectArgs, null);
            } else {
                String[] singleColumns = {COL_ITEM_GUID};
                sqLiteContentsAL = getContentValues(singleColumns, whereClause, selectArgs, null);
            }
        } else {
            if (AppUtility.isValidString(sortColumnName) && AppUtility.isValidString(baseColumnName)) {
                String[] singleColumns = {COL_ITEM_GUID, baseColumnName, sortColumnName};
                sqLiteContentsAL = getContentValues(singleColumns, null, null, null);
            } else if (AppUtility.isValidString(sortColumnName)) {
                String[] singleColumns = {COL_ITEM_GUID, sortColumnName};
                sqLiteContentsAL = getContentValues(singleColumns, null, null, null);
            } else if (AppUtility.isValidString(baseColumnName)) {
                String[] singleColumns = {COL_ITEM_GUID, baseColumnName};
                sqLiteContentsAL = getContentValues(singleColumns, null, null, null);
            } else {
                String[] singleColumns = {COL_ITEM_GUID};
                sqLiteContentsAL = getContentValues(singleColumns, null, null, null);
            }
        }
        return sqLiteContentsAL;
    }


    // use RawQuery() to execute a joint-query, return the related content-value array list
    // SELECT * FROM [tablename] INNER JOIN [classifyItem/classCat] ON itemId = guid WHERE classificationId = x;
    public ArrayList<ContentValues> rawQueryClassification(String tableName, String classifyId, boolean closeDb) {
        // For example, tableName "t" gives "SELECT * FROM <data table> INNER JOIN t ON itemId =
        // guid WHERE classificationId = ?". classifyId is bound as an argument, not put into the
        // text.
        String sql = String.format("SELECT * FROM %s INNER JOIN %s ON %s = %s WHERE %s = ?", mTableName, tableName, ClassificationsTable.COL_ITEM_ID, COL_ITEM_GUID, ClassificationsTable.COL_CLASSIFICATION_ID);
        String[] classCatId = {classifyId}; // not the parent Id
        DebugLog.d("sql=" + sql);
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        Cursor cursor = db.rawQuery(sql, classCatId);
        ArrayList<ContentValues> itemContents = getContentValuesAL(cursor);
        // When closeDb is false, the database stays open for the caller.
        if (closeDb) db.close();

        return itemContents;
    }


    ////////////// QUERY for list vs search, including category option ////////////////////////
    // we already know the keywords and refinement keywords by the current module, and if there is some category selection, we use it to query data table
    public static String fullQueryListDataTable(SmartModuleActivity activity, String dataTableName, String classItemTableName, String classCatTableName, String classId){
        return fullQueryListDataTable(activity, dataTableName, classItemTableName, classCatTableName, classId, null, -1);
    }
    public static String fullQueryListDataTable(SmartModuleActivity activity, String dataTableName, String classItemTableName, String classCatTableName, String classId, String orderByClause){
        return fullQueryListDataTable(activity, dataTableName, classItemTableName, classCatTableName, classId, orderByClause, -1);
    }
    /**
     * Builds the SQL text only and does not run it. A limit of -1 means no LIMIT clause. Single
     * quotes in keywords and classId are doubled before they go into the text.
     */
    public static String fullQueryListDataTable(SmartModuleActivity activity, String dataTableName, String classItemTableName, String classCatTableName, String classId, String orderByClause, int limit){
        KeywordProperty[] keywords = activity.getCurModuleSearchKeywords();
        KeywordProperty[] refineKeywords = activity.getCurModuleRefineKeywords();
        DebugLog.d("refreshListFragment: keywords=" + keywords);
        String query;

        // With a category, the query starts from the category table as c, and the data table is
        // joined in as d. Without one, it reads the data table as d directly.
        if (AppUtility.isValidString(classId)) {
            query = "SELECT DISTINCT d.* FROM " + classCatTableName + " c ";
        } else {
            query = "SELECT DISTINCT d.* FROM " + dataTableName + " d ";
        }

        String clause_select = "";
        if (keywords != null && keywords.length > 0) {
            ArrayList<String> keywordWds = new ArrayList<>();
            for (KeywordProperty keyword: keywords) {
                if (keyword.mActive)
                    keywordWds.add(keyword.mKeyword);
            }
            if (keywordWds.size() > 0) {
                for (int key = 0; key < keywordWds.size(); key++) {
                    // For example, the active keywords "a" and "b" give "d.keyword LIKE '%a%' AND
                    // d.keyword LIKE '%b%' ". Inactive keywords are skipped.
                    clause_select += "d.keyword LIKE '%" + String.valueOf(keywordWds.get(key)).replace("'", "''") + "%' ";
                    if (key + 1 < keywordWds.size())
                        clause_select += "AND ";
                }
            }
        }
        if (refineKeywords != null && refineKeywords.length > 0) {
            ArrayList<String> keywordWds = new ArrayList<>();

            for (KeywordProperty keyword: refineKeywords) {
                if (keyword.mActive)
                    keywordWds.add(keyword.mKeyword);
            }
            if (keywordWds.size() > 0) {
                // AND joins the search-keyword part to the refinement group, which is wrapped in
                // parentheses so its OR terms stay inside it.
                if (clause_select != "") {
                    clause_select +=  "AND ";
                }
                clause_select += "( ";
                for (int key=0; key<keywordWds.size(); key++){
                    clause_select += "d.classification LIKE '%"+ String.valueOf(keywordWds.get(key)).replace("'", "''") +"%' ";
                    // Refinement terms are joined by AND when the module requires all of them to
                    // match, and by OR otherwise.
                    if (key+1<keywordWds.size()) //check if there is another keyword following this one
                        if (activity.isCurModuleRefineMatchAll())
                            clause_select += "AND ";
                        else
                            clause_select += "OR ";
                }
                clause_select += ") ";
            }
        }
        // category selected case
        if (AppUtility.isValidString(classId)) {
            if (AppUtility.isValidString(classCatTableName) && AppUtility.isValidString(classItemTableName)) {
                query += String.format("JOIN %s cti ON c.%s = cti.%s JOIN %s d ON cti.%s = d.%s ", classItemTableName, ClassOptionsTable.COL_ITEM_ID, ClassificationsTable.COL_CLASSIFICATION_ID, dataTableName, ClassificationsTable.COL_ITEM_ID, ListDataTable.COL_ITEM_GUID);
            }
            if (clause_select != "") clause_select += "AND ";
            // The category filter is always ANDed onto any keyword conditions.
            clause_select += String.format("c.%s == '%s' ", ClassOptionsTable.COL_ITEM_ID, classId.replace("'", "''"));
        }
        if (clause_select != "") {
            query += "WHERE " + clause_select;
        }

        if (AppUtility.isValidString(orderByClause)) {
            // ORDER BY must come before LIMIT. orderByClause is appended as is.
            query += " ORDER BY " + orderByClause;
        }
        if (limit > -1) {
            query += " LIMIT " + limit;
        }

        DebugLog.d("fullQuery built as : " + query);
        return query;
    }

    // only used internally to validate the data-field-types, including
    // "text_email", "text_phone", "text_label",... will be merged to a single TEXT
    private SQLiteDataType getSQLiteDataType(String fTypeStr) {
        // A null, empty or unrecognized type name falls back to TEXT rather than throwing.
        if (fTypeStr == null || fTypeStr.length() == 0) {
            return SQLiteDataType.TEXT;
        }

        ViewConstants.FieldType type;
        try {
            type = ViewConstants.FieldType.valueOf(fTypeStr);
        } catch (IllegalArgumentException iae) {
            return SQLiteDataType.TEXT;
        }

        switch(type) {
            case text_label:
            case url_web:
            case url_audio:
            case url_video:
            case text_address:
            case text_phone:
            case text_email:
            case text_memo:
            case text_html:
            case img_icon:
            case img_thumbnail:
            case img_full:
                return SQLiteDataType.TEXT; // these data content are all text, I mean string...
            case text_datetime:
                return SQLiteDataType.DATETIME;
            default:
                return SQLiteDataType.TEXT; // default return date type is TEXT
        }
    }

    /**
     * getSQLiteDataType returns only TEXT and DATETIME.
     */
    private enum SQLiteDataType {
        TEXT,
        BLOB,
        DATETIME,
        INTEGER,
        NUMERIC,
    }

    /**
     * Holds the existing rows while the table is dropped and recreated, so the data survives a
     * schema change.
     */
    private class UpdateHelper {
        private ArrayList<String> mNewColumnAL = null;
        private ArrayList<ContentValues> mExistValuesAL = null;

        public ArrayList<ContentValues> getExistValuesAL() {
            return mExistValuesAL;
        }

        /**
         * Returns the number of columns kept from the existing table when its columns differ from
         * the new ones, and saves its rows for reinsertion. Zero tells the caller not to rebuild.
         */
        public int getExistTableValues(ConfigJsonFieldsData newFields) {
            // two lists are needed, one is about exist data field list, another one is about new query values list
            Cursor cursor = mDatabaseManager.queryTableFirstRow(mTableName);
            String[] existCols = null;
            if (cursor != null) {
                existCols = cursor.getColumnNames();
                cursor.close();
            }
            for (int i = 0; existCols != null && i < existCols.length; i++) {
                DebugLog.d("i=" + i + ", existColumn=" + existCols[i]);
            }

            // initialize new table columns
            if (initNewColumns(newFields) == 0) return 0;

            // check the new fields list and exist fields list are matched or not
            ArrayList<String> projectColumns = getProjection(existCols);
            if (projectColumns == null) {
                return 0;
            }

            String[] columnArray = new String[projectColumns.size()];
            for (int i = 0; i < columnArray.length; i++) {
                columnArray[i] = projectColumns.get(i);
            }

            // Only columns present in both the old and the new schema are read, so data in removed
            // fields is not kept.
            cursor = mDatabaseManager.queryTable(mTableName, columnArray);

            // query the rows one by one
            int rows = 0;
            if (cursor != null && cursor.moveToFirst()) {
                rows = cursor.getCount();
                DebugLog.d("getExistTableValues: rows to copy from exist table=" + rows);
                if (rows > 0) {
                    mExistValuesAL = new ArrayList<ContentValues>();
                    for (int i = 0; i < rows; i++) {
                        ContentValues values = getRowValues(cursor, i, columnArray);
                        // Columns new to the schema get the given empty value, so every saved row
                        // has every new column.
                        addNewColumns(values, "");
                        mExistValuesAL.add(values);
                    }
                }
                cursor.close();
                mDatabaseManager.closeDatabase();
            } else if (cursor != null) {
                cursor.close();
                mDatabaseManager.closeDatabase();
            }
            return columnArray.length;
        }

        private int initNewColumns(ConfigJsonFieldsData newFields) {
            DebugLog.d();
            mNewColumnAL = new ArrayList<>();
            mNewColumnAL.add("_id");
            // new table must contain all of static columns as well
            for (String colName: StaticTextColumns) {
                mNewColumnAL.add(colName);
            }
            // add the new columns
            for (ConfigJsonFieldData newField: newFields.mFieldDataArr) {
                if (newField != null) {
                    mNewColumnAL.add(newField.mColName);
                    DebugLog.d("col=" + newField.mColName);
                }
            }
            return mNewColumnAL.size();
        }

        // some columns will be added... make sure all are filled
        private void addNewColumns(ContentValues values, String emptyValue) {
            for (String newColumn: mNewColumnAL) {
                if (!values.containsKey(newColumn))
                    values.put(newColumn, emptyValue);
            }
        }

        /**
         * Every value is read with getString, so reinserted values are text whatever their old
         * type.
         */
        private ContentValues getRowValues(Cursor cursor, int rowIndex, String[] columns) {
            if (cursor != null && cursor.moveToPosition(rowIndex)) {
                ContentValues values = new ContentValues();
                for (String column: columns) {
                    int colIndex = cursor.getColumnIndex(column);
                    String colValue = cursor.getString(colIndex);
                    values.put(column, colValue);
                }
                return values;
            }
            return null;
        }

        // collect the exist columns which are also in the new table, only when the column sets differ
        private ArrayList<String> getProjection(String[] existCols) {
            DebugLog.d("getProjection: new table columns=" + mNewColumnAL.size() + ", existing cols=" + (existCols != null ? existCols.length : 0));
            ArrayList<String> projectColumns = null;
            if (existCols != null && existCols.length > 0) {
                boolean match = matchColumns(existCols);
                DebugLog.d("getProjection: match=" + match);
                if (!match) {
                    projectColumns = new ArrayList<>();
                    // add one by one
                    for (String existCol : existCols) {
                        if (mNewColumnAL.contains(existCol)) {
                            projectColumns.add(existCol);
                            DebugLog.d("getExistTableValues: col=" + existCol);
                        }
                    }
                }
            }
            return projectColumns;
        }

        // not only the from, but also to should be checked
        private boolean matchColumns(String[] existCols) {
            // from to?
            for (String existCol: existCols) {
                if (!mNewColumnAL.contains(existCol)) {
                    DebugLog.d("matchColumns: existCol=" + existCol);
                    return false;
                }
            }

            ArrayList<String> existColAL = new ArrayList<>(Arrays.asList(existCols));
            // to from?
            for (String newCol: mNewColumnAL) {
                if (!existColAL.contains(newCol)) {
                    DebugLog.d("matchColumns: newCol=" + newCol);
                    return false;
                }
            }

            return true;
        }
    }
}
