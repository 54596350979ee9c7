/*
 * A GameManager subclass that builds one CalviRixDBAdapter from the given context when constructed
 * and returns that same adapter from every getDBO call; callers open and close it themselves.
 */
package net.calvirix.game;

import android.content.Context;

import net.calvirix.database.CalviRixDBAdapter;

public class CalviRixManager extends GameManager {
	
	private static final String TAG = "CalviRixManager";	
	private Context mContext = null;
	private CalviRixDBAdapter mDbHelper = null;
	
	
	protected CalviRixManager(Context context)
	{		
		this.mContext = context;
		this.mDbHelper = new CalviRixDBAdapter(mContext);		
	}
		
	@Override
	public CalviRixDBAdapter getDBO() {
		return mDbHelper;
	}
}
