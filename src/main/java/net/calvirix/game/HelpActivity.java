/*
 * Shows the how-to-play screen as a window without a title bar, its content inflated from the help
 * layout.
 */
package net.calvirix.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 帮助页：游戏玩法说明
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
	}
}
