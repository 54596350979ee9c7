/*
 * Reaches the settings, help and feedback screens through the buttons a user taps and checks what
 * each one does. Settings rows set the unlimited hint and check flags in Global and in the default
 * shared preferences at once, and the next launcher start reads them back. The help and settings
 * buttons on the launcher, board, result and settings screens open the same screens, and feedback
 * posts its text to PuzzleServer.
 */
package net.calvirix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

import net.calvirix.stubs.PuzzleServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Settings, help and feedback, each reached as a user reaches it. */
public class ScreensTest extends AppCase {

	/** Clicks the button and returns the screen that it starts. */
	static <T extends Activity> T click(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		// Builds the started screen from the click's intent, failing first if the click started a
		// different class.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	@Test
	public void settingsSetTheFlagsAtOnceAndTheNextStartReadsThemBack() throws Exception {
		CalviRixInitActivity a = startWithServer();
		GameSetting s = click(a, R.id.game_setting, GameSetting.class);
		ListView list = s.getListView();
		// Tapping the first two rows turns on both unlimited flags while the screen stays open.
		for (int row = 0; row < 2; row++) {
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		assertTrue(Global.CHECK_TIMES);
		assertTrue(Global.PROMPT_TIMES);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(s).getBoolean("prompt_times", false));
		s.findViewById(R.id.back).performClick();
		assertTrue(s.isFinishing());

		// With the flags cleared, a fresh launcher start turns them back on from the stored
		// preferences.
		Global.CHECK_TIMES = Global.PROMPT_TIMES = false;
		start(null);
		assertTrue(Global.CHECK_TIMES);
		assertTrue(Global.PROMPT_TIMES);
	}

	@Test
	public void everyHelpButtonOpensHowToPlayAndEverySettingsButtonTheSettings() throws Exception {
		CalviRixInitActivity a = startWithServer();
		GameBodyActivity b = open(a, 0);
		// Submitting gives a result screen, whose buttons are checked along with the other
		// screens' below.
		b.findViewById(R.id.submit).performClick();
		GameSubmitActivity result = Robolectric.buildActivity(GameSubmitActivity.class,
				shadowOf(b).getNextStartedActivity()).setup().get();
		GameSetting settings = click(a, R.id.game_setting, GameSetting.class);
		for (Activity screen : Arrays.asList(b, result)) {
			click(screen, R.id.game_setting, GameSetting.class);
		}
		for (Activity screen : Arrays.asList(a, b, result, settings)) {
			HelpActivity help = click(screen, R.id.game_help, HelpActivity.class);
			ViewGroup content = help.findViewById(android.R.id.content);
			TextView text = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
			assertTrue(text.getText().toString().startsWith("怎么玩"));
		}
	}

	@Test
	public void feedbackIsPostedAndClosesOnlyOnSuccess() throws Exception {
		CalviRixInitActivity a = startWithServer();
		GameFeedback f = click(a, R.id.game_feedback, GameFeedback.class);
		EditText edit = f.findViewById(R.id.edit);
		// An empty text is refused with a toast.
		f.findViewById(R.id.submit).performClick();
		assertEquals("发送的内容不能为空！", ShadowToast.getTextOfLatestToast());

		// With the server down, sending fails and the screen stays open with its text.
		PuzzleServer.stop();
		edit.setText("题目很好");
		f.findViewById(R.id.submit).performClick();
		assertEquals("发送失败！请重新发送！", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());

		// Once the server is back, the same text is sent again; success closes the screen, and the
		// server has received that message exactly once.
		PuzzleServer.start(PUZZLES);
		f.findViewById(R.id.submit).performClick();
		assertEquals("发送成功！谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertTrue(f.isFinishing());
		assertEquals(Arrays.asList("题目很好"), PuzzleServer.feedback);
	}
}
