/*
 * Defines the SQLite schema for MAA.db: an image table with a path and a blob, a user table and an
 * app function table, each keyed by an autoincrement _id. SQLiteOpenHelper calls onCreate the
 * first time the file is opened. When the stored version is lower than DATABASE_VERSION it calls
 * onUpgrade, which drops all three tables and recreates them, so every stored row is lost.
 */
package com.valritia.productions.gardenworld.maa.common;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME_DOWNLOADIMG = "DownloadImg";
	public static final String TABLE_USERLIST = "userlist";
	public static final String TABLE_APPFUNC = "appfunc";
	private static final String DATABASE_NAME = "MAA.db";
	/**
	 * Raising this number triggers onUpgrade on existing installs, which wipes all three tables.
	 */
	private static final int DATABASE_VERSION = 8;

	/**
	 * These constructors let callers choose the file name and version; DBManager uses only the
	 * one-argument form.
	 */
	public DatabaseHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version,
						  DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sBuffer = null;
		// 创建存储图片的表
		sBuffer = new StringBuffer();
		// The column order here is the order that DBManager's positional INSERT statements depend
		// on.
		sBuffer.append("CREATE TABLE [" + TABLE_NAME_DOWNLOADIMG + "] (");
		sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sBuffer.append("[imgpath] TEXT,");
		sBuffer.append("[resource_img] BLOB)");
		db.execSQL(sBuffer.toString());

		// 创建存储用户的表
		sBuffer = new StringBuffer();
		sBuffer.append("CREATE TABLE [" + TABLE_USERLIST + "] (");
		sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sBuffer.append("[user_id] TEXT,");
		sBuffer.append("[user_pwd] TEXT,");
		sBuffer.append("[isrember] TEXT,");
		sBuffer.append("[user_appnum] TEXT,");
		sBuffer.append("[user_phone] TEXT,");
		sBuffer.append("[user_head] TEXT)");
		db.execSQL(sBuffer.toString());

		// 创建app权限列表的表
		sBuffer = new StringBuffer();
		sBuffer.append("CREATE TABLE [" + TABLE_APPFUNC + "] (");
		sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sBuffer.append("[func_tag] TEXT,");
		sBuffer.append("[func_name] TEXT,");
		sBuffer.append("[func_order] INTEGER,");
		sBuffer.append("[func_state] TEXT)");
		db.execSQL(sBuffer.toString());
	}

	// 数据库版本升级时删除所有表并重新创建
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the upgrade from failing when a table was never created.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOWNLOADIMG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERLIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPFUNC);
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
