/*
 * Opens dbdownload.db through SQLiteOpenHelper at version 1 and creates the download table when
 * the helper builds the database. onCreate stores the passed handle in the db field before calling
 * tableExist, which queries sqlite_master through that field and closes its cursor. onUpgrade is
 * empty, so raising DOWNLOAD_VERSION leaves the schema unchanged.
 */
package com.renronix.rufenggroup.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownLoadHelper extends SQLiteOpenHelper{
	private Cursor cursor;
	private boolean flag;
	//数据库版本号
	private static final int DOWNLOAD_VERSION = 1;
	private SQLiteDatabase db;
	private static final String DATABASE_NAME="dbdownload.db";
	private static final String DATABASE_TABLE = "download";
	private static final String DATABASE_CREATE =
			// 文件绝对路径 本地地址
			// 所属课程id课程名称
			"create table "+DATABASE_TABLE+" ("
			+" id integer primary key autoincrement, "
			+"recordid char, "
			+"name char not null, "
			+"path char, "
			+"cid char, "
			+"cname char, "
			+"		compelete_size integer);";
	public DownLoadHelper(Context context) {
		super(context, DATABASE_NAME, null, DOWNLOAD_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tableExist() queries through the field
		this.db = db;
		// onCreate runs for a file with no version set, which a file opened by
		// DataDao.createDatabase through openOrCreateDatabase can be, and that file may already
		// hold a download table; hence the check before creating.
		if(!tableExist()){
			System.out.println("创建表。。。");
			db.execSQL(DATABASE_CREATE);
		}else{
			System.out.println("表已经存在了");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * @describe 判断当表的状态，存在或者不存在
	 */
	private boolean tableExist(){
		String sql="select count(*) as table2 from sqlite_master where type='table' and name='"+DATABASE_TABLE.trim()+"'";
		System.out.println(sql);
		cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if(count>0){
				flag = true;
			}else{
				flag = false;
			}
		}
		cursor.close();
		return flag;
	}

}
