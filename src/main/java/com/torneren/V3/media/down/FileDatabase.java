/*
 * Mirrors a media index database from the connected device and answers file queries against the
 * local copy. downloadDatabase fetches the file on a worker thread with this object as the
 * download callback, and downloadRtn passes the result on to every registered DatabaseListener.
 * Each load method opens the local file and builds a SQL where clause from a category or from
 * today's date. It then walks the cursor into X1File objects whose URLs point back at the device
 * host, and closes the cursor and database before returning. Listener notification and removal
 * share the class lock, and the singleton is created lazily with double-checked locking.
 */
package com.torneren.V3.media.down;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.torneren.V3.media.category.MediaCategories;
import com.torneren.V3.media.category.MediaCategoryEntity;
import com.torneren.V3.model.X1File;
import com.torneren.V3.util.DateUtil;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.ThreadUtil;
import com.torneren.V3.util.helper.CursorReader;
import com.torneren.V3.util.helper.ListFactory;
import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLRunnable;
import com.meltelin.un.tool.download.UNDLRunnableListener;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FileDatabase implements UNDLRunnableListener {
	/**
	 * Local file name that the download is saved under and that every query opens; on failure, the
	 * temporary file deleted is this name plus "_DLTMP".
	 */
	private static final String DB_NAME="file_database.db";
	// 表名
	private static final String TABLE_NAME = "CdrFile";
	private static final String COLUMN_FILE = "file";
	private static final String COLUMN_TIME = "time";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_INFO = "info";
	private static final String COLUMN_FILESIZE = "filesize";

	/**
	 * Newest first; fillCategory relies on this order when it takes only the first rows as
	 * thumbnails.
	 */
	private static final String ORDER_TIME_DESC = COLUMN_TIME + " DESC";

	private static final String TYPE_VIDEO = "video";
	private static final String TYPE_PHOTO = "photo";
	/**
	 * Value of the info column that marks a row as locked; any other value, or a missing column,
	 * leaves the file unlocked.
	 */
	private static final String INFO_LOCK = "lock";

	// 文件名筛选
	private static final String TAG_WONDERFUL = "WON";
	private static final String TAG_SOS = "SOS";

	// 正则表达式
	private static final String DATE_PATTERN = "^\\d{8}.*";
	/**
	 * Volatile so that the instance assigned inside the synchronized block is fully visible to the
	 * unsynchronized fast-path read in getInstance.
	 */
	private static volatile FileDatabase instance;

	private Pattern datePattern;
	
	/**
	 * Called once per finished download attempt: success for result code 100, failure for 101 or
	 * 102.
	 */
	public static interface DatabaseListener{
		public void onDatabaseDownloaded();
		
		public void onDatabaseDownloadFailed();
	}
	
	/**
	 * Keyed by a caller-chosen string so a screen can unregister with the same key; the concurrent
	 * map lets addListener run without the class lock.
	 */
	private ConcurrentHashMap<String, DatabaseListener> listeners;
	
	private FileDatabase(){
		datePattern=Pattern.compile(DATE_PATTERN, Pattern.COMMENTS);
		listeners=new ConcurrentHashMap<String, FileDatabase.DatabaseListener>();
	}
	/**
	 * 获取FileDatabase的单例对象
	 */
	public static FileDatabase getInstance() {
		// Fast path without locking; the second null check inside the lock stops two threads that
		// both saw null from each creating an instance.
		if(instance!=null){
			return instance;
		}
		
		synchronized (FileDatabase.class) {
			if(instance==null){
				instance=new FileDatabase();
			}
		}
		
		return instance;
	}
	/**
	 * 下载设备数据库
	 */
	public synchronized void downloadDatabase(){
		// The remote path is fixed and only the host comes from CCGlobal, so the request goes to
		// whichever device is currently set there.
		String url=CCGlobal.getDeviceHost()+"/data/sunxi.db";
		UNDLFile file=new UNDLFile(DB_NAME, url, CCGlobal.DATABASE_DIR);
		// Returns at once; the outcome arrives later on the download thread through downloadRtn.
		ThreadUtil.startThread(new UNDLRunnable(file, this));
	}
	//通知下载完毕
	private void notifyDownloaded() {
		synchronized (this) {
			// Holding the class lock means removeListener cannot run while listeners are being
			// called.
			synchronized (FileDatabase.class) {
				if(listeners!=null){
					for (Map.Entry<String, DatabaseListener> entry : listeners.entrySet()) {
						entry.getValue().onDatabaseDownloaded();
					}
				}
			}
		}
		
		
	}
	private void notifyFailed(){
		synchronized (FileDatabase.class) {
			//删除下载的临时文件
			FileUtils.deleteFileAtPath(FormatUtil.joinPath(CCGlobal.DATABASE_DIR,DB_NAME+"_"+"DLTMP"));
			if(listeners!=null){
				for (Map.Entry<String, DatabaseListener> entry : listeners.entrySet()) {
					entry.getValue().onDatabaseDownloadFailed();
				}
			}
		}
		
	}
	/**
	 * 删除数据库
	 */
	public synchronized void deleteDatabase(){
		// Once the file is gone, the load methods cannot open it and return null
		// (loadCategoryCounts returns with counts untouched) until a new download completes.
		String path=FormatUtil.joinPath(CCGlobal.DATABASE_DIR, DB_NAME);
		FileUtils.deleteFileAtPath(path);
	}
	/**
	 * 添加监听集合
	 * @param key 键
	 * @param listener 监听对象
	 */
	public void addListener(String key, DatabaseListener listener){
		// The first listener registered under a key is kept; a later addListener with the same key
		// is ignored, so a different object must be removed before it can be added.
		if(!listeners.containsKey(key)){
			listeners.put(key, listener);
		}
	}
	/**
	 * 移除监听
	 */
	public void removeListener(String key){
		synchronized (FileDatabase.class) {
			if(listeners.containsKey(key)){
				listeners.remove(key);
			}
		}
		
	}
	/**
	 * 根据类型加载文件 
	 * @param category 文件类型
	 * @return 文件集合
	 */
	public List<X1File> loadFilesByCategory(int category) {
		// Returns null when the database can't be opened or no row matches; a non-null list can
		// still be empty if every row fails the eight-digit name check.
		String path=FormatUtil.joinPath(CCGlobal.DATABASE_DIR, DB_NAME);
		SQLiteDatabase database;
		try {
			database=SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			return null;
		}
		//打开数据库失败
		if(database==null){
			return null;
		}
		//根据类别来查询数据库
		String selection=buildCategoryWhere(category);
		// A null projection reads all columns, which is why fillFiles probes filesize and info
		// with getColumnIndex before reading them.
		Cursor cursor=database.query(TABLE_NAME, null,selection, null, null, null, ORDER_TIME_DESC);
		if(CursorReader.isEmpty(cursor)){
			CursorReader.close(cursor);
			database.close();
			return null;
		}
		//cursor指针移到第一位
		cursor.moveToFirst();
		List<X1File> items=ListFactory.newArrayList();
		//填充集合
		fillFiles(items,cursor);
		CursorReader.close(cursor);
		database.close();
		return items;
	}
	/**
	 * 填充集合
	 * @param items 存放文件对象的集合
	 */
	private void fillFiles(List<X1File> items,Cursor cursor){
		// Every path through the loop advances the cursor once, including the skip branch; without
		// that moveToNext the loop would stay on the same row.
		while(!cursor.isAfterLast()){
			//读取对应的文件路径
			String filePath=CursorReader.getString(cursor, COLUMN_FILE);
			X1File file=new X1File(filePath);
			//文件名需以8位数字开头，否则跳过
			if(!datePattern.matcher(file.getName()).find()){
				cursor.moveToNext();
				continue;
			}
			// The stored path is appended to the host as is, with no separator added.
			String url=CCGlobal.getDeviceHost()+filePath;
			//文件的url
			file.setUrl(url);
			//来自设备
			file.setFromDevice(true);
			//缩略图的url
			file.setThumbUrl(FormatUtil.getNetThumbPath(url));
			if(cursor.getColumnIndex(COLUMN_FILESIZE)!=-1){
				file.setSize(CursorReader.getLong(cursor, COLUMN_FILESIZE));
			}
			//文件是否锁住了
			boolean isLock=false;
			if(cursor.getColumnIndex(COLUMN_INFO)!=-1){
				String lock=CursorReader.getString(cursor, COLUMN_INFO);
				isLock=INFO_LOCK.equals(lock);
			}
			file.setLocked(isLock);
			items.add(file);
			cursor.moveToNext();
		}
	}
	
	/**
	 * 加载分类数量
	 * 
	 * @param items
	 *            需要加载的类型list
	 */
	public void loadCategoryCounts(List<MediaCategoryEntity> items) {
		String path = FormatUtil.joinPath(CCGlobal.DATABASE_DIR, DB_NAME);
		SQLiteDatabase database;
		try {
			database = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			return;
		}
		if (database == null) {
			return;
		}
		String where = null;
		Cursor cursor = null;
		MediaCategoryEntity entity = null;
		// One open database serves all categories; fillCategory closes each query's cursor.
		int size = items.size();
		for (int i = 0; i < size; i++) {
			entity = items.get(i);
			where = buildCategoryWhere(entity.getCategory());
			cursor = database.query(TABLE_NAME, null, where, null, null, null,
					ORDER_TIME_DESC);
			fillCategory(items.get(i), cursor);
		}
		database.close();
	}
	private void fillCategory(MediaCategoryEntity entity, Cursor cursor) {
		// A null cursor counts as zero files with no thumbnails.
		if (cursor == null) {
			entity.setCount(0);
			return;
		}

		int count = CursorReader.getCount(cursor);
		entity.setCount(count);
		// The count is the raw number of matching rows, without the eight-digit name check that
		// fillFiles applies. Thumbnails are capped at four: 10 rows give a count of 10 and four
		// thumbnails, 2 rows give 2.
		count = count >= 4 ? 4 : count;
		cursor.moveToFirst();
		for (int i = 0; i < count; i++) {
			String netUrl = CCGlobal.getDeviceHost()
					+ CursorReader.getString(cursor, COLUMN_FILE);
			entity.addThumbPath(FormatUtil.getNetThumbPath(netUrl));
			cursor.moveToNext();
		}

		CursorReader.close(cursor);
	}
	/**
	 * 根据类别构建查询条件
	 */
	private String buildCategoryWhere(int category) {
		// ALL is video, PHOTO is photo, SOS is video whose path contains SOS, and WONDERFUL is video
		// whose path contains WON. Any unknown category falls back to photo.
		String where = "";
		switch (category) {
		case MediaCategories.CATEGORY_ALL:
			// 视频
			where = equalClause(COLUMN_TYPE, TYPE_VIDEO);
			break;
		case MediaCategories.CATEGORY_PHOTO:
			// 照片
			where = equalClause(COLUMN_TYPE, TYPE_PHOTO);
			break;
		case MediaCategories.CATEGORY_SOS:
			// 文件名含SOS的视频
			where = equalClause(COLUMN_TYPE, TYPE_VIDEO) + " and "
					+ likeClause(COLUMN_FILE, TAG_SOS);
			break;
		case MediaCategories.CATEGORY_WONDERFUL:
			// 文件名含WON的视频
			where = equalClause(COLUMN_TYPE, TYPE_VIDEO) + " and "
					+ likeClause(COLUMN_FILE, TAG_WONDERFUL);
			break;
		// Front: video whose path contains "A", or "P" followed by any four characters, since _ in
		// a SQL LIKE pattern matches exactly one character.
		case MediaCategories.CATEGORY_FRONT:
			where = equalClause(COLUMN_TYPE, TYPE_VIDEO) + " and ("
					+ likeClause(COLUMN_FILE, "A") + " or "
					+ likeClause(COLUMN_FILE, "P____") + ")";
			break;
		// Back: video whose path contains "B", "C" or "Q"; like every likeClause test, these match
		// anywhere in the full path, not just the name.
		case MediaCategories.CATEGORY_BACK:
			where = equalClause(COLUMN_TYPE, TYPE_VIDEO) + " and ("
					+ likeClause(COLUMN_FILE, "B") + " or "
					+ likeClause(COLUMN_FILE, "C") + " or "
					+ likeClause(COLUMN_FILE, "Q") + ")";
			break;
		default:
			where = equalClause(COLUMN_TYPE, TYPE_PHOTO);
			break;
		}
		return where;
	}
	/**
	 * 获取当前日期的、本地还没有的SOS和WON文件
	 */
	public List<X1File> loadTodayEvents(){
		//获得本地数据库
		String path = FormatUtil.joinPath(CCGlobal.DATABASE_DIR, DB_NAME);
		SQLiteDatabase database;
		try {
			database = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			return null;
		}
		if (database == null) {
			return null;
		}
		String date=todayDate();
		//构建查询语句，在数据库中查询文件名称
		String where=likeClause(COLUMN_FILE,date)+" and ("+likeClause(COLUMN_FILE, TAG_SOS)+" or "+likeClause(COLUMN_FILE, TAG_WONDERFUL)+")";
		Cursor cursor=database.query(TABLE_NAME, null, where, null, null, null,
				ORDER_TIME_DESC);
		if(CursorReader.isEmpty(cursor)){
			CursorReader.close(cursor);
			database.close();
			return null;
		}
		cursor.moveToFirst();
		List<X1File> items=ListFactory.newArrayList();
		fillEvents(items,cursor);
		CursorReader.close(cursor);
		database.close();
		return items;
	}
	/**
	 * 填充events
	 */
	private void fillEvents(List<X1File> items,Cursor cursor){
		// Maps rows as fillFiles does, but sets no lock flag and leaves out files already present
		// in the matching local folder.
		while(!cursor.isAfterLast()){
			String filePath=CursorReader.getString(cursor, COLUMN_FILE);
			X1File file=new X1File(filePath);
			if(!datePattern.matcher(file.getName()).find()){
				cursor.moveToNext();
				continue;
			}
			if(!existsLocally(file)){
				String url=CCGlobal.getDeviceHost()+filePath;
				file.setUrl(url);
				file.setFromDevice(true);
				file.setThumbUrl(FormatUtil.getNetThumbPath(url));
				if(cursor.getColumnIndex(COLUMN_FILESIZE)!=-1){
					file.setSize(CursorReader.getLong(cursor, COLUMN_FILESIZE));
					}
				items.add(file);
				cursor.moveToNext();
			}else{
				cursor.moveToNext();
			}
		}
		
	}
	//获取当前日期，用于匹配文件名
	private String todayDate(){
		long currentTime=System.currentTimeMillis();
		// The string DateUtil returns for the true flag is matched as a substring of each file
		// path.
		return DateUtil.formatDate(currentTime, true);
	}
	private String equalClause(String column, String value) {
		// For example, equalClause("type", "video") yields type='video'.
		return String.format("%s='%s'", column, value);
	}

	private String likeClause(String column, String rule) {
		// %% in the format emits a literal %, so likeClause("file", "SOS") yields file like
		// '%SOS%', a substring match.
		return String.format("%s like '%%%s%%'", column, rule);
	}
	//判断文件是否已存在于本地
	private boolean existsLocally(X1File file) {
		String name = file.getName();
		// 根据文件名筛选
		String path = null;
		// SOS is tested first, so a name containing both SOS and WON is looked up in SOS_DIR; a
		// name with neither is looked up in VIDEO_DIR.
		if (name.contains(TAG_SOS)) {
			path = FormatUtil.joinPath(CCGlobal.SOS_DIR, name);
		} else if (name.contains(TAG_WONDERFUL)) {
			path = FormatUtil.joinPath(CCGlobal.WONDERFUL_DIR, name);
		} else {
			path = FormatUtil.joinPath(CCGlobal.VIDEO_DIR, name);
		}
		return new File(path).exists();
	}
	
	@Override
	public void downloadRtn(int code, UNDLRunnable r) {
		// 100：下载完成；101、102：下载失败
		switch (code) {
		case 100:
			notifyDownloaded();
			break;
		case 101:
		case 102:
			notifyFailed();
		default:
			break;
		}
		
	}
}
