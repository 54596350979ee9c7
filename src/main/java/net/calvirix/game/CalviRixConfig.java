/*
 * Holds the constants shared by the game: the puzzle list endpoint, the key used to decrypt stored
 * puzzles, a date pattern and three limits.
 */
package net.calvirix.game;

public class CalviRixConfig {

	public static final String GAME_URL  = "http://crossword.example/cross/getList";
	public static final String VISION_NAME  = "common";
	public static final String RC4_KEY  = "RC4_KEY_PLACEHOLDER";
	public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	public static final int GAME_LIMIT = 6;
	public static final int PROMPT_TIMES = 3;
	public static final int VALIDATE_TIMES = 3;
}
