/*
 * Stores payment orders in one SQLite table, turning each Order into ContentValues through
 * object2Values and back through cursor2Object, while the base helper runs the actual queries,
 * inserts and deletes. A single shared instance is created lazily from the library context through
 * the holder class. Transaction id is the key for upserts and deletes. Reads are limited to one
 * app id and user id and come back ten at a time, newest client date first.
 */
package com.renlara.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.callback.Result;
import com.renlara.sdk.common.callback.ResultCallback;
import com.renlara.sdk.common.db.SingleTableSQLiteOpenHelper;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.function.init.InitManager;
import com.renlara.sdk.function.pay.bean.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单数据库
 */
public class OrderDao extends SingleTableSQLiteOpenHelper<Order> {
    /**
     * Database file name and version are handed to the base helper in the constructor; the column
     * names below are used both as ContentValues keys and as selection columns, so a rename must
     * also be made in the onCreate schema.
     */
    public static final String DB_NAME = "road7_sdk_order.db";
    public static final int DB_VERSION = 2;
    public static final String TABLE_NAME = "order_table";
    public static final String USERID = "userId";
    public static final String APP_ID = "appId";
    public static final String TRANSACTION_ID = "transactionId";
    public static final String AMOUNT = "amount";
    public static final String CURRENCY = "currency";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String CLIENT_DATE = "clientDate";
    public static final String CHARGING_TYPE="chargingType";

    /**
     * Public, so callers may build extra instances beside the shared one; every instance opens the
     * same database file name.
     */
    public OrderDao(Context context) {
        super(context, DB_NAME, DB_VERSION, TABLE_NAME);
    }

    /**
     * The holder class is initialised on the first call, so the instance is built once, and the
     * library context must already be available at that point.
     */
    public static OrderDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public ContentValues object2Values(Order order) {
        // _ID is not put, so SQLite assigns it on insert; cursor2Object must read the same columns
        // that are written here.
        ContentValues cv = new ContentValues();
        cv.put(USERID, order.getUserId());
        cv.put(APP_ID, order.getAppId());
        cv.put(TRANSACTION_ID, order.getTransactionId());
        cv.put(AMOUNT, order.getAmount());
        cv.put(CURRENCY, order.getCurrency());
        cv.put(TYPE, order.getType());
        cv.put(STATUS, order.getStatus());
        cv.put(CLIENT_DATE, order.getClientTime());
        return cv;
    }

    @Override
    protected Order cursor2Object(Cursor cursor) {
        Order order = new Order();
        // App id, user id, type and status are read back as ints, matching the integer-style
        // columns created in onCreate.
        order.setAppId(getIntFromCursor(cursor, APP_ID));
        order.setUserId(getIntFromCursor(cursor, USERID));
        order.setTransactionId(getStringFromCursor(cursor, TRANSACTION_ID));
        order.setAmount(getStringFromCursor(cursor, AMOUNT));
        order.setCurrency(getStringFromCursor(cursor, CURRENCY));
        order.setType(getIntFromCursor(cursor, TYPE));
        order.setStatus(getIntFromCursor(cursor, STATUS));
        order.setClientTime(getStringFromCursor(cursor, CLIENT_DATE));
        return order;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // clientDate is TEXT, so the descending sort and the "< ?" filter in queryTenOrderByTime
        // compare strings, and stored times must sort correctly as text; IF NOT EXISTS keeps a
        // repeat call harmless.
        String CREATE_ORDER_LIST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY  AUTOINCREMENT, " + USERID + " INTERGER, " + APP_ID + " INTERGER, " + TRANSACTION_ID + " TEXT, " + AMOUNT + " TEXT, " + CURRENCY + " TEXT, " + TYPE + " INTERGER, " + STATUS + " INTERGER," + CLIENT_DATE + " TEXT"+ ")";
        db.execSQL(CREATE_ORDER_LIST_TABLE);
    }

    /**
     * 插入新订单或者更新已有订单
     *
     * @param order
     */
    public void insertOrUpdateUserAsync(Order order) {
        // The selection matches on transaction id, so saving the same transaction id twice leaves
        // one row carrying the latest values.
        insertOrUpdate(order, TRANSACTION_ID + " = ?", new String[]{order.getTransactionId()});
    }

    /**
     * 根据账号删除订单列表
     *
     * @param userid
     */
    public void deleteOrderList(long userid) {
        // Looks up the account's orders asynchronously, reading the app id from InitManager, then
        // deletes each match by its transaction id inside the callback, so the method returns
        // before any row is gone; an empty result deletes nothing.
        queryAsync(APP_ID + " = ? and " + USERID + " = ?", new String[]{InitManager.INSTANCE.getAppId(), String.valueOf(userid)}, null, null, new ResultCallback<List<Order>>() {
            @Override
            public void onComplete(Result<List<Order>> result) {
                if (!result.data.isEmpty()) {
                    for (Order order : result.data) {
                        delete(TRANSACTION_ID + " = ?", new String[]{order.getTransactionId()});
                    }
                }
            }
        });
    }

    /**
     * Pages by time: with a null or empty time it returns the ten newest orders, otherwise the ten
     * strictly older than time, so passing the last clientDate of one page fetches the next page.
     * Any exception is logged and an empty list is returned in place of throwing.
     */
    public List<Order> queryTenOrderByTime(int appId, long userId, String time) {
        try {
            if (time == null || time.isEmpty()) {
                return query(APP_ID + " = ? and " + USERID + " = ?", new String[]{String.valueOf(appId), String.valueOf(userId)}, CLIENT_DATE + " desc", "10");
            } else {
                return query(APP_ID + " = ? and " + USERID + " = ? and " + CLIENT_DATE + "< ?", new String[]{String.valueOf(appId), String.valueOf(userId), time}, CLIENT_DATE + " desc", "10");
            }
        } catch (Exception e) {
            LogUtils.e("queryTenOrderByTime() error :" + e.getMessage());
        }
        return new ArrayList<>();
    }

    private static class SingletonHolder {
        private static final OrderDao INSTANCE = new OrderDao(Road7CommonLib.getContext());
    }
}
