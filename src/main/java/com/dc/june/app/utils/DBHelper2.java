/*
 * Opens a version 1 SQLite database under a name the caller gives and creates three tables the
 * first time it is opened.
 */
package com.dc.june.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * usersxiaoqu、usersaddress：发单时记下的小区和地址，id 是发单人；users：常用地址
 */
public class DBHelper2 extends SQLiteOpenHelper {

	public DBHelper2(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table usersxiaoqu(uid INTEGER PRIMARY KEY AUTOINCREMENT, xiaoqu text, flag text, id text)");
		db.execSQL("create table usersaddress(uid INTEGER PRIMARY KEY AUTOINCREMENT, address text, flag text, id text)");
		// users has no key column, so duplicates are kept out only by the lookup that SellNow runs
		// before it inserts.
		db.execSQL("create table users(content text, content2 text, flag text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
