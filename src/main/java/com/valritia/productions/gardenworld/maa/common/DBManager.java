/*
 * Reads and writes the three tables that DatabaseHelper creates: downloaded images, saved users
 * and app function entries. The constructor opens one writable database, and every method uses it
 * until closeDB is called. Inserts run inside transactions and use positional VALUES lists, so
 * they depend on the column order in DatabaseHelper.onCreate. Queries copy each cursor row into a
 * new entity and close the cursor before returning.
 */
package com.valritia.productions.gardenworld.maa.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valritia.productions.gardenworld.maa.entity.AppfuncEntity;
import com.valritia.productions.gardenworld.maa.entity.DownLoadImageEntity;
import com.valritia.productions.gardenworld.maa.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行维护数据库的有关操作
 */
public class DBManager {  
    private DatabaseHelper helper;  
    private SQLiteDatabase db; 
	private static final String TAG = "DBManager";
  
    public DBManager(Context context) {  
        helper = new DatabaseHelper(context);  
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);  
        // 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里  
        db = helper.getWritableDatabase();  
    }  
    
    /** 
     * add downLoasImage
     * @param image 
     */  
    public void addDownLoasImage(DownLoadImageEntity image) {  
        db.beginTransaction();  // 开始事务  
        try { 
               
                // The leading null lets the AUTOINCREMENT _id column assign the key; the two
                // values fill imgpath and resource_img in that order.
                db.execSQL("INSERT INTO " + DatabaseHelper.TABLE_NAME_DOWNLOADIMG + " VALUES(null, ?,?)",  
                        new Object[]{image.getPath(),image.getResource()});  
            db.setTransactionSuccessful();  // 设置事务成功完成  
        } finally {  
            db.endTransaction();    // 结束事务  
        }  
    }
    
    
    /** 
     * delete downloaded image
     * @param image 
     */  
    public void deleteDownLoadImage(DownLoadImageEntity image) {  
             // Matches only on the entity's id, so its path and data are ignored.
             db.delete(DatabaseHelper.TABLE_NAME_DOWNLOADIMG, "_id = ?", new String[]{String.valueOf(image.getId())});  
    } 
    
    /** 
     * query downloaded image by path
     * @return 
     */  
    public DownLoadImageEntity queryDownLoadimg(String downloadpath) {  
    	// Never returns null: if there is no matching row or the query throws, the caller gets
    	// this empty entity. When several rows share a path, only the first is used.
    	DownLoadImageEntity image = new DownLoadImageEntity();  
        Cursor c = null;    
        try { 
        	// 参数依次是：表名，要查询的列，查询条件，查询参数，分组，过滤，分页  
        	c = db.query(DatabaseHelper.TABLE_NAME_DOWNLOADIMG, null, "imgpath=?",new String[]{String.valueOf(downloadpath)}, null, null, null);
        	
        	if (c.moveToFirst()) {
        		image.setId(c.getInt(c.getColumnIndex("_id")));
        		image.setPath(c.getString(c.getColumnIndex("imgpath")));
        		image.setResource(c.getBlob(c.getColumnIndex("resource_img")));
        	}  
        }catch (Exception e) {  
            Log.e(TAG, "查询图片游标出错：" + e.getMessage());   
        }finally{  
            if(c!=null){  
            	c.close();  
            }
        }  
        return image;  
    }
    
    public List<DownLoadImageEntity> queryAllDownLoadimg() {  
        ArrayList<DownLoadImageEntity> downloadentity = new ArrayList<DownLoadImageEntity>();  
        
        // The literal table name equals TABLE_NAME_DOWNLOADIMG.
        Cursor c = db.rawQuery("SELECT * FROM DownloadImg", null);
        while (c.moveToNext()) {  
        	DownLoadImageEntity entity = new DownLoadImageEntity();
    		entity.setId(c.getInt(c.getColumnIndex("_id")));
    		entity.setPath(c.getString(c.getColumnIndex("imgpath")));
    		entity.setResource(c.getBlob(c.getColumnIndex("resource_img")));
    		downloadentity.add(entity);
        }  
        // 释放游标
        c.close();  
        return downloadentity;  
    }
   
    public void addUser(UserEntity userEntity) {
    	db.beginTransaction();  // 开始事务  
    	try { 
    		// A non-null id means the row already exists and all six fields are overwritten by
    		// _id; a null id inserts a new row and lets SQLite assign the id.
    		if(userEntity.getId()!=null){
    			db.execSQL("UPDATE userlist SET user_id=?,user_pwd=?,isrember=?,user_appnum=?,user_phone=?,user_head=? WHERE _id=?", 
    					new Object[]{userEntity.getUserid(),userEntity.getUserpwd(),userEntity.getIsrember(),userEntity.getUserappnum(),userEntity.getUserphone(),userEntity.getUserhead(),userEntity.getId()});  
    		}else{
    			db.execSQL("INSERT INTO " + DatabaseHelper.TABLE_USERLIST + " VALUES(null,?,?,?,?,?,?)",  
    					new Object[]{userEntity.getUserid(),userEntity.getUserpwd(),userEntity.getIsrember(),userEntity.getUserappnum(),userEntity.getUserphone(),userEntity.getUserhead()});  
    		}
    		db.setTransactionSuccessful();  // 设置事务成功完成  
    	} finally {  
    		db.endTransaction();    // 结束事务  
    	}  
    }
    
	public List<UserEntity> queryUserList() {

		ArrayList<UserEntity> user = new ArrayList<UserEntity>();
		Cursor c = db.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_USERLIST, null);
		while (c.moveToNext()) {
			UserEntity mUserEntity = new UserEntity();
			mUserEntity.setId(c.getInt(c.getColumnIndex("_id")));
			mUserEntity.setUserid(c.getString(c.getColumnIndex("user_id")));
			mUserEntity.setUserpwd(c.getString(c.getColumnIndex("user_pwd")));
			mUserEntity.setUserhead(c.getString(c.getColumnIndex("user_head")));
			mUserEntity.setIsrember(c.getString(c.getColumnIndex("isrember")));
			mUserEntity.setUserappnum(c.getString(c.getColumnIndex("user_appnum")));
			mUserEntity.setUserphone(c.getString(c.getColumnIndex("user_phone")));
			user.add(mUserEntity);
		}
		// 释放游标
		c.close();
		return user;
	}
	
	/**
	 * 根据用户id查询用户
	 * @param accountid
	 */
	public List<UserEntity> queryUserListByAccountid(String accountid){
		List<UserEntity> resoult = new ArrayList<UserEntity>();  
        // user_id is not unique in the schema, so several rows can come back.
        Cursor c = db.query(DatabaseHelper.TABLE_USERLIST, null, "user_id=?", new String[]{String.valueOf(accountid)}, null, null, null);
    	while (c.moveToNext()) {  
			UserEntity mUserEntity = new UserEntity();
			mUserEntity.setId(c.getInt(c.getColumnIndex("_id")));
			mUserEntity.setUserhead(c.getString(c.getColumnIndex("user_head")));
			mUserEntity.setUserid(c.getString(c.getColumnIndex("user_id")));
			mUserEntity.setUserpwd(c.getString(c.getColumnIndex("user_pwd")));
			mUserEntity.setIsrember(c.getString(c.getColumnIndex("isrember")));
			mUserEntity.setUserappnum(c.getString(c.getColumnIndex("user_appnum")));
			mUserEntity.setUserphone(c.getString(c.getColumnIndex("user_phone")));
			resoult.add(mUserEntity);
		}
		c.close();
		return resoult;
	}
	
	/**
	 * 删除用户
	 * @param userEntity
	 */
	public void deleteUserList(UserEntity userEntity) {
		db.delete(DatabaseHelper.TABLE_USERLIST, "_id = ?", new String[]{String.valueOf(userEntity.getId())});  
	}


	public void addAppfunc(List<AppfuncEntity> appfuncEntity) {
        db.beginTransaction();  // 开始事务  
        try {  
        	// The whole list is committed in one transaction: if any insert throws, none of them
        	// is kept. An empty list commits nothing.
        	for (AppfuncEntity entity : appfuncEntity) { 
				db.execSQL("INSERT INTO " + DatabaseHelper.TABLE_APPFUNC + " VALUES(null, ?, ?, ?, ?)",  
                        new Object[]{entity.getTag(), entity.getName(), entity.getOrder(), entity.getState()});
			}
            db.setTransactionSuccessful();  // 设置事务成功完成  
        } finally {  
            db.endTransaction();    // 结束事务  
        }  
    }
	
	public ArrayList<AppfuncEntity> queryAppfunc() {
		ArrayList<AppfuncEntity> appfuncEntity = new ArrayList<AppfuncEntity>();
		// Rows come back sorted by func_order, lowest first.
		Cursor c = db.query(DatabaseHelper.TABLE_APPFUNC, null, null, null, null, null, "func_order asc");
		while (c.moveToNext()) {
			AppfuncEntity entity = new AppfuncEntity();
			entity.setId(c.getInt(c.getColumnIndex("_id")));
			entity.setTag(c.getString(c.getColumnIndex("func_tag")));
			entity.setName(c.getString(c.getColumnIndex("func_name")));
			entity.setOrder(c.getInt(c.getColumnIndex("func_order")));
			entity.setState(c.getString(c.getColumnIndex("func_state")));
			appfuncEntity.add(entity);
		}
		c.close();
		return appfuncEntity;
    }
    
	  
    /** 
     * close database 
     */  
    public void closeDB() {  
        // 释放数据库资源  
        db.close(); 
    }  
}
