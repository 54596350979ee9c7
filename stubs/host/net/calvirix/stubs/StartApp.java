package net.calvirix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import net.calvirix.game.CalviRixInitActivity;
import net.calvirix.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Stand-in for the device that starts the app: starts the stand-in server, runs the launcher
 * activity in Robolectric until its sync has ended, and prints what the start screen shows.
 * Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PuzzleServer.start(new File(System.getProperty("puzzles.dir")));
		try {
			CalviRixInitActivity activity = Robolectric.buildActivity(CalviRixInitActivity.class).setup().get();
			TextView status = activity.findViewById(R.id.load_info);
			ListView list = activity.findViewById(R.id.rest_game_list_view);
			for (int i = 0; i < 300 && list.getAdapter() == null && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("status: " + status.getText());
			if (ShadowAlertDialog.getLatestAlertDialog() != null) {
				System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			}
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list);
				System.out.println("puzzle: " + ((TextView) row.findViewById(R.id.mian_list_item_text)).getText()
						+ "  progress " + ((ProgressBar) row.findViewById(R.id.main_list_seekbar)).getProgress() + "%");
			}
		} finally {
			PuzzleServer.stop();
		}
	}
}
