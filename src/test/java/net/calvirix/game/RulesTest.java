/*
 * Checks the rules beneath the screens without driving an activity: QuestionManager turning puzzle
 * XML into question items, a series string and per-cell answers, and keeping one parse until it is
 * emptied; CalviRixDBAdapter saving, updating, listing and deleting games; and the Utils
 * formatters for clue numbers, durations, scores and elapsed time.
 */
package net.calvirix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.calvirix.database.CalviRixDBAdapter;
import net.calvirix.gamedata.QuestionItem;
import net.calvirix.gamedata.QuestionManager;
import net.calvirix.gamedata.QuestionManagerInstance;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on: puzzle parsing, the game table, and the board's helpers. */
public class RulesTest extends AppCase {

	static QuestionItem item(String position, String answer) {
		QuestionItem q = new QuestionItem();
		q.setPosition(position);
		q.setAnswer(answer);
		return q;
	}

	@Test
	public void puzzleParsesIntoQuestionsSeriesAndCellAnswers() throws Exception {
		QuestionManagerInstance qm = QuestionManager.getInstance();
		List<QuestionItem> items = qm.getQuestions(puzzle(3)).getAllItems();
		assertEquals(5, items.size());
		QuestionItem v2 = items.get(4);
		assertEquals("V2", v2.getId());
		assertEquals("节日里常说的祝福语", v2.getContent());
		assertEquals("节日快乐", v2.getAnswer());
		assertEquals("3.13.23.33", v2.getPosition());
		String series = qm.getSeries(puzzle(3));
		// The series holds one character per grid cell, 100 in all; its start marks cells 1 to 3
		// and 11 to 13 as used, matching H1 and H2.
		assertEquals(100, series.length());
		assertTrue(series.startsWith("1110000000111"));

		Hashtable<String, String> answers = qm.returnQuestionPosValue(items);
		assertEquals(9, answers.size());
		assertEquals("乐", answers.get("33"));
		// When two answers share a cell, the first item's character is kept: 甲乙 puts 乙 in cell 6,
		// and the later 丙 does not replace it.
		List<QuestionItem> clash = new ArrayList<QuestionItem>();
		clash.add(item("5.6", "甲乙"));
		clash.add(item("6", "丙"));
		assertEquals("乙", qm.returnQuestionPosValue(clash).get("6"));
	}

	@Test
	public void parsedPuzzleIsKeptUntilEmptiedAndBrokenDataThrows() throws Exception {
		QuestionManagerInstance qm = QuestionManager.getInstance();
		QuestionManagerInstance first = qm.getQuestions(puzzle(3));
		// Without emptyQlist in between, a second getQuestions returns the same instance; puzzle
		// 2's 大熊猫 appears only after emptying.
		assertSame(first, qm.getQuestions(puzzle(2)));
		qm.emptyQlist();
		assertEquals("大熊猫", qm.getQuestions(puzzle(2)).getItem(0).getAnswer());
		qm.emptyQlist();
		try {
			// Truncated XML raises GetGameDataException, and a good puzzle still parses
			// afterwards.
			qm.getQuestions("<puzzle><series>");
			fail();
		} catch (GetGameDataException expected) {
		}
		assertEquals(4, qm.getQuestions(puzzle(1)).getAllItems().size());
	}

	static Game game(long version) {
		Game g = new Game();
		g.setTitle("题" + version);
		g.setCiphertext("x");
		g.setVersion(version);
		return g;
	}

	@Test
	public void gameTableInsertsNewVersionsUpdatesStoredOnesAndListsTheSixHighest() {
		CalviRixDBAdapter dbo = new CalviRixDBAdapter(RuntimeEnvironment.getApplication()).open();
		// A new Game is inserted and gets a positive row id; saving the Game read back from the
		// table updates that row and returns the same id.
		long id = dbo.saveGame(game(1));
		assertTrue(id > 0);
		Game stored = dbo.getGame(id);
		stored.setProgress(50);
		assertEquals(id, dbo.saveGame(stored));
		assertEquals(50, dbo.getGame(id).getProgress(), 0);
		for (int v = 2; v <= 8; v++) {
			dbo.saveGame(game(v));
		}
		// Of versions 1 to 8, getGames returns the six highest, lowest first: index 0 holds
		// version 3 and index 5 version 8.
		List<Game> games = dbo.getGames();
		assertEquals(6, games.size());
		assertEquals(3, games.get(0).getVersion());
		assertEquals(8, games.get(5).getVersion());
		dbo.deleteGameById(games.get(5).getId());
		assertNull(dbo.getGame(games.get(5).getId()));
		dbo.close();
		// An adapter that was never opened cannot save and returns -1.
		assertEquals(-1, new CalviRixDBAdapter(RuntimeEnvironment.getApplication()).saveGame(game(9)));
	}

	@Test
	public void boardAndResultHelpers() {
		// Across numbers become Chinese numerals followed by 、, while down numbers keep their
		// digits, so V12 gives 12、.
		assertEquals("一、", Utils.changeNumericToString("H1"));
		assertEquals("十二、", Utils.changeNumericToString("H12"));
		assertEquals("二十二、", Utils.changeNumericToString("H22"));
		assertEquals("12、", Utils.changeNumericToString("V12"));
		// Seconds are split into days, hours, minutes and seconds with zero parts left out: 90061
		// = 86400 + 3600 + 60 + 1; text that is not a number just gets 秒 appended.
		assertEquals("1天1小时1分1秒", Utils.formatDuring("90061"));
		assertEquals("1小时", Utils.formatDuring("3600"));
		assertEquals("x秒", Utils.formatDuring("x"));
		// A whole float drops its .0, while 5.5 keeps its fraction.
		assertEquals("33", Utils.formatFloatToInt(33f));
		assertEquals("5.5", Utils.formatFloatToInt(5.5f));
		// calculateGameTime adds the seconds since a start time in DATE_FORMAT to the stored
		// total: five seconds ago plus 10 gives 15, or 16 if a second ticks over; a start of 0
		// adds nothing.
		String fiveSecondsAgo = new java.text.SimpleDateFormat(CalviRixConfig.DATE_FORMAT)
				.format(new java.util.Date(System.currentTimeMillis() - 5000));
		int total = Integer.parseInt(Utils.calculateGameTime(fiveSecondsAgo, "10"));
		assertTrue(total == 15 || total == 16);
		assertEquals("7", Utils.calculateGameTime("0", "7"));
	}
}
