/*
 * Static state shared across screens for the game in progress; InitGame fills game, series,
 * questionItemList and PositionAnswer on load, and its clearCache nulls all of them except series.
 */
package net.calvirix.game;

import java.util.Hashtable;
import java.util.List;

import net.calvirix.gamedata.QuestionItem;

public class Global {
	//屏幕切换标识
	public static boolean SCREEN_FLAG = false;	
	// 初始化gamebody数据
	public static List<QuestionItem> questionItemList;
	// 获取网络答案
	public static Hashtable<String, String> PositionAnswer; 
	// 游戏格栅
	public static String series ;
	// 当前游戏
	public static Game game;
	//是否安装自更新
	public static  boolean  AUTO_UPDATE = false;
	//提示出现次数标识
	public static boolean PROMPT_TIMES = false;
	// 答案检查次数标识
	public static boolean CHECK_TIMES = false;
	
	
			
}
