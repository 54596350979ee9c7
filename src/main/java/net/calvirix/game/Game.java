/*
 * Holds one game's stored state and converts it to and from a game_info row. The cursor
 * constructor reads a row, toContentValues produces values for insert or update, and the accessors
 * sit in between. The field defaults describe an unsaved game: id -1, zero scores and counters,
 * and timelag as the text "0".
 */
package net.calvirix.game;

import android.content.ContentValues;
import android.database.Cursor;

public class Game {
	private long id = -1;
	private String title = null;
	private String ciphertext = null;
	private long version = 0;
	/**
	 * Kept as a String to match the text timelag column.
	 */
	private String timelag = "0";
	private float score = 0;
	private float progress = 0;
	private float precision = 0;
	private int prompt_times = 0;
	private int validate_times = 0;
	private String result = null;
	public Game(){};
	/**
	 * The cursor must already sit on a row that holds every game_info column. Columns are looked
	 * up by name, so their order in the query does not matter.
	 */
	public Game(Cursor c){
		id = c.getLong(c.getColumnIndex("_id"));
		title = c.getString(c.getColumnIndex("title"));
		ciphertext = c.getString(c.getColumnIndex("ciphertext"));
		version = c.getLong(c.getColumnIndex("version"));
		timelag = c.getString(c.getColumnIndex("timelag"));
		score = c.getFloat(c.getColumnIndex("score"));
		progress = c.getFloat(c.getColumnIndex("progress"));
		precision = c.getFloat(c.getColumnIndex("precision"));
		prompt_times = c.getInt(c.getColumnIndex("prompt_times"));
		validate_times = c.getInt(c.getColumnIndex("validate_times"));
		result = c.getString(c.getColumnIndex("result"));
		
	}
	/**
	 * Leaving _id out while id is 0 or below lets the table's autoincrement assign it on insert. A
	 * positive id is written, so an update keeps the row's key.
	 */
	public ContentValues toContentValues() {
		ContentValues ret = new ContentValues();
		if(id>0){
			ret.put("_id", id);
		}
		ret.put("title",title);
		ret.put("ciphertext", ciphertext);
		ret.put("version", version);
		ret.put("timelag", timelag);
		ret.put("score", score);
		ret.put("progress",progress);
		ret.put("precision", precision);
		ret.put("prompt_times", prompt_times);
		ret.put("validate_times",validate_times);
		ret.put("result", result);
		return ret;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCiphertext() {
		return ciphertext;
	}
	public void setCiphertext(String ciphertext) {
		this.ciphertext = ciphertext;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getTimelag() {
		return timelag;
	}
	public void setTimelag(String timelag) {
		this.timelag = timelag;
	}
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public float getProgress() {
		return progress;
	}
	public void setProgress(float progress) {
		this.progress = progress;
	}
	public float getPrecision() {
		return precision;
	}
	public void setPrecision(float precision) {
		this.precision = precision;
	}
	public int getPrompt_times() {
		return prompt_times;
	}
	public void setPrompt_times(int prompt_times) {
		this.prompt_times = prompt_times;
	}
	public int getValidate_times() {
		return validate_times;
	}
	public void setValidate_times(int validate_times) {
		this.validate_times = validate_times;
	}
	
}
