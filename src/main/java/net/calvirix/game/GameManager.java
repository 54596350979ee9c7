/*
 * Lazily creates one shared CalviRixManager on the first getInstance call; later calls return it
 * and ignore their context.
 */
package net.calvirix.game;

import android.content.Context;

import net.calvirix.database.CalviRixDBAdapter;

public abstract class GameManager {
	private static GameManager gInstance = null;
	public static GameManager getInstance(Context context){
		if(gInstance==null){
			gInstance = new CalviRixManager(context);
		}
		return gInstance;
	}
	public abstract CalviRixDBAdapter getDBO();
}
