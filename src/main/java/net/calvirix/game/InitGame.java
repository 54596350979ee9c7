/*
 * A thread that loads one game for a ParserActivity. run reads the game row, then decrypts and
 * parses its puzzle, publishes the results in Global, and reports each stage through the
 * activity's callbacks. When it is started as a thread, those callbacks run on this thread. The
 * other methods save the score, update the prompt and check counts, or delete the game, and each
 * one opens and closes the shared adapter within the call.
 */
package net.calvirix.game;

import android.os.Looper;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import net.calvirix.database.CalviRixDBAdapter;
import net.calvirix.gamedata.QuestionManager;
import net.calvirix.gamedata.QuestionManagerInstance;

public  class InitGame extends Thread {

	private long gameId = -1;
	private ParserActivity c = null;
	private CalviRixDBAdapter dbo = null;
	private GameManager gameManager = null;
	private QuestionManager questionManager = null;
	private Game game = null;
	
	public InitGame() {
		
	}
	
	public InitGame(ParserActivity c,long gameId) {
		super();
		this.c = c;
		this.gameId = gameId;
		this.questionManager = QuestionManager.getInstance();
		this.gameManager = GameManager.getInstance(c);
		dbo = gameManager.getDBO();
	}

	public void run(){
		// Gives this thread a message queue, so code reached from the callbacks can create
		// Handlers on it.
		Looper.prepare();
		c.onStartRun("开始载入游戏...");
		obtainDataFromDB();
		// obtainDataFromDB has already reported the failure, so run stops without calling
		// onFinishRun.
		if(game==null){
			return;
		}
		encodeGameData();
		c.onFinishRun("进入游戏");
		
	}
	
	public void obtainDataFromDB(){
		dbo.open();
		game = dbo.getGame(gameId);
		if(game==null){
			c.onObtainDataFromDbFailed("获取游戏失败");
		}else{
			c.onObtainDataFromDbSuccess("正在加载游戏数据");
			// Global.game is set only when the row was found.
			Global.game = game;
		}
		dbo.close();
	}
	

	public void encodeGameData(){
		c.onStartParserGameData("装载游戏数据...");
		String inputStr = game.getCiphertext();
		 byte[] g = null ;
			 String inputStr1 ; 
		try {
			// If the bytes can't be read as UTF-8, failure is reported and parsing is skipped.
			g = Base64.decode(inputStr) ;
			 inputStr1 = new String(RC4.RunRC4(g,CalviRixConfig.RC4_KEY),
						"UTF-8");
			
		} catch (UnsupportedEncodingException e1) {	
			c.onParserGameDataFailed("装载失败");
			return ;
		}
		
		try {
		
			QuestionManagerInstance manageInstance = questionManager.getQuestions(inputStr1);
			Global.series = questionManager.getSeries(inputStr1);
			Global.questionItemList = manageInstance.getAllItems();
			// Built from the item list published on the line before, so these assignments must
			// stay in this order.
			Global.PositionAnswer = questionManager.returnQuestionPosValue(Global.questionItemList);
			c.onParserGameDataSuccess("装载游戏成功");
		} catch (GetGameDataException e) {
			c.onParserGameDataFailed("装载失败");
			e.printStackTrace();
			return;
		} 
		
	}
	
	
	//保存游戏成绩到数据库
	public void saveData(Game game){
		// Any save error is swallowed, and the finally block still closes the adapter and clears
		// the cache, so Global game state is gone afterwards whether or not the save succeeded.
		try {
			c.onStartRun("");
			dbo.open();
			dbo.saveGame(game);			
		} catch (Exception e) {
			return ;
		}finally{
			dbo.close();
			clearCache();
		}
		
	}
	
	//清空缓存
	public void clearCache(){
		questionManager.emptyQlist();
		Global.game = null;
		Global.PositionAnswer = null;
		Global.questionItemList = null ;
	}
	
	//更新提示次数
	public void updatePromptTimes(String promptTimes){
		 try {
			 dbo.open();
			 dbo.updatePromptTimes(gameId,promptTimes);
		} catch (Exception e) {
			Log.i(" initGame "," update promptTimes error");
		}finally{
			dbo.close();
		}
	}
	
	//更新答题验证次数
	public void updateCheckTimes(String checkTimes){
		try {
			 dbo.open();
			 dbo.updateValidateTimes(gameId,checkTimes);
		} catch (Exception e) {
			Log.i(" initGame "," update checkTimes error");
		}finally{
			dbo.close();
		}
	}
	
	//删除游戏
	public void deleteGame(){
		try {
			dbo.open();
			dbo.deleteGameById(gameId);
		} catch (Exception e) {
			Log.i("initGame", "delete game error ");
		}finally{
			dbo.close();
		}
	}
}
