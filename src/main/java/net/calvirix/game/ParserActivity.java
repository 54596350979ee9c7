/*
 * The base activity for screens that load a game through InitGame, which calls its start, finish,
 * database and parse callbacks with status messages; the three reform callbacks are never called
 * by InitGame.
 */
package net.calvirix.game;

import android.app.Activity;

public abstract class ParserActivity extends Activity {
	
	public abstract void onStartRun(String message);
	public abstract void onFinishRun(String message);
	public abstract void onStartReformGameData(String message);
	public abstract void onReformGameDataSuccess(String message);
	public abstract void onReformGameDataFailed(String message);
	public abstract void onStartParserGameData(String message);
	public abstract void onParserGameDataSuccess(String message);
	public abstract void onParserGameDataFailed(String message);
	public abstract void onObtainDataFromDbSuccess(String message);
	public abstract void onObtainDataFromDbFailed(String message);
}
