/*
 * Shows the result screen for a finished game. It reads the game id and correct answer from the
 * launching intent, loads the saved game from the database, and turns its ciphertext into puzzle
 * text by Base64 decoding and then RC4 with the shared key. It then draws the cell grid and fills
 * it with the user's stored answers. The submit button asks whether to see the correct answer: yes
 * opens GameBodyActivity with the same id and answer, and no returns to CalviRixInitActivity with
 * isBack set.
 */
package net.calvirix.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.calvirix.database.CalviRixDBAdapter;
import net.calvirix.gamedata.QuestionItem;
import net.calvirix.gamedata.QuestionManager;
import net.calvirix.gamedata.QuestionManagerInstance;

public class GameSubmitActivity extends Activity {
	private static final String TAG = "GameSubmitActivity";
	private QuestionManagerInstance ql = null;
	private String series = "";
	private Game game = null;
	private CalviRixDBAdapter dbo = null;
	private GameManager gm = null;
	private QuestionManager qm = null;
	private LinearLayout lyList = null;
	private long gameId = 0;
	private TextView tvScore ;
	private TextView tvTimeLag;
	private float score = 0;
	private String timelag = "";
	private ImageButton ibSubmit;
	private String correctAnswer;
	private String userResult = "";
	private  List<QuestionItem> il;	
	private GridView gv ;
	private Button btnHelp   ;
	private Button btnSetting  ;
	private LinearLayout ly_GameGrid;
	private AbsoluteLayout abslayout;
	private int x = 0;
	private int y = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.submit);
		
		tvScore = (TextView) findViewById(R.id.submit_score);
		tvTimeLag = (TextView)findViewById(R.id.submit_timelag);
		ibSubmit = (ImageButton)findViewById(R.id.submit_ok);

		btnHelp = (Button) findViewById(R.id.game_help);
		btnSetting = (Button) findViewById(R.id.game_setting);

		Intent i = getIntent();
		// A missing extra gives id 0, which is passed to getGame unchanged.
		gameId = i.getLongExtra("gameId", 0);
		correctAnswer = i.getStringExtra("correctAnswer");
		// Must come after the findViewById calls, because fillData writes to the score and time
		// views and adds the grid to the layout.
		fillData();

		ibSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder submit = new AlertDialog.Builder(GameSubmitActivity.this);
				submit.setIcon(R.drawable.titleright);
				submit.setTitle("提示");
				submit.setMessage("您是否要查看正确答案？");
				submit.setPositiveButton("是",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.putExtra("gameId", gameId);
						i.putExtra("correctAnswer", correctAnswer);
						i.setClass(GameSubmitActivity.this, GameBodyActivity.class);
						startActivity(i);
							
					}
				});
				submit.setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.putExtra("isBack", true);
						i.setClass(GameSubmitActivity.this, CalviRixInitActivity.class);
						startActivity(i);
					}
				});
				submit.show();
			}
		});
		
		//帮助事件
		btnHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				Intent i = new Intent();
				i.setClass(GameSubmitActivity.this, HelpActivity.class);
				startActivity(i);
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				Intent i = new Intent() ;
				i.setClass(GameSubmitActivity.this, GameSetting.class);
				startActivity(i) ;
						
			}
		});

	}

	public void fillData() {
		// Any failure in loading, decrypting or parsing is caught and only logged, so the screen
		// can appear with partly filled views; the finally block always closes the adapter and
		// clears the question cache.
		try {
      qm = QuestionManager.getInstance();
			gm = GameManager.getInstance(this);
			dbo = gm.getDBO();
			dbo.open();
			game = dbo.getGame(gameId);
			Log.i(TAG, game.toString());
			score = game.getScore();
			timelag = game.getTimelag();
			userResult = game.getResult();
			Log.i(TAG,timelag);
			tvScore.setText("您的成绩    " + Utils.formatFloatToInt(score) +"分");
			tvTimeLag.setText("用时   " + Utils.formatDuring(timelag) );
			String inputStr = game.getCiphertext();
			 // The stored ciphertext is Base64 text; its bytes are RC4-decrypted with the config
			 // key and read as UTF-8, and the question manager parses that text for both the items
			 // and the series.
			 byte[] g = Base64.decode(inputStr) ;
			 String inputStr1 = new String(RC4.RunRC4(g,CalviRixConfig.RC4_KEY),
						"UTF-8");
			
			ql = qm.getQuestions(inputStr1);
			series = qm.getSeries(inputStr1);
			 il =  ql.getAllItems();
			
			//填充游戏数据
			DrawGameGrid();
			
			fillResultWords(userResult);
			
		} catch (UnsupportedEncodingException e) {
			System.out.println("不支持的解码格式");
		} catch (GetGameDataException e) {
			System.out.println("获取网络数据失败");
		}catch (Exception e) {
			Log.i(TAG, e.getMessage()+"cuola");
		}finally{
		dbo.close();
		// The board's next puzzle must not get this one from the shared parse cache.
		qm.emptyQlist();
		}
	}

	
	/**
	 * @function 在网络答案上填充用户所填的结果
	 * @param resultStr
	 */
	private void fillResultWords(String resultStr){
		// Series elements mark letter cells with "1", and the result has one element per letter
		// cell in order, with "_" for an unanswered cell; j advances only on letter cells. For
		// example, series 1,0,1,1 with result A,_,C puts A in cell id 1, leaves id 3 empty and
		// puts C in id 4.
		String[] resultArr = Utils.getSplit(resultStr, "");
		String[] seriesArr = Utils.getSplit(series, "");
		if(seriesArr!=null){
			int len = seriesArr.length;
			int rlen = resultArr.length;
			int j = 0;
			for(int i=0; i<len; i++){
				if(seriesArr[i].equals("1")){
					// Once the result runs out, the remaining letter cells stay empty.
					if(j<rlen&&!resultArr[j].equals("_")){
						EditText et = (EditText) findViewById(i+1);
						et.setText(resultArr[j]);
					}
					j++;
				}
			}
		}
	}
	
	/**绘制游戏界面**/
	public void DrawGameGrid()
	{ 
		// Lays the cells out ten to a row, each 32 by 32 pixels, with cell i at x = (i % 10) * 32
		// and y = (i / 10) * 32; for i = 13, j is reset at i = 10 and reaches 3, giving x = 96 and
		// y = 32.
		ly_GameGrid = (LinearLayout)findViewById(R.id.game_submit_linearlayout); 
		
		abslayout = new AbsoluteLayout(this);
		abslayout.setPadding(1,2,1,1);
		int j = 0;
		String[] seriesArr = Utils.getSplit(series, ""); 
		if(seriesArr!=null){
			int len = seriesArr.length;
		   for(int i=0;i<len;i++)
		   {
			   EditText et=new EditText(this);
				et.setId(i+1);
				et.setGravity(Gravity.CENTER);
				et.setSingleLine();
				if(seriesArr[i].equals("1")){
				  et.setBackgroundResource(R.drawable.bg);
				  et.setFocusable(false);
				 }else {
				  // Non-letter cells are still added, only hidden, so that cell positions and ids
				  // stay aligned with the series.
				  et.setVisibility(View.INVISIBLE);
				  et.setBackgroundColor(Color.BLACK);
				 }

				 	// Every cell is disabled, so this screen only displays answers and never edits
				 	// them.
				 	et.setEnabled(false);
				 
			if(i % 10 == 0) j = 0;
			x= j*32;
			j++;
			y = i / 10*32;
			et.setPadding(0, 0, 0, 0);
			AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(32, 32, x, y);
			abslayout.addView(et,lp1);
		
		   }
		ly_GameGrid.addView(abslayout);	
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent sees each visible session of this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	protected void onStart() {
		super.onStart();
	}
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Back closes this screen and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    switch (keyCode) {  
	    case KeyEvent.KEYCODE_BACK:  
	    	finish();
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	} 

}
