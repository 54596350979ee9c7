/*
 * Drives the crossword board of GameBodyActivity the way a user does: each test starts the
 * launcher against PuzzleServer, opens a listed puzzle, then acts on its cells, buttons and
 * dialogs. Each cell is an EditText whose view id is its grid position from 1 to 100, so the
 * helpers scan that range to find focus or to count visible or filled cells. The tests rely on
 * AppCase clearing the singletons and the two unlimited flags before each test, so the hint and
 * check limits start at three. Outcomes are read through Robolectric shadows: toasts, started
 * intents, background drawables and dialogs.
 */
package net.calvirix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.calvirix.database.CalviRixDBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The board's jobs on the newest stub puzzle, 节日: H1 中秋节 1.2.3, H2 国庆日 11.12.13, H3 欢快
 * 22.23, V1 中国 1.11, V2 节日快乐 3.13.23.33; nine playable cells, crossings at 1, 3, 11, 13 and 23.
 */
public class BoardTest extends AppCase {

	static EditText cell(Activity a, int id) {
		return a.findViewById(id);
	}

	/**
	 * Returns the drawable resource the background was inflated from; in these tests blue marks
	 * the other cells of the active word, h the focused cell, red a wrong cell after a check and
	 * bg a normal one.
	 */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Returns -1 when no cell holds focus, so a lost cursor fails the comparison instead of
	 * throwing.
	 */
	static int focused(GameBodyActivity b) {
		for (int i = 1; i <= 100; i++) {
			if (b.findViewById(i).isFocused()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each cell holds at most one character (a longer text is spread over the word's cells), so
	 * this count equals the number of filled letters.
	 */
	static int filled(GameBodyActivity b) {
		int n = 0;
		for (int i = 1; i <= 100; i++) {
			n += cell(b, i).getText().length() > 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void openPuzzleShowsItsGrid() throws Exception {
		CalviRixInitActivity a = startWithServer();
		GameBodyActivity b = open(a, 0);
		// Only the nine positions used by some answer are visible; position 4 lies right after
		// H1's 1.2.3 but belongs to no word, so it stays hidden.
		int shown = 0;
		for (int i = 1; i <= 100; i++) {
			shown += b.findViewById(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(9, shown);
		assertEquals(View.INVISIBLE, b.findViewById(4).getVisibility());
		// Opening the board puts its parsed questions into the shared Global list: three across
		// and two down.
		assertEquals(5, Global.questionItemList.size());

		// A row whose game has left the database says so, opens nothing and doesn't crash.
		CalviRixDBAdapter dbo = GameManager.getInstance(a).getDBO();
		// Deleting row 1's record while the launcher still shows it leaves the adapter holding a
		// Game whose id no longer resolves.
		dbo.open();
		dbo.deleteGameById(((Game) rows(a).getItem(1)).getId());
		dbo.close();
		// InitGame runs on its own thread, where an uncaught exception would not fail the test, so
		// the default handler collects any such throwable instead.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		tap(a, 1);
		// Join every InitGame thread so the toast and the started-activity check see its finished
		// state.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof InitGame) {
				t.join();
			}
		}
		// Restore the default handler so it does not reach into later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals("获取游戏失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, crashes.size());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void playHighlightsTheWordFillsAlongItAndFlipsOnCrossings() throws Exception {
		GameBodyActivity b = open(startWithServer(), 0);
		// Cell 2 lies only on H1, so focusing it shows H1's clue, draws cell 1 as part of the word
		// and gives cell 2 the focused style.
		cell(b, 2).requestFocus();
		assertEquals("农历八月十五的传统节日", text(b, R.id.h_hink));
		assertEquals(R.drawable.blue, background(cell(b, 1)));
		assertEquals(R.drawable.h, background(cell(b, 2)));
		// Entering a character moves the cursor to the next cell of the active word, from 2 to 3.
		cell(b, 2).setText("秋");
		assertEquals(3, focused(b));

		// From cell 3, prev puts focus on cell 1 and next brings it back to 3.
		b.findViewById(R.id.prev).performClick();
		assertEquals(1, focused(b));
		b.findViewById(R.id.next).performClick();
		assertEquals(3, focused(b));

		// Cell 1 is where H1 and V1 cross, so each click on the already focused cell flips the
		// direction and toasts the new one: first across, then down.
		cell(b, 1).requestFocus();
		cell(b, 1).performClick();
		assertEquals("横向输入", ShadowToast.getTextOfLatestToast());
		cell(b, 1).performClick();
		assertEquals("纵向输入", ShadowToast.getTextOfLatestToast());
		// With V1 active, a two-character text is spread along the word: 中 stays in cell 1 and 国
		// moves to cell 11, one row down.
		cell(b, 1).setText("中国");
		assertEquals("中", cell(b, 1).getText().toString());
		assertEquals("国", cell(b, 11).getText().toString());
	}

	@Test
	public void clueListsReturnToTheFirstCellOfTheTappedClue() throws Exception {
		GameBodyActivity b = open(startWithServer(), 0);
		// The across-clue button swaps the board page for the clue list page.
		b.findViewById(R.id.h_content).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.ly_game_content_list_page).getVisibility());
		ListView list = b.findViewById(R.id.content_list_lv);
		// Row 1 is H2: its number shows as the Chinese numeral two followed by 、, and its clue
		// text ends with a semicolon.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("二、", ((TextView) row.findViewById(R.id.content_list_no)).getText().toString());
		assertEquals("十月一日;", ((TextView) row.findViewById(R.id.content_list_text)).getText().toString());
		// Picking the row returns to the board page and focuses H2's first cell, 11.
		list.performItemClick(row, 1, 1);
		assertEquals(View.VISIBLE, b.findViewById(R.id.ly_game_body_page).getVisibility());
		assertEquals(11, focused(b));

		// The down-clue button reuses the same list with its own title and V1 and V2 as its two
		// rows.
		b.findViewById(R.id.v_content).performClick();
		assertEquals("纵向题目", text(b, R.id.content_list_title));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void hintFillsAWrongCellThreeTimes() throws Exception {
		GameBodyActivity b = open(startWithServer(), 0);
		// Each hint writes the answer into one cell that does not hold it and lowers the remaining
		// count from three.
		b.findViewById(R.id.notify).performClick();
		assertEquals(1, filled(b));
		assertEquals("您还有 2 次提示机会", text(b, R.id.notify_text));
		b.findViewById(R.id.notify).performClick();
		b.findViewById(R.id.notify).performClick();
		assertEquals("提示机会都用完", text(b, R.id.notify_text));
		// A fourth hint only toasts that hints are used up; three filled cells remain.
		b.findViewById(R.id.notify).performClick();
		assertEquals("随机单字提示次数用完", ShadowToast.getTextOfLatestToast());
		assertEquals(3, filled(b));
		// Every filled cell must match Global.PositionAnswer, whose keys are positions as strings.
		for (int i = 1; i <= 100; i++) {
			if (cell(b, i).length() > 0) {
				assertEquals(Global.PositionAnswer.get(String.valueOf(i)), cell(b, i).getText().toString());
			}
		}
	}

	/**
	 * Under the German locale, which formats decimals with a comma by default, the accuracy must
	 * still print with a point, as in 50.0%.
	 */
	@Test
	@Config(qualifiers = "de")
	public void checkMarksWrongCellsAndGivesTheAccuracyThreeTimes() throws Exception {
		GameBodyActivity b = open(startWithServer(), 0);
		// Cell 3 gets its right character and cell 33 a wrong one; every other cell stays empty.
		cell(b, 3).setText("节");
		cell(b, 33).setText("月");
		// Accuracy counts only filled cells: one right out of two filled gives 50.0%, where all
		// nine cells would give about 11.1%.
		b.findViewById(R.id.checkerror).performClick();
		assertEquals(R.drawable.red, background(cell(b, 33)));
		assertEquals(R.drawable.bg, background(cell(b, 3)));
		assertEquals("当前准确率 : 50.0%", ShadowToast.getTextOfLatestToast());
		assertEquals("您还有 2 次查错机会", text(b, R.id.mistake_text));
		b.findViewById(R.id.checkerror).performClick();
		b.findViewById(R.id.checkerror).performClick();
		assertEquals("查错机会都用完", text(b, R.id.mistake_text));
		// A fourth check shows no toast at all, so the number of toasts is compared rather than
		// the latest text.
		int toasts = ShadowToast.shownToastCount();
		b.findViewById(R.id.checkerror).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void unlimitedSettingsLiftTheHintAndCheckLimits() throws Exception {
		GameBodyActivity b = open(startWithServer(), 0);
		// The flags are read when a button is clicked, so setting them after the board opens lifts
		// both limits.
		Global.PROMPT_TIMES = Global.CHECK_TIMES = true;
		for (int i = 0; i < 4; i++) {
			b.findViewById(R.id.notify).performClick();
			b.findViewById(R.id.checkerror).performClick();
		}
		// Four hints fill four cells, each with its answer, so the last check reports 100.0%.
		assertEquals(4, filled(b));
		assertEquals("无限次提示机会", text(b, R.id.notify_text));
		assertEquals("无限次查错机会", text(b, R.id.mistake_text));
		assertEquals("当前准确率 : 100.0%", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hintCanPickTheLastOfTwoWrongCells() throws Exception {
		GameBodyActivity b = open(startWithServer(), 0);
		Global.PROMPT_TIMES = true;
		// Seven of the nine cells are given their answers, leaving 23 and 33 as the only
		// candidates for a hint.
		for (int id : new int[] { 1, 2, 3, 11, 12, 13, 22 }) {
			cell(b, id).setText(Global.PositionAnswer.get(String.valueOf(id)));
		}
		// Clearing 23 before each hint keeps both candidates open; the loop stops once a hint
		// lands on 33, the later of the two, and forty tries leave little room for it never to be
		// picked.
		for (int i = 0; i < 40 && cell(b, 33).length() == 0; i++) {
			cell(b, 23).setText("");
			b.findViewById(R.id.notify).performClick();
		}
		assertEquals(Global.PositionAnswer.get("33"), cell(b, 33).getText().toString());
	}

	@Test
	public void replayClearsCellsTimeAndCounters() throws Exception {
		CalviRixInitActivity a = startWithServer();
		CalviRixDBAdapter dbo = GameManager.getInstance(a).getDBO();
		long id = ((Game) rows(a).getItem(0)).getId();
		dbo.open();
		// A stored time lag of 100 and, below, a used hint and a filled cell give replay something
		// to reset.
		dbo.updateTimelag(id, "100");
		dbo.close();
		GameBodyActivity b = open(a, 0);
		b.findViewById(R.id.notify).performClick();
		cell(b, 1).setText("中");
		// Replay empties every cell, writes 0 as the stored time lag and restores the hint count
		// to three.
		b.findViewById(R.id.game_replay).performClick();
		assertEquals(0, filled(b));
		dbo.open();
		assertEquals("0", dbo.getGame(id).getTimelag());
		dbo.close();
		b.findViewById(R.id.notify).performClick();
		assertEquals("您还有 2 次提示机会", text(b, R.id.notify_text));
	}

	@Test
	public void backSavesAndReopeningRestoresTheCells() throws Exception {
		CalviRixInitActivity a = startWithServer();
		ActivityController<GameBodyActivity> board = Robolectric.buildActivity(GameBodyActivity.class,
				openIntent(a, 0)).setup();
		GameBodyActivity b = board.get();
		// The back key asks before leaving; the negative answer keeps the board open.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要退出该游戏吗？退出将保存游戏并返回游戏列表", dialogMessage());
		answer(AlertDialog.BUTTON_NEGATIVE);
		cell(b, 1).requestFocus();
		// With H1 active from cell 1, the three characters are spread over cells 1, 2 and 3.
		cell(b, 1).setText("中秋节");
		// The back-to-list button asks too; yes saves, toasts, finishes the board and starts the
		// launcher with isBack set.
		b.findViewById(R.id.backgamelist).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("游戏已保存", ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());
		Intent back = shadowOf(b).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("isBack", false));
		board.pause().stop().destroy();

		// The launcher started with that intent lists the saved game: three of nine cells gives
		// progress 33, shown with the in-progress status icon.
		CalviRixInitActivity list = start(back);
		ListView lv = list.findViewById(R.id.rest_game_list_view);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(33, ((ProgressBar) row.findViewById(R.id.main_list_seekbar)).getProgress());
		assertEquals(R.drawable.gameing, background(row.findViewById(R.id.main_game_list_status)));
		// Reopening the game restores exactly the three stored characters.
		GameBodyActivity again = open(list, 0);
		assertEquals("中", cell(again, 1).getText().toString());
		assertEquals("节", cell(again, 3).getText().toString());
		assertEquals(3, filled(again));
	}

	@Test
	public void submitShowsScoreTimeAndTheFilledGrid() throws Exception {
		GameSubmitActivity s = submitted(startWithServer());
		// Three of nine cells right scores 33, printed without a fraction.
		assertEquals("您的成绩    33分", text(s, R.id.submit_score));
		// The board was open only briefly, so the time is either empty or a single-digit count of
		// seconds.
		assertTrue(text(s, R.id.submit_timelag).matches("用时   (\\d秒)?"));
		// The result screen shows the grid as the player left it: cell 2 holds 秋 while the
		// unfilled cell 11 stays empty rather than showing its answer.
		assertEquals("秋", cell(s, 2).getText().toString());
		assertEquals("", cell(s, 11).getText().toString());
	}

	/** Fills 中秋节 on the newest puzzle, submits it, and opens the result screen. */
	static GameSubmitActivity submitted(CalviRixInitActivity a) throws InterruptedException {
		ActivityController<GameBodyActivity> board = Robolectric.buildActivity(GameBodyActivity.class,
				openIntent(a, 0)).setup();
		GameBodyActivity b = board.get();
		// Focusing cell 1 makes H1 the active word, so the three characters below spread over 1, 2
		// and 3.
		cell(b, 1).requestFocus();
		cell(b, 1).setText("中秋节");
		b.findViewById(R.id.submit).performClick();
		// Pause and stop the board as the system does when the result screen covers it.
		board.pause().stop();
		return Robolectric.buildActivity(GameSubmitActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
	}

	@Test
	public void reviewShowsTheAnswersOrReturnsToTheList() throws Exception {
		CalviRixInitActivity a = startWithServer();
		GameSubmitActivity s = submitted(a);
		// OK on the result screen asks whether to show the answers; no returns to the launcher
		// with isBack set.
		s.findViewById(R.id.submit_ok).performClick();
		assertEquals("您是否要查看正确答案？", dialogMessage());
		answer(AlertDialog.BUTTON_NEGATIVE);
		Intent back = shadowOf(s).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("isBack", false));
		// Another puzzle opened from the list shows its own grid: 动物 has no cell 12.
		CalviRixInitActivity list = start(back);
		ActivityController<GameBodyActivity> other = Robolectric.buildActivity(GameBodyActivity.class,
				openIntent(list, 1)).setup();
		assertEquals(View.INVISIBLE, other.get().findViewById(12).getVisibility());
		// Opening another puzzle replaces the shared question list, so its first clue now belongs
		// to 动物.
		assertEquals("中国国宝，爱吃竹子", Global.questionItemList.get(0).getContent());
		other.pause().stop();

		// Yes opens a board showing the submitted puzzle's answers, including cells the player
		// never filled, such as 11 and 33.
		s.findViewById(R.id.submit_ok).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		GameBodyActivity review = Robolectric.buildActivity(GameBodyActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("国", cell(review, 11).getText().toString());
		assertEquals("乐", cell(review, 33).getText().toString());

		// The review leaves the other board playing: back on it, its cells are saved again.
		other.restart().resume();
		// The character typed into cell 1 is saved when the board pauses, and the stored result
		// string begins with it.
		cell(other.get(), 1).setText("大");
		other.pause();
		CalviRixDBAdapter dbo = GameManager.getInstance(s).getDBO();
		dbo.open();
		assertTrue(dbo.getGame(((Game) rows(list).getItem(1)).getId()).getResult().startsWith("大"));
		dbo.close();
	}

	@Test
	public void longPressDeletesTheFirstRowAfterConfirming() throws Exception {
		CalviRixInitActivity a = startWithServer();
		ListView list = a.findViewById(R.id.rest_game_list_view);
		long id = ((Game) list.getAdapter().getItem(0)).getId();
		// A long press on row 0 asks first; yes deletes that game from the table and reloads the
		// list, leaving two rows with 动物 first while the launcher stays open.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("您确定要删除该游戏吗？", dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("动物", ((Game) rows.getItem(0)).getTitle());
		CalviRixDBAdapter dbo = GameManager.getInstance(a).getDBO();
		dbo.open();
		assertNull(dbo.getGame(id));
		dbo.close();
		assertFalse(a.isFinishing());
	}
}
