/*
 * Keeps an inspection's checklist answers on the device, one row per item tagged with the
 * inspection id. saveInspection swaps the whole set for one id inside a transaction.
 * getInspectionAll reads that set back as InspectionChkModel objects, in the order it was
 * inserted. Both methods leave the rows of other ids alone.
 */
package com.sylanex.oxmaint.inspection.draft_inspection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Device-only store of the answers of an inspection in progress (database "draft_inspection"),
 * keyed by the inspection id Step1 sets. Step2 writes the rows, Step3 and InspectionPDF read them.
 */
public class DraftDB extends SQLiteOpenHelper {

    private static final String TABLE = "inspection_item";

    public DraftDB(Context context) {
        // Version 1 with an empty onUpgrade, so raising this number leaves the existing table as
        // it is.
        super(context, "draft_inspection", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT with no key, so uniqueness per id comes only from saveInspection
        // deleting before it inserts.
        db.execSQL("CREATE TABLE " + TABLE + " (inspection_id TEXT, item_id TEXT, item TEXT,"
                + " condition TEXT, type TEXT, range TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the answers stored for this inspection by the given ones. */
    public void saveInspection(String inspectionId, List<InspectionChkModel> items) {
        SQLiteDatabase db = getWritableDatabase();
        // If anything throws before setTransactionSuccessful, endTransaction rolls back and the
        // previous answers survive.
        db.beginTransaction();
        try {
            // Saving 3 items and later 2 for the same id leaves exactly those 2 rows.
            db.delete(TABLE, "inspection_id = ?", new String[]{inspectionId});
            for (InspectionChkModel m : items) {
                ContentValues values = new ContentValues();
                values.put("inspection_id", inspectionId);
                values.put("item_id", m.getItem_id());
                values.put("item", m.getItem());
                values.put("condition", m.getCondition());
                values.put("type", m.getType());
                values.put("range", m.getRange());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The answers of one inspection, in the order they were saved. */
    public ArrayList<InspectionChkModel> getInspectionAll(String inspectionId) {
        ArrayList<InspectionChkModel> list = new ArrayList<>();
        // Prefixing "" turns a null id into the text "null" instead of a null bind argument.
        // Ordering by rowid returns rows in the order saveInspection inserted them, and the cursor
        // closes when the try block ends.
        try (Cursor c = getReadableDatabase().query(TABLE, null, "inspection_id = ?",
                new String[]{"" + inspectionId}, null, null, "rowid")) {
            while (c.moveToNext()) {
                InspectionChkModel m = new InspectionChkModel();
                // getColumnIndexOrThrow throws if a column is missing rather than returning -1.
                m.setInspection_id(c.getString(c.getColumnIndexOrThrow("inspection_id")));
                m.setItem_id(c.getString(c.getColumnIndexOrThrow("item_id")));
                m.setItem(c.getString(c.getColumnIndexOrThrow("item")));
                m.setCondition(c.getString(c.getColumnIndexOrThrow("condition")));
                m.setType(c.getString(c.getColumnIndexOrThrow("type")));
                m.setRange(c.getString(c.getColumnIndexOrThrow("range")));
                list.add(m);
            }
        }
        // Empty, not null, when the id has no rows.
        return list;
    }
}
