/*
 * Stores Game records in one SQLite table, game_info, through an adapter that must be opened
 * before any query and closed afterwards. open builds the helper, which creates the table on first
 * use, and keeps a writable handle in mDb that every other method uses. Reads turn cursor rows
 * into Game objects through the Game(Cursor) constructor. Writes either save a whole Game from its
 * ContentValues or set a single column of the row with a given id.
 */
package net.calvirix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.calvirix.game.Game;

public class CalviRixDBAdapter {

	private static final String DATABASE_NAME = "game.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Each column matches a field that Game reads by name in its cursor constructor and writes in
	 * toContentValues, so renaming a column here means renaming it in both places too.
	 */
	private static final String DATABASE_CREATE = 
		"CREATE TABLE IF NOT EXISTS game_info ("
		+"_id             integer primary key autoincrement,"
		+"ciphertext      text not null,"
		+"title           text not null,"
		+"version         integer default 0 not null,"
		+"timelag         text not null,"
		+"score           NUMERIC default 0 not null,"
		+"progress        NUMERIC default 0 not null ,"
		+"precision       NUMERIC default 0 not null,"
		+"prompt_times    integer default 0 not null,"
		+"validate_times  integer default 0 not null,"
		+"result          text"
		+")";
	private static final String TAG = "CalviRixDBAdapter";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			try{
				db.execSQL(DATABASE_CREATE);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Runs only when DATABASE_VERSION is raised above the stored version; dropping and
		 * rebuilding the table means saved games are not carried over to the new schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS game_info");
			onCreate(db);
		}
	}

	public CalviRixDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}
	/**
	 * If the database cannot be opened, the exception is only printed and the adapter is returned
	 * either way.
	 */
	public CalviRixDBAdapter open() throws SQLException{
		mDbHelper = new DatabaseHelper(mCtx);
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch(Exception e) {
			e.printStackTrace();
			
		}
		
		return this;
	}
	public void close() {
		if(mDb!=null){
			mDb.close();
		}
		if(mDbHelper!=null){
			mDbHelper.close();
		}
	}

	/**
	 * Fetches at most six rows with the highest version values. Inserting each at index 0 reverses
	 * the read order, so the list comes back in ascending version: rows read as versions 9, 8, 7
	 * end up as [7, 8, 9]. On an exception, the rows gathered so far are returned.
	 */
	public List<Game> getGames(){
		List<Game> ret = new ArrayList<Game>();
		
		try{
			Cursor c = mDb.query("game_info", null, null, null, null, null," version DESC LIMIT 0 , 6 ");
			
			c.moveToFirst();
			while(!c.isAfterLast()){
				Game game = new Game(c);
				ret.add(0,game);
				c.moveToNext();
			}
			c.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Returns null unless exactly one row has this id; the cursor is closed in both cases.
	 */
	public Game getGame(long id) {
		Cursor c = mDb.query("game_info", null, "_id = "+id, null, null, null, null);
		Game game = null;
		if(c.getCount()==1){
			c.moveToFirst();
			game = new Game(c);
		}
		c.close();
		return game;
	}
	/**
	 * A game whose version is not yet in the table is inserted, and the new row id is returned.
	 * Otherwise the row carrying the game's own id is overwritten, and that id is returned. For
	 * example, a new game with id -1 and version 3 has no _id in its values, so the insert assigns
	 * one. Any exception gives -1.
	 */
	public long saveGame(Game game) {
		long game_id = -1;
		Cursor cursor = null;
		try{
			ContentValues game_row = null;
			cursor = mDb.query("game_info", null, "version = "+game.getVersion(), null, null, null, null);
			game_row = game.toContentValues();
			game_id = game.getId();
			if(cursor.getCount()<=0){ // 插入
				game_id = mDb.insert("game_info",null,game_row);
			}else{					//更新
				mDb.update("game_info", game_row, "_id="+game_id,null);
			}
		}catch(Exception e){
			game_id = -1;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return game_id;
	}
	public void updateTimelag(long gameId,String timeLag){
		mDb.execSQL(
				"UPDATE game_info SET timelag = ?"
				+" WHERE _id = ?",
				new Object[]{timeLag, gameId}
		);
	}
	public void updateScore(Game game){
		 mDb.execSQL(
				 "UPDATE game_info SET score = "
				 +game.getScore()
				 +" WHERE _id = "
				 +game.getId()
		);
	}
	public void updateProgress(Game game){
		 mDb.execSQL(
				 "UPDATE game_info SET progress = "
				 +game.getProgress()
				 +" WHERE _id = "
				 +game.getId()
		);
	}
	/**
	 * The count arrives as a String and is bound as an argument; SQLite's integer affinity on
	 * prompt_times stores a numeric string as a number.
	 */
	public void updatePromptTimes(long gameId,String promptTimes){
		mDb.execSQL(
				"UPDATE game_info SET prompt_times = ?"
				+" WHERE _id = ?",
				new Object[]{promptTimes, gameId}
		);
	}
	public void updateValidateTimes(long gameId,String validateTimes){
		mDb.execSQL(
				"UPDATE game_info SET validate_times = ?"
				+" WHERE _id = ?",
				new Object[]{validateTimes, gameId}
		);
	}
	public void updatePrecision(Game game){
		 mDb.execSQL(
				 "UPDATE game_info SET precision = "
				 +game.getPrecision()
				 +" WHERE _id = "
				 +game.getId()
		);
	}
	/**
	 * Ids of zero or below are skipped, which covers the -1 of a Game never saved; a failed delete
	 * is only printed.
	 */
	public void deleteGameById(long id){
		if(id>0){
			try{
				mDb.execSQL("DELETE FROM game_info WHERE _id = "+id);					
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
