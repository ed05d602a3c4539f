/*
 * Keeps the locally known accounts in one SQLite table, mapping UserInfo to rows through
 * object2Values and back through cursor2Object. The password goes through RSACoder.encode on write
 * and RSACoder.decode on read, and the login type is stored as text and read back with
 * LoginType.valueOf. The constructor is private, so all access goes through getInstance, which
 * builds the instance lazily from the library context. Lookups go by any column value, by user
 * type or by user id, and user id is the key for upserts and deletes, in either synchronous or
 * asynchronous form.
 */
package com.renlara.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.renlara.library.RSACoder;
import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.db.SingleTableSQLiteOpenHelper;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.function.account.bean.UserInfo;
import com.renlara.sdk.function.account.login.LoginType;

import java.util.List;

public class UserDao extends SingleTableSQLiteOpenHelper<UserInfo> {
    /**
     * Version 4 is passed to the base helper; on a version change onUpgrade defers entirely to the
     * superclass.
     */
    public static final String DB_NAME = "road7_sdk_internal_v1.db";
    public static final int DB_VERSION = 4;
    public static final String COLUMN_USERID = "userId";
    public static final String COLUMN_USERNAME = "userName";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_ACCOUNT_TYPE = "accountType";
    public static final String COLUMN_USER_TYPE = "userType";
    public static final String COLUMN_SDK_LOGIN_TOKEN = "sdkLoginToken";
    public static final String COLUMN_THIRD_PARTY_ID = "thirdPartyId";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_NICKNAME = "nickName";
    public static final String COLUMN_CLIENTDATE = "clientDate";
    public static final String COLUMN_GAMEUSERID = "gameUserId";
    public static final String COLUMN_EMAILVALID = "emailvalid";
    public static final String COLUMN_BINDSTATE = "bindState";
    public static final String COLUMN_LOGIN_TYPE = "loginType";

    public static final String TABLE_NAME = "user_table";

    /**
     * The holder is loaded on the first getInstance call, so the single instance exists only once
     * the library context can be read.
     */
    private static class SingletonHolder {
        private static final UserDao INSTANCE = new UserDao(Road7CommonLib.getContext());
    }

    public static UserDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UserDao(Context context) {
        super(context, DB_NAME, DB_VERSION, TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public ContentValues object2Values(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USERID, userInfo.getUserId());
        values.put(COLUMN_USERNAME, userInfo.getUserName());
        // The stored value is whatever RSACoder.encode returns, and cursor2Object reverses it with
        // RSACoder.decode, so the two calls must stay paired.
        values.put(COLUMN_PASSWORD, RSACoder.encode(userInfo.getPwd()));
        values.put(COLUMN_ACCOUNT_TYPE, userInfo.getAccountType());
        values.put(COLUMN_USER_TYPE, userInfo.getUserType());
        values.put(COLUMN_SDK_LOGIN_TOKEN, userInfo.getSdkLoginToken());
        values.put(COLUMN_THIRD_PARTY_ID, userInfo.getThirdPartyId());
        values.put(COLUMN_EMAIL, userInfo.getEmail());
        values.put(COLUMN_PHONE, userInfo.getTelephone());
        values.put(COLUMN_NICKNAME, userInfo.getNickName());
        values.put(COLUMN_CLIENTDATE, userInfo.getClientDate());
        values.put(COLUMN_GAMEUSERID, userInfo.getGameUserId());
        values.put(COLUMN_EMAILVALID, userInfo.getEmailValid());
        values.put(COLUMN_BINDSTATE, userInfo.getBindState());
        // Requires a non-null login type, and because cursor2Object uses LoginType.valueOf, the
        // text written here must equal the enum constant's name.
        values.put(COLUMN_LOGIN_TYPE, userInfo.getLoginType().toString());
        return values;
    }
    @Override
    protected UserInfo cursor2Object(Cursor cursor) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(getIntFromCursor(cursor, COLUMN_USERID));
        userInfo.setUserName(getStringFromCursor(cursor, COLUMN_USERNAME));
        userInfo.setPwd(RSACoder.decode(getStringFromCursor(cursor, COLUMN_PASSWORD)));
        userInfo.setAccountType(getIntFromCursor(cursor, COLUMN_ACCOUNT_TYPE));
        userInfo.setUserType(getIntFromCursor(cursor, COLUMN_USER_TYPE));
        userInfo.setSdkLoginToken(getStringFromCursor(cursor, COLUMN_SDK_LOGIN_TOKEN));
        userInfo.setThirdPartyId(getStringFromCursor(cursor, COLUMN_THIRD_PARTY_ID));
        userInfo.setEmail(getStringFromCursor(cursor, COLUMN_EMAIL));
        userInfo.setTelephone(getStringFromCursor(cursor, COLUMN_PHONE));
        userInfo.setNickName(getStringFromCursor(cursor, COLUMN_NICKNAME));
        userInfo.setClientDate(getStringFromCursor(cursor, COLUMN_CLIENTDATE));
        userInfo.setGameUserId(getStringFromCursor(cursor, COLUMN_GAMEUSERID));
        userInfo.setEmailValid(getIntFromCursor(cursor, COLUMN_EMAILVALID));
        userInfo.setBindState(getIntFromCursor(cursor, COLUMN_BINDSTATE));
        // A null column yields a null login type instead of passing null to valueOf, which would
        // throw; any other text that matches no constant still throws.
        userInfo.setLoginType(getStringFromCursor(cursor,COLUMN_LOGIN_TYPE)==null?null: LoginType.valueOf(getStringFromCursor(cursor,COLUMN_LOGIN_TYPE)));
        return userInfo;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d("sql create table");
        // _ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse ids after deletes;
        // userId carries no unique constraint, so one row per user depends on insertOrUpdate
        // keying on userId.
        String CREATE_USER_TABLE = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY," + COLUMN_USERID + " INTEGER, " + COLUMN_USERNAME + " TEXT, " + COLUMN_PASSWORD + " TEXT, " + COLUMN_ACCOUNT_TYPE + " INTEGER, " + COLUMN_USER_TYPE + " INTEGER, " + COLUMN_SDK_LOGIN_TOKEN + " TEXT, " + COLUMN_THIRD_PARTY_ID + " TEXT, " + COLUMN_EMAIL + " TEXT, " + COLUMN_PHONE + " TEXT, " + COLUMN_NICKNAME + " TEXT, " + COLUMN_CLIENTDATE + " TEXT," + COLUMN_GAMEUSERID + " TEXT," + COLUMN_EMAILVALID + " INTEGER ," + COLUMN_BINDSTATE + " INTEGER ," + COLUMN_LOGIN_TYPE + " TEXT)";
        db.execSQL(CREATE_USER_TABLE);
    }

    /**
     * The key is concatenated in as a column name and only the value is bound, as text;
     * finds(COLUMN_USER_TYPE, 2) runs "userType = ?" with "2", and a null value becomes the
     * literal text "null".
     */
    public List<UserInfo> finds(String key, Object value) {
        return query(key + " = ?", new String[]{"" + value}, null, null);
    }

    /**
     * No direction is given, so rows come back in ascending text order of clientDate.
     */
    public List<UserInfo> findAll() {
        return query(null, null, COLUMN_CLIENTDATE, null);
    }

    /**
     * Single-result overload of query with the user type bound as text.
     */
    public UserInfo queryUserByUserType(int userType) {
        return query(COLUMN_USER_TYPE + " = ?", new String[]{"" + userType});
    }

    public UserInfo queryUser(int userId) {
        return query(COLUMN_USERID + " = ?", new String[]{"" + userId});
    }

    public void deleteUser(long userId) {
        delete(COLUMN_USERID + " = ?", new String[]{"" + userId});
    }

    /**
     * Asynchronous counterpart of deleteUser, passing no callback, so the caller is not told when
     * the delete finishes.
     */
    public void deleteUserAsync(long userId) {
        deleteAsync(COLUMN_USERID + " = ?", new String[]{"" + userId}, null);
    }

    /**
     * The selection matches on userId, so saving a user already stored updates that row, otherwise
     * a new row is added.
     */
    public void insertOrUpdate(UserInfo userInfo) {
        insertOrUpdate(userInfo, COLUMN_USERID + " = ?", new String[]{"" + userInfo.getUserId()});
    }

    public void insertOrUpdateAsync(UserInfo userInfo) {
        insertOrUpdateAsync(userInfo, COLUMN_USERID + " = ?", new String[]{"" + userInfo.getUserId()}, null);
    }
}
