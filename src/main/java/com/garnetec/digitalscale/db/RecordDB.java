/*
 * Stores scanned inbound and outbound material records in the SQLite database opened by
 * RecordSQlite and reads them back as ScanBarcodeInboundResp objects. Each method opens the
 * database, does one job and closes it again, so no connection is held between calls. Numeric
 * fields are written as text and parsed back with Integer.parseInt or Double.parseDouble when
 * read. Both list queries reverse the scan order before returning. Inbound rows carry a price
 * column that outbound rows lack, and deleteExcessRecords trims each table to its newest 100 ids.
 */
package com.garnetec.digitalscale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garnetec.digitalscale.http.ScanBarcodeInboundResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordDB {
    private RecordSQlite recordSQlite = null;

    /**
     * Process-wide instance created by the first getInstance(Context) call; later calls return it
     * and ignore their Context.
     */
    private static RecordDB recordDB = null;

    private RecordDB(Context context) {
        recordSQlite = new RecordSQlite(context);
    }

    public static RecordDB getInstance(Context context) {
        if (recordDB == null) {
            recordDB = new RecordDB(context);
        }
        return recordDB;
    }

    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static RecordDB getInstance() {
        return recordDB;
    }

    /**
     * Writes one inbound row and returns whether SQLite accepted it; insert reports failure as -1
     * instead of throwing.
     */
    public boolean addInbound(ScanBarcodeInboundResp scanBarcodeInboundResp) {
        Log.i("add ActionInfo", scanBarcodeInboundResp.toString());
        boolean result = false;
        // The first open can create or upgrade the database through RecordSQlite.onCreate or
        // onUpgrade.
        SQLiteDatabase db = recordSQlite.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(DBConstant.MATERIALID, scanBarcodeInboundResp.getMaterial_id());
        values.put(DBConstant.MATERIALNAME, scanBarcodeInboundResp.getMaterial_name());
        values.put(DBConstant.LITPIC, scanBarcodeInboundResp.getLitpic());
        values.put(DBConstant.BARCODE, scanBarcodeInboundResp.getBarcode());
        values.put(DBConstant.BRAND, scanBarcodeInboundResp.getBrand());
        values.put(DBConstant.SPEC, scanBarcodeInboundResp.getSpec());
        values.put(DBConstant.TIME, scanBarcodeInboundResp.getTime());
        values.put(DBConstant.GROSS_WEIGHT, scanBarcodeInboundResp.getGross_weight());
        // Integer fields are turned into strings with "" + because every column except id is
        // declared text; queryAllInbound parses them back.
        values.put(DBConstant.NUMBER, "" + scanBarcodeInboundResp.getNumber());
        values.put(DBConstant.RUKUID, "" + scanBarcodeInboundResp.getRukuId());
        values.put(DBConstant.NET_WEIGHT, scanBarcodeInboundResp.getNet_weight());
        values.put(DBConstant.UNIT, "" + scanBarcodeInboundResp.getUnit_id());
        // A null expiry date or price is stored as an empty string, not as SQL NULL.
        values.put(DBConstant.EXPIRE_DATE, scanBarcodeInboundResp.getExpire_date() != null ? scanBarcodeInboundResp.getExpire_date() : "");
        values.put(DBConstant.PRICE, scanBarcodeInboundResp.getPrice() != null ? scanBarcodeInboundResp.getPrice() : "");
        result = db.insert(DBConstant.TABLE_NAME_RECORD_INBOUND, null, values) != -1;
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closing here means the next call reopens the database through the helper.
        db.close();
        return result;
    }

    /**
     * Same mapping as addInbound for the outbound table, except that no price is written because
     * record_outbound has no price column.
     */
    public boolean addOutbound(ScanBarcodeInboundResp scanBarcodeInboundResp) {
        Log.i("add ActionInfo", scanBarcodeInboundResp.toString());
        boolean result = false;
        SQLiteDatabase db = recordSQlite.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(DBConstant.MATERIALID, scanBarcodeInboundResp.getMaterial_id());
        values.put(DBConstant.MATERIALNAME, scanBarcodeInboundResp.getMaterial_name());
        values.put(DBConstant.LITPIC, scanBarcodeInboundResp.getLitpic());
        values.put(DBConstant.BARCODE, scanBarcodeInboundResp.getBarcode());
        values.put(DBConstant.BRAND, scanBarcodeInboundResp.getBrand());
        values.put(DBConstant.SPEC, scanBarcodeInboundResp.getSpec());
        values.put(DBConstant.TIME, scanBarcodeInboundResp.getTime());
        values.put(DBConstant.GROSS_WEIGHT, scanBarcodeInboundResp.getGross_weight());
        values.put(DBConstant.NUMBER, "" + scanBarcodeInboundResp.getNumber());
        values.put(DBConstant.RUKUID, "" + scanBarcodeInboundResp.getRukuId());
        values.put(DBConstant.NET_WEIGHT, scanBarcodeInboundResp.getNet_weight());
        values.put(DBConstant.UNIT, "" + scanBarcodeInboundResp.getUnit_id());
        values.put(DBConstant.EXPIRE_DATE, scanBarcodeInboundResp.getExpire_date() != null ? scanBarcodeInboundResp.getExpire_date() : "");

        result = db.insert(DBConstant.TABLE_NAME_RECORD_OUTBOUND, null, values) != -1;
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return result;
    }

    /**
     * Loads every inbound row into a list. An empty table gives an empty list, while a NULL or
     * non-integer material_id, rukuId or unit makes Integer.parseInt throw NumberFormatException
     * out of this method.
     */
    public List<ScanBarcodeInboundResp> queryAllInbound() {
        SQLiteDatabase db = recordSQlite.getReadableDatabase();
        List<ScanBarcodeInboundResp> result;
        String sql = "select * from " + DBConstant.TABLE_NAME_RECORD_INBOUND;
        Cursor cursor = db.rawQuery(sql, null);
        result = new ArrayList<>(cursor.getCount());
        // 循环向下移动指针，并获取游标对应的数据存储到集合
        for (boolean isHave = cursor.moveToFirst(); isHave; isHave = cursor.moveToNext()) {
            // Column indexes are looked up again on every row, though they stay the same for the
            // whole cursor.
            int idxMaterialId = cursor.getColumnIndex(DBConstant.MATERIALID);
            int idxMaterialName = cursor.getColumnIndex(DBConstant.MATERIALNAME);
            int idxLitPic = cursor.getColumnIndex(DBConstant.LITPIC);
            int idxBarcode = cursor.getColumnIndex(DBConstant.BARCODE);
            int idxBrand = cursor.getColumnIndex(DBConstant.BRAND);
            int idxSpec = cursor.getColumnIndex(DBConstant.SPEC);
            int idxTime = cursor.getColumnIndex(DBConstant.TIME);
            int idxGross = cursor.getColumnIndex(DBConstant.GROSS_WEIGHT);
            int idxNet = cursor.getColumnIndex(DBConstant.NET_WEIGHT);
            int idxNumber = cursor.getColumnIndex(DBConstant.NUMBER);
            int idxRukuId = cursor.getColumnIndex(DBConstant.RUKUID);
            int idxUnitId = cursor.getColumnIndex(DBConstant.UNIT);
            int idxExpireDate = cursor.getColumnIndex(DBConstant.EXPIRE_DATE);
            int idxPrice = cursor.getColumnIndex(DBConstant.PRICE);
            // 获取游标对应的数据
            String materialId = cursor.getString(idxMaterialId);
            String materialName = cursor.getString(idxMaterialName);
            String litpic = cursor.getString(idxLitPic);
            String barcode = cursor.getString(idxBarcode);
            String brand = cursor.getString(idxBrand);
            String spec = cursor.getString(idxSpec);
            String time = cursor.getString(idxTime);
            String grossWeight = cursor.getString(idxGross);
            String netWeight = cursor.getString(idxNet);
            String number = cursor.getString(idxNumber);
            String rukuId = cursor.getString(idxRukuId);
            String unitId = cursor.getString(idxUnitId);
            // getColumnIndex returns -1 for an absent column, so these two fields fall back to an
            // empty string instead of failing.
            String expireDate = idxExpireDate >= 0 ? cursor.getString(idxExpireDate) : "";
            String price = idxPrice >= 0 ? cursor.getString(idxPrice) : "";

            // 将每条数据对象，存储到集合中。
            ScanBarcodeInboundResp resp = new ScanBarcodeInboundResp();
            resp.setMaterial_id(Integer.parseInt(materialId));
            resp.setMaterial_name(materialName);
            resp.setLitpic(litpic);
            resp.setBarcode(barcode);
            resp.setBrand(brand);
            resp.setSpec(spec);
            resp.setTime(time);
            resp.setGross_weight(grossWeight);
            resp.setNet_weight(netWeight);
            try {
                // The number is stored as text and may carry a decimal part: "2.7" becomes 2 by
                // truncation, while null, "" or text that is not a number all become 1.
                resp.setNumber(number != null && !number.isEmpty() ? (int) Double.parseDouble(number) : 1);
            } catch (NumberFormatException e) {
                resp.setNumber(1);
            }
            resp.setRukuId(Integer.parseInt(rukuId));
            // Rows carried over from version 1 hold the unit default 0 and parse to 0.
            resp.setUnit_id(Integer.parseInt(unitId));
            // A NULL expiry date or price, as in rows added before those columns existed, is
            // turned into an empty string.
            resp.setExpire_date(expireDate != null ? expireDate : "");
            resp.setPrice(price != null ? price : "");
            result.add(resp);
        }
        // 关闭游标和连接
        cursor.close();
        db.close();
        // 将存有数据的集合倒序后返回给调用者
        Collections.reverse(result);
        return result;
    }

    /**
     * Outbound counterpart of queryAllInbound with the same parsing and fallbacks, but no price
     * column is read, because the outbound table has none.
     */
    public List<ScanBarcodeInboundResp> queryAllOutbound() {
        SQLiteDatabase db = recordSQlite.getReadableDatabase();
        List<ScanBarcodeInboundResp> result;
        String sql = "select * from " + DBConstant.TABLE_NAME_RECORD_OUTBOUND;
        Cursor cursor = db.rawQuery(sql, null);
        result = new ArrayList<>(cursor.getCount());
        // 循环向下移动指针，并获取游标对应的数据存储到集合
        for (boolean isHave = cursor.moveToFirst(); isHave; isHave = cursor.moveToNext()) {
            int idxMaterialId = cursor.getColumnIndex(DBConstant.MATERIALID);
            int idxMaterialName = cursor.getColumnIndex(DBConstant.MATERIALNAME);
            int idxLitPic = cursor.getColumnIndex(DBConstant.LITPIC);
            int idxBarcode = cursor.getColumnIndex(DBConstant.BARCODE);
            int idxBrand = cursor.getColumnIndex(DBConstant.BRAND);
            int idxSpec = cursor.getColumnIndex(DBConstant.SPEC);
            int idxTime = cursor.getColumnIndex(DBConstant.TIME);
            int idxGross = cursor.getColumnIndex(DBConstant.GROSS_WEIGHT);
            int idxNet = cursor.getColumnIndex(DBConstant.NET_WEIGHT);
            int idxNumber = cursor.getColumnIndex(DBConstant.NUMBER);
            int idxRukuId = cursor.getColumnIndex(DBConstant.RUKUID);
            int idxUnitId = cursor.getColumnIndex(DBConstant.UNIT);
            int idxExpireDate = cursor.getColumnIndex(DBConstant.EXPIRE_DATE);
            // 获取游标对应的数据
            String materialId = cursor.getString(idxMaterialId);
            String materialName = cursor.getString(idxMaterialName);
            String litpic = cursor.getString(idxLitPic);
            String barcode = cursor.getString(idxBarcode);
            String brand = cursor.getString(idxBrand);
            String spec = cursor.getString(idxSpec);
            String time = cursor.getString(idxTime);
            String grossWeight = cursor.getString(idxGross);
            String netWeight = cursor.getString(idxNet);
            String number = cursor.getString(idxNumber);
            String rukuId = cursor.getString(idxRukuId);
            String unitId = cursor.getString(idxUnitId);
            String expireDate = idxExpireDate >= 0 ? cursor.getString(idxExpireDate) : "";

            // 将每条数据对象，存储到集合中。
            ScanBarcodeInboundResp resp = new ScanBarcodeInboundResp();
            resp.setMaterial_id(Integer.parseInt(materialId));
            resp.setMaterial_name(materialName);
            resp.setLitpic(litpic);
            resp.setBarcode(barcode);
            resp.setBrand(brand);
            resp.setSpec(spec);
            resp.setTime(time);
            resp.setGross_weight(grossWeight);
            resp.setNet_weight(netWeight);
            try {
                resp.setNumber(number != null && !number.isEmpty() ? (int) Double.parseDouble(number) : 1);
            } catch (NumberFormatException e) {
                resp.setNumber(1);
            }
            resp.setRukuId(Integer.parseInt(rukuId));
            resp.setUnit_id(Integer.parseInt(unitId));
            resp.setExpire_date(expireDate != null ? expireDate : "");
            result.add(resp);
        }
        // 关闭游标和连接
        cursor.close();
        db.close();
        // 将存有数据的集合倒序后返回给调用者
        Collections.reverse(result);
        return result;
    }

    /**
     * Rewrites every stored field except rukuId, not only the number, for all inbound rows whose
     * rukuId matches. If no row matches, nothing changes and the caller is not told.
     */
    public void updateNumberInbound(ScanBarcodeInboundResp scanBarcodeInboundResp) {
        SQLiteDatabase db = recordSQlite.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(DBConstant.MATERIALID, scanBarcodeInboundResp.getMaterial_id());
        values.put(DBConstant.MATERIALNAME, scanBarcodeInboundResp.getMaterial_name());
        values.put(DBConstant.LITPIC, scanBarcodeInboundResp.getLitpic());
        values.put(DBConstant.BARCODE, scanBarcodeInboundResp.getBarcode());
        values.put(DBConstant.BRAND, scanBarcodeInboundResp.getBrand());
        values.put(DBConstant.SPEC, scanBarcodeInboundResp.getSpec());
        values.put(DBConstant.TIME, scanBarcodeInboundResp.getTime());
        values.put(DBConstant.GROSS_WEIGHT, scanBarcodeInboundResp.getGross_weight());
        values.put(DBConstant.NUMBER, "" + scanBarcodeInboundResp.getNumber());
        values.put(DBConstant.NET_WEIGHT, scanBarcodeInboundResp.getNet_weight());
        // Unit is put as an int here rather than a string; the column's text affinity still stores
        // it as text, so reads see the same form as after addInbound.
        values.put(DBConstant.UNIT, scanBarcodeInboundResp.getUnit_id());
        values.put(DBConstant.EXPIRE_DATE, scanBarcodeInboundResp.getExpire_date() != null ? scanBarcodeInboundResp.getExpire_date() : "");
        values.put(DBConstant.PRICE, scanBarcodeInboundResp.getPrice() != null ? scanBarcodeInboundResp.getPrice() : "");
        // The rukuId key is passed as a bound string, matching how addInbound stored it as text.
        db.update(DBConstant.TABLE_NAME_RECORD_INBOUND, values, DBConstant.RUKUID+"=?", new String[]{""+scanBarcodeInboundResp.getRukuId()});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Deletes by the autoincrement id column, not by rukuId, and returns true whether or not a row
     * matched.
     */
    public boolean deleteInbound(int id) {
        SQLiteDatabase db = recordSQlite.getReadableDatabase();
        db.delete(DBConstant.TABLE_NAME_RECORD_INBOUND, "id=?", new String[]{""+id});
        db.close();
        return true;
    }

    /**
     * Outbound counterpart of deleteInbound, with the same id match and the same constant true
     * result.
     */
    public boolean deleteOutbound(int id) {
        SQLiteDatabase db = recordSQlite.getReadableDatabase();
        db.delete(DBConstant.TABLE_NAME_RECORD_OUTBOUND, "id=?", new String[]{""+id});
        db.close();
        return true;
    }

    /**
     * 删除出库表和入库表中 id 最新的100条之后的所有数据。
     */
    public void deleteExcessRecords() {
        // Number of newest rows, by descending id, kept in each table.
        int threshold = 100;
        SQLiteDatabase db = recordSQlite.getWritableDatabase();

        // 删除 record_outbound 中 id 在最新100条之后的数据
        String sqlOutbound = "select id from " + DBConstant.TABLE_NAME_RECORD_OUTBOUND
                + " order by id desc limit " + threshold + " , -1";
        // "limit 100 , -1" skips 100 rows and returns all the rest, since -1 removes the upper
        // bound. With ids 1 to 130 the cursor yields 30 down to 1, and those 30 rows are deleted
        // one by one; with 100 rows or fewer the cursor is empty.
        Cursor cursorOutbound = db.rawQuery(sqlOutbound, null);
        try {
            if (cursorOutbound.moveToFirst()) {
                do {
                    int idOutbound = cursorOutbound.getInt(cursorOutbound.getColumnIndex("id"));
                    // Each delete runs outside any explicit transaction, so SQLite commits it on
                    // its own, and an exception midway leaves the earlier deletes in place.
                    db.delete(DBConstant.TABLE_NAME_RECORD_OUTBOUND, "id=?",
                            new String[]{String.valueOf(idOutbound)});
                } while (cursorOutbound.moveToNext());
            }
        } finally {
            cursorOutbound.close();
        }

        // 删除 record_inbound 中 id 在最新100条之后的数据
        String sqlInbound = "select id from " + DBConstant.TABLE_NAME_RECORD_INBOUND
                + " order by id desc limit " + threshold + " , -1";
        // Same trimming for the inbound table, with the same threshold applied no matter how many
        // outbound rows were removed.
        Cursor cursorInbound = db.rawQuery(sqlInbound, null);
        try {
            if (cursorInbound.moveToFirst()) {
                do {
                    int idInbound = cursorInbound.getInt(cursorInbound.getColumnIndex("id"));
                    db.delete(DBConstant.TABLE_NAME_RECORD_INBOUND, "id=?",
                            new String[]{String.valueOf(idInbound)});
                } while (cursorInbound.moveToNext());
            }
        } finally {
            cursorInbound.close();
        }
        db.close();
    }

    /**
     * Sets the unit on every inbound row of the given material, matched by material_id rather than
     * by rukuId; the value is stored as its decimal string.
     */
    public void updateUnitInbound(int materialId, int unituniut) {
        SQLiteDatabase db = recordSQlite.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(DBConstant.UNIT, ""+unituniut);
        // material_id was put as an int in addInbound, but the text column stores it as text, so
        // this string argument matches.
        db.update(DBConstant.TABLE_NAME_RECORD_INBOUND, values, DBConstant.MATERIALID+"=?", new String[]{""+materialId});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Changes only the expiry date of inbound rows with the given rukuId; null is stored as an
     * empty string.
     */
    public void updateExpireDateInbound(int rukuId, String expireDate) {
        SQLiteDatabase db = recordSQlite.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(DBConstant.EXPIRE_DATE, expireDate != null ? expireDate : "");
        db.update(DBConstant.TABLE_NAME_RECORD_INBOUND, values, DBConstant.RUKUID + "=?", new String[]{String.valueOf(rukuId)});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Outbound counterpart of updateNumberInbound: rewrites all fields except rukuId for matching
     * outbound rows, without a price column.
     */
    public void updateNumberOutbound(ScanBarcodeInboundResp scanBarcodeInboundResp) {
        SQLiteDatabase db = recordSQlite.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(DBConstant.MATERIALID, scanBarcodeInboundResp.getMaterial_id());
        values.put(DBConstant.MATERIALNAME, scanBarcodeInboundResp.getMaterial_name());
        values.put(DBConstant.LITPIC, scanBarcodeInboundResp.getLitpic());
        values.put(DBConstant.BARCODE, scanBarcodeInboundResp.getBarcode());
        values.put(DBConstant.BRAND, scanBarcodeInboundResp.getBrand());
        values.put(DBConstant.SPEC, scanBarcodeInboundResp.getSpec());
        values.put(DBConstant.TIME, scanBarcodeInboundResp.getTime());
        values.put(DBConstant.GROSS_WEIGHT, scanBarcodeInboundResp.getGross_weight());
        values.put(DBConstant.NUMBER, "" + scanBarcodeInboundResp.getNumber());
        values.put(DBConstant.NET_WEIGHT, scanBarcodeInboundResp.getNet_weight());
        values.put(DBConstant.UNIT, scanBarcodeInboundResp.getUnit_id());
        values.put(DBConstant.EXPIRE_DATE, scanBarcodeInboundResp.getExpire_date() != null ? scanBarcodeInboundResp.getExpire_date() : "");
        db.update(DBConstant.TABLE_NAME_RECORD_OUTBOUND, values, DBConstant.RUKUID+"=?", new String[]{""+scanBarcodeInboundResp.getRukuId()});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
}
