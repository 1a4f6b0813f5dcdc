/*
 * Stores download records in a private SQLite table named download. Each row holds a record id, a
 * file name, a local path, a course id and name, and a completion percentage. createDatabase must
 * run first. It opens the database into the db field that the other database methods use, and it
 * creates the table when sqlite_master lacks it. Writes and most reads select rows by recordid,
 * and most readers run their query through the shared cursor field and close it before returning.
 * getAllDownLoad turns rows into RecordModel objects and measures each local file through
 * formetFileSize.
 */
package com.renronix.rufenggroup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;

import com.renronix.rufenggroup.model.RecordModel;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DataDao {
	private SQLiteDatabase db;
	private static final String DATABASE_NAME  = "dbdownload.db";
	private static final String DATABASE_TABLE = "download";
	/**
	 * The schema puts no unique constraint on recordid, so one id can be inserted twice; the by-id
	 * readers then return the value from the last matching row the cursor visits.
	 */
	private static final String DATABASE_CREATE =
			// 文件绝对路径 本地地址
			// 所属课程id课程名称
			"create table "+DATABASE_TABLE+" ("
			+" id integer primary key autoincrement, "
			+"recordid char, "
			+"rname char not null, "
			+"rpath char, "
			+"cid char, "
			+"cname char, "
			+"		compelete_size integer);";
	
	private DownLoadHelper dbHelper;
	private ContentValues cv;
	private List<RecordModel> list;
	private boolean flag;
	private Context mcontext;
	/**
	 * Shared by tableExist and most readers: each call replaces it with a new query and closes it
	 * before returning.
	 */
	private Cursor cursor;
	private RecordModel model;
	private SimpleDateFormat df;

	public DataDao(Context context) {
		mcontext = context;
	}
	
	/**
	 * Mode 0 is Context.MODE_PRIVATE. The create statement runs only when tableExist finds no
	 * table, so calling this again keeps existing rows.
	 */
	public void createDatabase(){
		db = mcontext.openOrCreateDatabase(DATABASE_NAME, 0, null);
		if(!tableExist()){
			System.out.println("创建表。。。");
			db.execSQL(DATABASE_CREATE);
		}else{
			System.out.println("表已经存在了");
		}
	}
	
	public void alertTable(){
		String sql = "alter table user add content text";
		db.execSQL(sql);
	}
	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on error, so result is true only when a
	 * row was written. Existing rows with the same rid are not checked here; getDownLoadForExist
	 * can be called first.
	 */
	public boolean addDownLoad(String rid,String rname,String rpath,String cid,String cname,int persent)
	{
		boolean result = false;
		long i = 0;
		cv = new ContentValues();
		cv.put("recordid", rid);
		cv.put("rname", rname);
		cv.put("rpath", rpath);
		cv.put("cid", cid);
		cv.put("cname", cname);
		cv.put("compelete_size", persent);
		i += db.insert(DATABASE_TABLE, null, cv);
		if(i>0){
			System.out.println(i+"添加数据成功！");
			result = true;
		}else{
			System.out.println(i+"添加失败！");
		}
		return result;
	}
	//根据日记id删除添加表中的数据
	public boolean delDownLoadById(String rid){
		boolean result = true;
		int n = 0;
		// Removes every row with this recordid; false means none matched, for example an id that
		// was never added.
		n = db.delete(DATABASE_TABLE, "recordid = ?",new String[]{rid});
		if(n>0){
			System.out.println("删除成功！");
		}else{
			System.out.println("删除失败！");
			result = false;
		}
		return result;
	}
	//根据当前日记id更新当前下载百分比
	public int updateDownLoad(String recordid,int persent){
		int n = 0;
		cv = new ContentValues();
		cv.clear();
		cv.put("compelete_size", persent);
		// n is the number of rows changed, 0 when no row has this recordid; persent is stored
		// without a range check.
		n = db.update(DATABASE_TABLE, cv, "recordid = ?", new String[]{recordid});
		if(n>0){
			System.out.println("修改成功");
		}else{
			System.out.println("修改失败");
		}
		cursor.close();
		return n;
	}
	//获取数据库的全部日志
	public List<RecordModel> getAllDownLoad(){
		String rid,rname,rpath,cid,cname;
		int progress;
		cursor = db.query(DATABASE_TABLE, null, null, null, null, null, null);
		// The field is reassigned on each call, so every call returns a fresh list.
		list = new ArrayList<RecordModel>();
		while(cursor.moveToNext()){
			rid = cursor.getString(cursor.getColumnIndex("recordid"));
			rname = cursor.getString(cursor.getColumnIndex("rname"));
			rpath = cursor.getString(cursor.getColumnIndex("rpath"));  
			cid = cursor.getString(cursor.getColumnIndex("cid"));
			cname = cursor.getString(cursor.getColumnIndex("cname"));
			progress = cursor.getInt(cursor.getColumnIndex("compelete_size"));
			RecordModel model = new RecordModel();
			model.setId(rid);
			model.setFilePathNet(rid);
			model.setFileName(rname);
			// The date field receives the formatted size of the local file; File.length gives 0
			// for a missing file, which formats as .00B.
			model.setDate(formetFileSize(new File(rpath).length()));
			model.setFilePath(rpath);
			model.setCourseId(cid);
			model.setCourseName(cname);
			model.setProgress(progress);
			list.add(model);
			// getPosition equals the list index because one model is added per row, starting at
			// row 0.
			System.out.println("getAllDownLoad-----"+list.get(cursor.getPosition()).getFilePath());
		}
		cursor.close();
		return list;
	}
	//通过日记id判断当前日记是否存在
	public int getDownLoadForExist(String rid){
		// count(*) always yields exactly one row, so the loop runs once; the result is 0 when the
		// id is absent and can exceed 1 for duplicate ids.
		String sql  = "select count(*) as count from download where recordid = ?";
		cursor = db.rawQuery(sql,new String[]{rid});
		int count = 0;
		while(cursor.moveToNext()){
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}
	//获取数据库中下载了1%以上的，未完成的课程条数，
	public int getDownLoadCount(){
		int count=0;
		// BETWEEN is inclusive: progress 1 and 99 are counted, for example 50, while 0 and 100 are
		// not.
		String sql  = "select count(*) as count from download where compelete_size between 1 and 99";
		cursor = db.rawQuery(sql,null);
		while(cursor.moveToNext()){
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}
	//通过当前日记id获取当前下载百分比
	public int getDownLoad(String rid){
		String sql = "select compelete_size from download where recordid = ?";
		cursor = db.rawQuery(sql, new String[]{rid});
		int compelete_size = 0;
		while(cursor.moveToNext()){
			compelete_size = cursor.getInt(cursor.getColumnIndex("compelete_size"));
		}
		cursor.close();
		return compelete_size;
	}
	//通过当前日记id获取当前下载百分比
	public int getDownLoading(String rid){
		String sql = "select compelete_size from download where recordid = ?";
		cursor = db.rawQuery(sql, new String[]{rid});
		int compelete_size = 0;
		while(cursor.moveToNext()){
			compelete_size = cursor.getInt(cursor.getColumnIndex("compelete_size"));
		}
		cursor.close();
		return compelete_size;
	}
	//通过当前日记id获取本地文件路径
	public String getDownLoadPathById(String rid){
		String sql = "select rpath from download where recordid = ?";
		cursor = db.rawQuery(sql, new String[]{rid});
		// Stays empty when no row matches; a matching row whose rpath is null returns null.
		String rpath = "";
		while(cursor.moveToNext()){
			rpath = cursor.getString(cursor.getColumnIndex("rpath"));
		}
		cursor.close();
		return rpath;
	}
	//通过当前日记id获取当前下载百分比
	public int getDownLoadProById(String rid){
		String sql = "select compelete_size from download where recordid = ?";
		cursor = db.rawQuery(sql, new String[]{rid});
		int compelete_size = 0;
		while(cursor.moveToNext()){
			compelete_size = cursor.getInt(cursor.getColumnIndex("compelete_size"));
		}
		cursor.close();
		return compelete_size;
	}

	//获取当前用户名下的粉币流水
	public List<RecordModel> getAccountByUName(String username){
		list = new ArrayList<RecordModel>();
		Cursor userCursor = db.query("user", null, "name = ?", new String[] {username}, null, null, "_id desc");
		
		while(userCursor.moveToNext()){
			userCursor.getInt(userCursor.getColumnIndex("_id"));
			userCursor.getString(userCursor.getColumnIndex("name"));
			userCursor.getString(userCursor.getColumnIndex("money"));
			userCursor.getString(userCursor.getColumnIndex("add_time"));
			userCursor.getInt(userCursor.getColumnIndex("status"));
			userCursor.getString(userCursor.getColumnIndex("content"));
		}
		userCursor.close();
		return list;
	}
	//删除表格的方法
	public void delTable(){
		// Deletes all rows but keeps the table, so tableExist still finds it afterwards.
		db.execSQL("DELETE FROM "+DATABASE_TABLE);
	}
	//关闭数据库
	public void closeDb(){
		// The isOpen check lets closeDb be called twice without closing an already closed
		// database.
		if(db.isOpen()){
			db.close();
		}
	}
	/**
	 * formetFileSize 转换文件大小
	 */
	public String formetFileSize(long fileS) {// 转换文件大小
		// The thresholds are powers of 1024 (1024, 1024², 1024³). For example, 1536 bytes falls in
		// the second branch and gives 1536 / 1024 = 1.5, formatted as 1.50K. The #.00 pattern
		// drops a zero integer part, so 0 bytes gives .00B.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString="0";
		if (fileS < 1024) {
		    fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
		    fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
		    fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
		    fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
}
	/**
	 * @describe 判断当表的状态，存在或者不存在
	 */
	private boolean tableExist(){
		// count(*) over sqlite_master always returns one row, so each call sets flag afresh rather
		// than keeping a result from an earlier call.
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
	/**
	 * 
	 * formetFileDuration 课程音频长度操作
	 */
	private String formetFileDuration(String path){
		System.out.println("------------formetFileDuration-----------"+path);
		MediaPlayer mediaPlayer = new MediaPlayer();  
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.getDuration();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		System.out.println("------------formetFileDuration-----------"+mediaPlayer.getDuration());
		return formatter.format(mediaPlayer.getDuration()-TimeZone.getDefault().getRawOffset());
	}

}
