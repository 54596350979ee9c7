package net.calvirix.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.calvirix.gamedata.QuestionManager;
import net.calvirix.stubs.PuzzleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared steps of the app's tests: the program's statics reset, the stand-in server, and the way
 * a user gets from the start screen to a puzzle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	static final File PUZZLES = new File(System.getProperty("puzzles.dir"));

	@Before
	public void resetStatics() throws Exception {
		for (Class<?> c : new Class<?>[] { GameManager.class, QuestionManager.class }) {
			Field f = c.getDeclaredField("gInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Global.CHECK_TIMES = Global.PROMPT_TIMES = false;
		PuzzleServer.feedback.clear();
	}

	@After
	public void stopServer() {
		PuzzleServer.stop();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListAdapter rows(CalviRixInitActivity a) {
		return ((ListView) a.findViewById(R.id.rest_game_list_view)).getAdapter();
	}

	/** The text of the stub puzzle with this id. */
	static String puzzle(int id) throws Exception {
		return new String(Files.readAllBytes(new File(PUZZLES, id + ".xml").toPath()), StandardCharsets.UTF_8);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Starts the launcher as the host does and waits until its list is shown. */
	static CalviRixInitActivity start(Intent intent) throws InterruptedException {
		CalviRixInitActivity a = Robolectric.buildActivity(CalviRixInitActivity.class, intent).setup().get();
		waitFor(() -> rows(a) != null);
		return a;
	}

	static CalviRixInitActivity startWithServer() throws Exception {
		PuzzleServer.start(PUZZLES);
		return start(null);
	}

	/** Taps a row of the start screen's list. */
	static void tap(CalviRixInitActivity a, int row) {
		ListView list = a.findViewById(R.id.rest_game_list_view);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Taps a listed puzzle and returns the intent that InitGame's thread starts the board with. */
	static Intent openIntent(CalviRixInitActivity a, int row) throws InterruptedException {
		tap(a, row);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static GameBodyActivity open(CalviRixInitActivity a, int row) throws InterruptedException {
		return Robolectric.buildActivity(GameBodyActivity.class, openIntent(a, row)).setup().get();
	}

	/** Answers the dialog on screen with one of its buttons, such as AlertDialog.BUTTON_POSITIVE. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}
}
