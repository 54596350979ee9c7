/*
 * Covers how the launcher gets its puzzles: syncing from PuzzleServer on start, falling back to
 * stored games when the server is unreachable, offering a retry when nothing is stored, and the
 * update button. Each test serves either a temporary folder of puzzle files or PUZZLES, and
 * AppCase stops the server after every test. The list shows at most six games, highest version
 * first.
 */
package net.calvirix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.calvirix.stubs.PuzzleServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A folder of count stub puzzles with ids 1 to count and titles 题1, 题2 … */
	File puzzles(int count) throws Exception {
		// Each file copies one of the three shared puzzles, chosen by id as 2, 3, 1, 2 and so on,
		// with only its title attribute rewritten, so titles and ids rise while the grids repeat.
		File dir = tmp.newFolder();
		for (int id = 1; id <= count; id++) {
			Files.write(new File(dir, id + ".xml").toPath(),
					puzzle(id % 3 + 1).replaceFirst("title=\"[^\"]*\"", "title=\"题" + id + "\"").getBytes(StandardCharsets.UTF_8));
		}
		return dir;
	}

	@Test
	public void startSavesTheServersPuzzlesAndListsSixNewestFirst() throws Exception {
		// After the sync, the rows run from 题6 down to 题1, each with a version equal to its
		// number.
		PuzzleServer.start(puzzles(7));
		CalviRixInitActivity a = start(null);
		assertEquals("同步游戏完成!", text(a, R.id.load_info));
		ListAdapter rows = rows(a);
		assertEquals(6, rows.getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals("题" + (6 - i), ((Game) rows.getItem(i)).getTitle());
			assertEquals(6 - i, ((Game) rows.getItem(i)).getVersion());
		}

		// A listed file without src, and an empty reply after a good one, are skipped.
		PuzzleServer.stop();
		// The rewritten getList names three files: one without src, 8.txt, and an empty 10.txt;
		// the sync still reports completion, and 题8 heads the list.
		File odd = puzzles(8);
		String url = "http://puzzles.example/cross/";
		Files.write(new File(odd, "getList").toPath(), ("<files><file title=\"无\" id=\"9\"/><file src=\"" + url
				+ "8.txt\" title=\"题8\" id=\"8\"/><file src=\"" + url + "10.txt\" title=\"空\" id=\"10\"/></files>")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(odd, "10.txt").toPath(), new byte[0]);
		PuzzleServer.start(odd);
		CalviRixInitActivity again = start(null);
		assertEquals("同步游戏完成!", text(again, R.id.load_info));
		assertEquals("题8", ((Game) rows(again).getItem(0)).getTitle());
	}

	@Test(timeout = 60000)
	public void startOfflineWithStoredPuzzlesShowsTheNoticeThenTheList() throws Exception {
		startWithServer();
		PuzzleServer.stop();
		// With the server stopped but games stored by the first start, the launcher first shows
		// the no-network notice with no list, then lists the three stored games.
		CalviRixInitActivity a = Robolectric.buildActivity(CalviRixInitActivity.class).setup().get();
		waitFor(() -> text(a, R.id.load_info).startsWith("没有找到网络,无法连线同步最新游戏题库"));
		assertEquals(null, rows(a));
		waitFor(() -> rows(a) != null);
		assertEquals(3, rows(a).getCount());

		// A server that takes the sync's connection and never answers doesn't hold up closing.
		try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
			silent.setSoTimeout(10000);
			ActivityController<CalviRixInitActivity> c = Robolectric.buildActivity(CalviRixInitActivity.class).setup();
			try (Socket taken = silent.accept()) {
				long begun = System.currentTimeMillis();
				c.pause().stop().destroy();
				assertTrue(System.currentTimeMillis() - begun < 5000);
			}
		}
	}

	@Test
	public void startOfflineWithNothingStoredOffersRetry() throws Exception {
		// With nothing stored and no server, a dialog offers a retry and the status reports no
		// puzzle bank; starting the server and answering yes loads the three puzzles.
		CalviRixInitActivity a = Robolectric.buildActivity(CalviRixInitActivity.class).setup().get();
		waitFor(() -> dialogMessage() != null);
		assertTrue(dialogMessage().startsWith("没有找到网络,无法连线同步最新游戏题库,且您的手机没有保存过"));
		assertEquals("没有找到题库", text(a, R.id.load_info));
		PuzzleServer.start(PUZZLES);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> rows(a) != null);
		assertEquals(3, rows(a).getCount());
	}

	@Test
	public void updateListsTheNewPuzzlesOrSaysThereIsNoNetwork() throws Exception {
		PuzzleServer.start(puzzles(3));
		CalviRixInitActivity a = start(null);
		// Restarting the server with four puzzles gives the update button one more to add, shown
		// under a progress dialog until it finishes.
		PuzzleServer.stop();
		PuzzleServer.start(puzzles(4));
		a.findViewById(R.id.game_update).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在更新题库...", shadowOf(progress).getMessage().toString());
		waitFor(() -> !progress.isShowing());
		assertEquals("题库已更新!", ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows(a).getCount());
		assertEquals("题4", ((Game) rows(a).getItem(0)).getTitle());

		// Marking every network as disconnected makes the update button toast the network error.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo n : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		a.findViewById(R.id.game_update).performClick();
		assertEquals("网络有问题！请检查您的网络是否已连上！", ShadowToast.getTextOfLatestToast());
	}
}
