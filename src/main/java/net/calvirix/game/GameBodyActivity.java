/*
 * Runs one crossword-style puzzle screen: a grid of single-character EditText cells is built from
 * the series flags, with cell i + 1 for the i-th flag, while answers, clues and saved progress
 * come from Global and the Game object. Focus, click and text listeners on each cell highlight the
 * questions that contain it, show their clues, set the input direction and spread typed Chinese
 * characters along a word. Check and hint buttons compare cells with positionAnswer within
 * per-game limits, and a list page jumps to a chosen question. In play mode onPause stores
 * progress, precision, score, counters and time. When started with a gameId extra the screen shows
 * a given answer string with its action buttons made unclickable.
 */
package net.calvirix.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvirix.gamedata.QuestionItem;

/**
 * 游戏答题页
 * 
 */

public class GameBodyActivity extends ParserActivity implements OnItemClickListener,
		OnClickListener {
	public static final String TAG = "GameBodyActivity";
	/**
	 * True in the read-only mode opened with a gameId extra; it stops DrawGameGrid from building
	 * correctAnswer, makes cell taps hide the keyboard and makes onPause store the game without
	 * recomputing its scores.
	 */
	private boolean isChecked = false;
	private LinearLayout ly_GameGrid = null; // 网格布局linearlayout
	private InitGame initGame = null;
	/**
	 * Maps a cell number as a string, such as "14", to the expected character for that cell; every
	 * lookup uses String.valueOf(i + 1) for cell i + 1.
	 */
	private Hashtable<String, String> positionAnswer = null;
	private InputMethodManager softKeyboard = null;
	private Animation imbAnimation = null;
	/**
	 * Per-cell flags read one character at a time, where "1" marks a playable cell and any other
	 * value an invisible one; onCreate copies it from Global.series, which DrawGameGrid and the
	 * replay handler split directly.
	 */
	private String series = ""; // word all result series
	private Game game = null;
	private long gameId = 0;
	private EditText et = null; // edit text
	private AbsoluteLayout abslayout = null; // layout
	/**
	 * One symbol per playable cell in grid order, with "_" for an empty cell; getResultWords
	 * writes this form and fillResultWords reads it back.
	 */
	private String userResult = "";
	/**
	 * Scratch pixel coordinates of the cell being placed in DrawGameGrid; both are assigned before
	 * each use, so the starting values never reach the layout.
	 */
	int x = 0;
	int y = 30;
	/**
	 * Current input direction, "right" or "down"; it picks which question fillWordGrid follows and
	 * whether the focused cell shows the h or v background.
	 */
	private String wordDirection = "right";
	/**
	 * Cell to focus when returning from the question list; -1 means none, and the list's back
	 * button sets it so.
	 */
	private int tempPoint = -1;
	private int correctGridCount = 0; // 正确的格子数量
	private int totalQuestionCount = 0; // 该题目的提示数量
	/**
	 * Id of the last cell that gained focus; prev/next navigation starts from it and checkAll
	 * passes it on to changeGridColor.
	 */
	private int currentPosition = 0; // 当前光标所在position
	private LinearLayout ly_mistake = null; // 检错布局
	private ImageButton ibbackMistake = null; // 检错返回按钮
	private TextView tvMistakeMsg = null; // 检错文字提示框
	private TextView tvNotifyMsg = null; // 提示文字框
	private ImageButton ibbackNotify = null; // 提示返回键
	private LinearLayout ly_notify = null; // 提示布局
	private Button ivBack = null; // 返回按钮
	private Button ivPrompt = null; // 提示按钮
	private Button ivMistake = null; // 检错按钮
	private Button ivSubmit = null; // 上传按钮
	private TextView tv_replay = null;
	private int beenAnsweredCount = 0; // 已经填写的题目数量
	private int notAnsweredCount = 0; // 没有填写的题目数量
	private int correctAnswerCount = 0; // 正确做答的题目数量
	private float progress = 0; // 进度
	private float precision = 0; // 准确率
	/**
	 * Accumulated play time in the form Utils.calculateGameTime returns; fillData restores it from
	 * the game and saveStatus extends it.
	 */
	private String timelag = "0";
	private float score = 0;// 每一次答题的成绩
	private LinearLayout ly_HintContent = null; // 题目显示布局
	private TextView tv_help;
	private TextView tv_setting;

	// 纵向试题ListView
	private LinearLayout ly_ContentList_page = null;
	private ListView lvContentList = null;
	private TextView tvContentListTitle = null; // 内容标题
	private Button ibContentListBack = null; // 返回按钮
	private List<QuestionItem> tempContentList = null; // ListView数据

	private ImageView ivPrev; // 前一个
	private ImageView ivNext; // 后一个
	private LinearLayout ly_GameBody_page = null;
	private ScrollView scrollview = null;
	private Button ivHContent = null; // 横向题目
	private Button ivVContent = null; // 纵向题目
	private TextView tv_h = null;
	private TextView tv_v = null;

	// 游戏列表
	private List<QuestionItem> itemList = null;
	/**
	 * Built together with itemListH on the first initContentListView call and reused afterwards.
	 */
	private List<QuestionItem> itemListV = null;
	private List<QuestionItem> itemListH = null;
	
	AdView ad;

	private int gridNum;
	private LinearLayout lyHlist = null;
	private LinearLayout lyVlist = null;

	/**
	 * Checks and hints already used; restored in fillData, incremented by checkAll and randomHint,
	 * and compared with CalviRixConfig.VALIDATE_TIMES and PROMPT_TIMES.
	 */
	private int validate_times = 0;
	private int prompt_times = 0;
	/**
	 * Expected characters of all playable cells joined in grid order, built by DrawGameGrid in
	 * play mode and handed to GameSubmitActivity by the submit button.
	 */
	private String correctAnswer = "";
	/**
	 * Set in onResume and by replay; saveStatus measures play time from it.
	 */
	private String gameStartTime;

	@Override
	public void onCreate(Bundle icicle) {
		Log.i(TAG, "onCreate...");
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gamebody);
		findGameBodyView();

		Intent intent = this.getIntent();

		// 带有gameId时只显示正确答案，不可作答
		if (intent.hasExtra("gameId")) {
			gameId = intent.getLongExtra("gameId", 0);
			String correct = intent.getStringExtra("correctAnswer");
			// isChecked is set before the grid reads it.
			isChecked = true;
			// Global fields are read only after obtainDataFromDB and encodeGameData have run for
			// this id.
			initGame = new InitGame(this, gameId);
			initGame.obtainDataFromDB();
			initGame.encodeGameData();
			game = Global.game;
			series = Global.series;
			itemList = Global.questionItemList;
			positionAnswer = Global.PositionAnswer;
			SoftKeyBoardShowToggle(false, this.getCurrentFocus());
			fillCorrectData(correct);
			// These calls come after findGameBodyView because setOnClickListener makes a view
			// clickable again; done the other way round the buttons would still respond.
			this.tv_replay.setClickable(false);
			this.ivPrompt.setClickable(false);
			this.ivMistake.setClickable(false);
			this.ivSubmit.setClickable(false);
		} else {
			// Play mode takes the game already placed in Global and restores its saved state in
			// fillData.
			game = Global.game;
			series = Global.series;
			itemList = Global.questionItemList;
			positionAnswer = Global.PositionAnswer;
			gameId = game.getId();
			isChecked = false;
			initGame = new InitGame(this, gameId);
			fillData();
		}
		
	}

	/**
	 * 设置游戏页面布局相关
	 */
	public void findGameBodyView() {
		// The same alpha animation is started on each button as tap feedback.
		imbAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_btn);
		softKeyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		ly_mistake = (LinearLayout) findViewById(R.id.check_error_lay);
		ly_notify = (LinearLayout) findViewById(R.id.notify_lay);
		ly_HintContent = (LinearLayout) findViewById(R.id.hink_content);

		ivHContent = (Button) findViewById(R.id.h_content);
		ivVContent = (Button) findViewById(R.id.v_content);

		tv_h = (TextView) findViewById(R.id.h_hink);
		tv_v = (TextView) findViewById(R.id.v_hink);

		tv_h.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_v.setMovementMethod(ScrollingMovementMethod.getInstance());

		ivBack = (Button) findViewById(R.id.backgamelist);
		ivPrompt = (Button) findViewById(R.id.notify);
		ivMistake = (Button) findViewById(R.id.checkerror);
		ivSubmit = (Button) findViewById(R.id.submit);
		ly_GameBody_page = (LinearLayout) findViewById(R.id.ly_game_body_page);
		ly_ContentList_page = (LinearLayout) findViewById(R.id.ly_game_content_list_page);

		ivPrev = (ImageView) findViewById(R.id.prev);
		ivNext = (ImageView) findViewById(R.id.next);

		tv_help = (TextView) findViewById(R.id.game_help);
		tv_setting = (TextView) findViewById(R.id.game_setting);
		tv_replay = (TextView) findViewById(R.id.game_replay);

		// Help and settings open on top of this screen, so this activity pauses and, in play mode,
		// onPause saves progress.
		tv_help.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(GameBodyActivity.this, HelpActivity.class);
				GameBodyActivity.this.startActivity(i);
			}
		});
		
		tv_setting.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(GameBodyActivity.this, GameSetting.class);
				GameBodyActivity.this.startActivity(i);
			}
			
		});
		tv_replay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Replay resets the allowance: unlimited modes set the limit to -1, and counted
				// modes set the used count back to 0. The timelag and its start time are reset, and
				// the timelag is saved before the playable cells are cleared.
				if(Global.PROMPT_TIMES){
					limitPrompt = -1;
				}else{
					prompt_times = 0;
				}

				if (Global.CHECK_TIMES) {
					limit = -1;
				} else {
					validate_times = 0;
				}

				timelag = Utils.calculateGameTime("0", "0");
				gameStartTime = Utils.getCurrentTime(CalviRixConfig.DATE_FORMAT);
				game.setTimelag(timelag);
				initGame.saveData(game);
				
				// Cell ids are i + 1 as in DrawGameGrid; clearing a cell passes through its
				// TextWatcher, but isChinese fails on an empty string, so focus does not move.
				String[] wordArray = Utils.getSplit(Global.series, "");
				int len = wordArray.length;
				for (int i = 0; i < len; i++) {
					if (wordArray[i].equals("1")) {
						et = (EditText) findViewById(i + 1);
						et.setText("");
					}
				}
			}

		});

		// Leaving asks for confirmation; the announced save is done by onPause, which runs as this
		// activity leaves the foreground after startActivity and finish.
		ivBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				AlertDialog.Builder backalert = new AlertDialog.Builder(
						GameBodyActivity.this);
				backalert.setIcon(R.drawable.titleright);
				backalert.setTitle("提示");
				backalert.setMessage("您确定要退出该游戏吗？退出将保存游戏并返回游戏列表");
				backalert.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(GameBodyActivity.this, "游戏已保存",
										Toast.LENGTH_LONG).show();
								Intent i = new Intent();
								i.setClass(GameBodyActivity.this,
										CalviRixInitActivity.class);
								i.putExtra("isBack", true);
								GameBodyActivity.this.startActivity(i);
								GameBodyActivity.this.finish();

							}

						});
				backalert.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				backalert.show();

			}
		});

		// The hint is applied before findViewCheckNotify so the panel shows the count remaining
		// after this use; cells stay disabled until the panel's back button re-enables them.
		ivPrompt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				promptInfo();
				editTextEnableToggle(false);
				ly_mistake.setVisibility(View.GONE);
				ly_HintContent.setVisibility(View.GONE);
				ly_notify.setVisibility(View.VISIBLE);
				findViewCheckNotify();

			}

		});

		// checkAll runs before findViewCheckMistake so the shown remaining count already includes
		// this check; red marks stay until backToMain repaints the grid.
		ivMistake.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				checkAll(true);
				editTextEnableToggle(false);
				ly_notify.setVisibility(View.GONE);
				ly_HintContent.setVisibility(View.GONE);
				ly_mistake.setVisibility(View.VISIBLE);
				findViewCheckMistake();
			}
		});
		// Passes the game id and the full correct answer string built in DrawGameGrid.
		ivSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				Intent i = new Intent();
				i.putExtra("gameId", gameId);
				i.putExtra("correctAnswer", correctAnswer);
				i.setClass(GameBodyActivity.this, GameSubmitActivity.class);
				GameBodyActivity.this.startActivity(i);
			}

		});

		ivHContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				drawContentList("H");
			}

		});
		ivVContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				drawContentList("V");
			}
		});

		ivPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				getCurrentPoint("prev");
			}
		});
		ivNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				getCurrentPoint("next");
			}
		});

	}

	/**
	 * 得到当前光标的前一个或者后一个
	 * 
	 * @param position
	 */
	public void getCurrentPoint(String position) {
		// Looks for the nearest crossing cell, one belonging to more than one question, scanning
		// from currentPosition down towards cell 1 for "prev" or up to cell 100 for "next", and
		// focuses it. If none is found point stays 0 and focus is unchanged. Example:
		// currentPosition 14 with crossings at 3 and 23 focuses 3 for "prev" and 23 for "next".
		int point = 0;
		View et = new View(this);
		if (position.equals("prev")) {
			for (int i = currentPosition - 1; i > 0; i--) {
				if (i <= 0)
					i = 100;
				et = findViewById(i);
				if (getWordsCountByPosition(et) > 1) {
					point = i;
					break;
				}
			}
		} else if (position.equals("next")) {
			for (int i = currentPosition + 1; i <= 100; i++) {
				if (i > 100) {
					i = 1;
				}
				et = findViewById(i);
				if (getWordsCountByPosition(et) > 1) {
					point = i;
					break;
				}
			}
		}
		if (point > 0) {
			et = findViewById(point);
			et.requestFocus();
		}
	}

	/**
	 * 设置查错界面
	 */
	public void findViewCheckMistake() {
		tvMistakeMsg = (TextView) findViewById(R.id.mistake_text);
		ibbackMistake = (ImageButton) findViewById(R.id.mistake_back);
		ibbackMistake.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				editTextEnableToggle(true);
				backToMain();

			}

		});
		// Remaining checks are VALIDATE_TIMES minus validate_times, and the button turns to
		// button_long_x once none remain. Example: a limit of 3 with 1 used shows 2; with more
		// used than the limit, re is negative and the text is left empty.
		int re = CalviRixConfig.VALIDATE_TIMES - validate_times;
		String str = "";
		// VISION_NAME is "common", so only Global.CHECK_TIMES decides between unlimited
		// and counted checks.
		if (CalviRixConfig.VISION_NAME.equals("common")
				&& Global.CHECK_TIMES) {
			str = "无限次查错机会";
			ivMistake.setBackgroundResource(R.drawable.button_long_y);
		} else {
			if (re == 0) {
				str = "查错机会都用完";
				ivMistake.setBackgroundResource(R.drawable.button_long_x);
			} else if (re > 0) {
				str = "您还有 " + re + " 次查错机会";
				ivMistake.setBackgroundResource(R.drawable.button_long_y);
			}
		}

		tvMistakeMsg.setText(str);
	}

	/**
	 * 设置提示界面
	 */
	public void findViewCheckNotify() {
		tvNotifyMsg = (TextView) findViewById(R.id.notify_text);
		ibbackNotify = (ImageButton) findViewById(R.id.notify_back);
		ibbackNotify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				editTextEnableToggle(true);
				backToMain();
			}

		});
		// Same scheme as findViewCheckMistake, applied to hints with PROMPT_TIMES, prompt_times
		// and Global.PROMPT_TIMES.
		int re = CalviRixConfig.PROMPT_TIMES - prompt_times;
		String str = "";
		if (CalviRixConfig.VISION_NAME.equals("common")
				&& Global.PROMPT_TIMES) {
			str = "无限次提示机会";
			ivPrompt.setBackgroundResource(R.drawable.button_long_y);
		} else {
			if (re == 0) {
				str = "提示机会都用完";
				ivPrompt.setBackgroundResource(R.drawable.button_long_x);
			} else if (re > 0) {
				str = "您还有 " + re + " 次提示机会";
				ivPrompt.setBackgroundResource(R.drawable.button_long_y);
			}
		}

		tvNotifyMsg.setText(str);

	}

	/**
	 * 底部按钮点击后的变化
	 */
	public void changeButtonResult() {
		// Swaps which of the check and hint panels is visible and refreshes the text of the one
		// now shown; with neither visible only the clue area is hidden.
		ly_HintContent.setVisibility(View.GONE);
		if (ly_mistake.getVisibility() == View.VISIBLE) {
			ly_mistake.setVisibility(View.GONE);
			findViewCheckNotify();
			ly_notify.setVisibility(View.VISIBLE);
		} else if (ly_notify.getVisibility() == View.VISIBLE) {
			ly_notify.setVisibility(View.GONE);
			findViewCheckMistake();
			ly_mistake.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 背景变回,退出查错或提示
	 */
	public void backToMain() {
		// Returns from either panel to the clue area and resets every playable cell to the plain
		// background, which removes the red marks left by checkAll.
		ly_notify.setVisibility(View.GONE);
		ly_mistake.setVisibility(View.GONE);
		ly_HintContent.setVisibility(View.VISIBLE);
		returnEnableGridToWhite();
	}

	/**
	 * 显示纵向或者横向题目
	 */
	public void findContentListView() {
		// Views are looked up again on each call, and the back button is rebound to clear
		// tempPoint so no cell is refocused.
		tvContentListTitle = (TextView) findViewById(R.id.content_list_title);
		lvContentList = (ListView) findViewById(R.id.content_list_lv);
		ibContentListBack = (Button) findViewById(R.id.content_list_back);
		ibContentListBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(imbAnimation);
				tempPoint = -1;
				changeBodyContentPage();
			}

		});

	}

	/**
	 * 初始化纵向或者横向试题结果列表
	 * 
	 * @param direction
	 */
	public void initContentListView(String direction) {
		if (direction.equals("V")) {
			tvContentListTitle.setText("纵向题目");
		} else {
			tvContentListTitle.setText("横向题目");
		}
		// 初始化数据
		if (itemListV == null || itemListH == null) {
			itemListV = new ArrayList<QuestionItem>();
			itemListH = new ArrayList<QuestionItem>();
			for (QuestionItem item : itemList) {
				if (item.getId().substring(0, 1).equals("V")) {
					itemListV.add(item);
				} else {
					itemListH.add(item);
				}
			}

		}

	}

	/**
	 * 转换至游戏答题页
	 */
	public void changeBodyContentPage() {
		ly_ContentList_page.setVisibility(View.GONE);
		ly_GameBody_page.setVisibility(View.VISIBLE);
		// Focusing the cell fires its focus listener, which highlights its questions and shows
		// their clues.
		if (tempPoint >= 0) {
			et = (EditText) findViewById(tempPoint);
			et.requestFocus();
		}

	}

	/**
	 * 菜单点击后跳转页面
	 * 
	 * @param direction
	 */
	public void drawContentList(String direction) {
		// The list is filled only after initContentListView has built the direction lists it
		// selects from.
		ly_GameBody_page.setVisibility(View.GONE);
		findContentListView();
		ly_ContentList_page.setVisibility(View.VISIBLE);
		initContentListView(direction);
		if ("V".equals(direction)) {
			tempContentList = itemListV;
		} else {
			tempContentList = itemListH;
		}
		ContentListAdapter clistAdapter = new ContentListAdapter(this,
				tempContentList, direction);
		lvContentList.setAdapter(clistAdapter);
		lvContentList.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// getChildCount covers only rows currently on screen, so only those are reset
				// before the selected row is highlighted.
				int vCount = parent.getChildCount();
				for (int i = 0; i < vCount; i++) {
					parent.getChildAt(i).setBackgroundResource(
							R.drawable.bbb);
				}
				view.setBackgroundResource(R.drawable.s_b);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		lvContentList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.startAnimation(imbAnimation);
				int vCount = parent.getChildCount();
				for (int i = 0; i < vCount; i++) {
					parent.getChildAt(i).setBackgroundResource(
							R.drawable.bbb);
				}
				view.setBackgroundResource(R.drawable.s_b);
				// The first number of the question's position string, in stored order, becomes the
				// cell to focus. Example: position "23.13.3" gives cell 23.
				String[] strArr = tempContentList.get(position).getPosition()
						.split("\\.");
				if (strArr.length > 0) {
					tempPoint = Integer.valueOf(strArr[0]);
				} else {
					Log.i(TAG, "xxxx");
				}
				changeBodyContentPage();
			}

		});
		lvContentList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ListView lv = (ListView) v;
				// Returning true consumes the touch, so the ListView does not process it while a
				// row holds focus.
				if (lv.getFocusedChild() != null) {
					lv.getFocusedChild().setBackgroundResource(
							R.drawable.s_b);
					return true;
				}
				return false;
			}

		});

	}

	public void fillData() {
		try {
			// 初始化游戏数据
			validate_times = game.getValidate_times();
			precision = game.getPrecision();
			progress = game.getProgress();
			prompt_times = game.getPrompt_times();
			timelag = game.getTimelag();
			userResult = game.getResult();

			if (this.prompt_times >= CalviRixConfig.PROMPT_TIMES) {
				this.ivPrompt.setBackgroundResource(R.drawable.button_long_x);
			} else {
				this.ivPrompt.setBackgroundResource(R.drawable.button_long_y);
			}

			if (this.validate_times >= CalviRixConfig.VALIDATE_TIMES) {
				this.ivMistake.setBackgroundResource(R.drawable.button_long_x);
			} else {
				this.ivMistake.setBackgroundResource(R.drawable.button_long_y);
			}

			totalQuestionCount = itemList.size();
			DrawGameGrid();
			tv_h.setText("CorrectAnswer  :" + userResult);
			fillResultWords(userResult);
		} catch (Exception e) {

			onUnknownError();
		}
	}

	public void fillCorrectData(String correctData) {
		try {

			// The given string is read as a result string; correctAnswer stays empty because
			// isChecked is already true when the grid is drawn.
			userResult = correctData;

			totalQuestionCount = itemList.size();
			DrawGameGrid();
			fillResultWords(userResult);
		} catch (Exception e) {

			onUnknownError();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.i(TAG, "onPause...");
		// In play mode each pause recomputes and stores the scores; in read-only mode the loaded
		// game is written back with its id as it is.
		if (!isChecked) {
			saveStatus();
		} else {
			game.setId(gameId);
			initGame.saveData(game);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(TAG, "onResume...");
		// Starts the clock for this session; the next onPause adds the elapsed time to timelag.
		gameStartTime = Utils.getCurrentTime(CalviRixConfig.DATE_FORMAT);
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart...");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop...");
		super.onStop();
	}

	/**
	 * 画相应的网格
	 */
	public void DrawGameGrid() {

		// Every cell, playable or not, gets an EditText with id i + 1, so findViewById(n) reaches
		// cell n everywhere else in the class; cells are 32-pixel squares in ten columns of an
		// AbsoluteLayout.
		ly_GameGrid = (LinearLayout) findViewById(R.id.game_body_linearlayout);

		abslayout = new AbsoluteLayout(this);

		abslayout.setPadding(1, 2, 1, 1);

		int j = 0;

		String[] seriesArr = Utils.getSplit(Global.series, "");
		if (seriesArr != null) {
			int len = seriesArr.length;
			for (int i = 0; i < len; i++) {
				final EditText et = new EditText(this);

				et.setId(i + 1);

				et.setGravity(Gravity.CENTER);
				et.setSingleLine();
				if (seriesArr[i].equals("1")) {
					et.setBackgroundResource(R.drawable.bg);
					if (!isChecked) {
						// Only playable cells add a character, so correctAnswer lines up with the
						// result string format.
						correctAnswer = correctAnswer
								+ positionAnswer.get(String.valueOf(i + 1));
					}
				} else {
					// Non-playable cells stay in the layout but invisible, keeping their place in
					// the row.
					et.setVisibility(View.INVISIBLE);
					et.setBackgroundColor(Color.BLACK);
				}
				et.clearFocus();

				et.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							hasFocusEvent(v);
						} else {
							loseFocusEvent(v);
						}
					}
				});
				et.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Tapping a crossing cell flips the input direction.
						if (getWordsCountByPosition(v) > 1
								&& softKeyboard != null) {
							if (wordDirection.equals("right")) {
								v.setBackgroundResource(R.drawable.v);
								wordDirection = "down";
								Toast.makeText(GameBodyActivity.this, "纵向输入",
										Toast.LENGTH_SHORT).show();
							} else {
								v.setBackgroundResource(R.drawable.h);
								wordDirection = "right";
								Toast.makeText(GameBodyActivity.this, "横向输入",
										Toast.LENGTH_SHORT).show();

							}
						}
						// In read-only mode a tap hides the keyboard instead of showing it.
						if (isChecked) {
							SoftKeyBoardShowToggle(false, v);
						} else {
							SoftKeyBoardShowToggle(true, v);
						}
					}
				});
				et.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						Log.i(TAG, "et getText length " + et.getText().length());
						String str = et.getText().toString();
						// 每格只保留一个汉字
						if (et.getText().length() > 1 && isChinese(str)) {
							// setText re-enters this watcher with one character left, so the
							// trimming stops after one pass.
							et.setText(et.getText().toString().substring(0, 1));
						}

					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// 输入中文时，按当前方向填写或跳到下一格
						if (isChinese(s.toString())) {
							// s is the whole cell text and count the number of characters just
							// inserted, which fillWordGrid uses to tell a multi-character entry
							// from a single keystroke.
							fillWordGrid(et, s.toString(), start, count);
						}
					}

				});

				// j restarts at each multiple of ten, so cell i sits at column i % 10 and row i /
				// 10. Example: i = 13 gives x = 96 and y = 32, the fourth cell of the second row.
				if (i % 10 == 0)
					j = 0;

				x = j * 32;
				j++;

				y = (i / 10) * 32;

				et.setPadding(0, 0, 0, 0);

				AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
						32, 32, x, y);

				abslayout.addView(et, lp1);

			}

			ly_GameGrid.addView(abslayout);
			SoftKeyBoardShowToggle(false,this.getCurrentFocus());
		}
	}

	/**
	 * 输入多个汉字时批量填写网格，输入单个汉字时跳到下一格
	 * 
	 * @param v
	 * @param fillStr
	 * @param start
	 * @param count
	 */
	private void fillWordGrid(View v, String fillStr, int start, int count) {
		// Follows the question through this cell that runs in the current direction. With more
		// than one character inserted, Chinese characters are written from this cell onward in
		// ascending cell order; with one character inserted at the start, focus moves to the next
		// cell of that question.
		String direStr = "";
		if (wordDirection.equals("right")) {
			direStr = "H";
		} else {
			direStr = "V";
		}

		QuestionItem[] items = getQuestionsByPosition(v.getId());
		int len = items.length;
		String[] fillStrArr = Utils.getSplit(fillStr, "");
		int fillLen = fillStrArr.length;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				// Only the question running in the current input direction is used: "H" when
				// wordDirection is "right", "V" otherwise.
				if (items[i].getId().subSequence(0, 1).equals(direStr)) {
					String[] poArr = items[i].getPosition().split("\\.");
					// Numeric order puts "13" after "3"; a plain string sort would put "13" first.
					Arrays.sort(poArr, new Comparator<String>() {
						public int compare(String a, String b) {
							return Integer.valueOf(a).compareTo(Integer.valueOf(b));
						}
					});
					int polen = poArr.length;
					if (polen > 0) {
						int vv = 0;
						for (int j = 0; j < polen; j++) {
							// Example: positions "3.13.23" with "天地" entered in cell 3 put 天 in 3
							// and 地 in 13 and leave 23; filling stops at the first non-Chinese
							// character because vv then stops advancing.
							if (count > 1) {
								if (Integer.valueOf(poArr[j]) >= v.getId()) {
									if (vv < fillLen
											&& isChinese(fillStrArr[vv])) {
										EditText et = (EditText) findViewById(Integer
												.valueOf(poArr[j]));
										// This setText goes through the target cell's watcher as
										// one character at start 0, so it can also move focus
										// along the word.
										et.setText(fillStrArr[vv]);
										vv++;
									}
								}
							} else if (count == 1 && start == 0) {
								if (Integer.valueOf(poArr[j]) > v.getId()) {
									if (fillLen > 0) {
										EditText et = (EditText) findViewById(Integer
												.valueOf(poArr[j]));
										et.requestFocus();
										break;
									}
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * 根据position，得到相应的题目列表
	 * 
	 * @param position
	 * @return
	 */
	private QuestionItem[] getQuestionsByPosition(int position) {
		// Both sides are wrapped in dots so only whole cell numbers match. Example: cell 3 matches
		// "1.2.3" as ".1.2.3." but not "13.14".
		String positionStr = "." + position + ".";
		String checkStr = "";
		Vector<QuestionItem> v = new Vector<QuestionItem>();
		for (QuestionItem item : itemList) {
			checkStr = "." + item.getPosition() + ".";
			if (checkStr.indexOf(positionStr) > -1) {
				v.add(item);
			}
		}
		return v.toArray(new QuestionItem[0]);
	}

	/**
	 * 获取焦点事件 高亮所在词条，调整输入方向并显示题目
	 * 
	 */
	private void hasFocusEvent(View v) {
		// Vertical questions are painted yellow and horizontal ones blue, the focused cell gets
		// the h background, and changeDirection then sets its final background and the direction.
		// For a crossing cell both questions run, and the later one in itemList decides.
		tv_h.setText("");
		tv_v.setText("");
		currentPosition = v.getId();
		QuestionItem[] items = getQuestionsByPosition(v.getId());
		int len = items.length;
		if (len > 0) {

			for (int i = 0; i < len; i++) {
				int bg = R.drawable.blue;
				if (items[i].getId().substring(0, 1).equals("V")) {
					bg = R.drawable.yellow;
				} else {
					bg = R.drawable.blue;
				}
				String positionStr = items[i].getPosition();
				changeGridColor(positionStr, bg, v.getId(), "g");

				changeDirection(positionStr, v, v.getId(), len, items[i].getId()
						.subSequence(0, 1).toString());

				if (items[i].getId().subSequence(0, 1).equals("V")) {
					tv_v.setText(items[i].getContent());
				} else {
					tv_h.setText(items[i].getContent());
				}

			}

		}
	}

	/**
	 * 0 for a cell in no question, 1 for a cell in one word, 2 or more for a crossing.
	 */
	private int getWordsCountByPosition(View v) {
		QuestionItem[] items = getQuestionsByPosition(v.getId());

		return items.length;
	}

	/**
	 * 失去焦点事件
	 * 
	 */
	private void loseFocusEvent(View v) {
		// The "l" flag keeps the focused-cell marker off, so every cell of each question through
		// this cell returns to the plain background.
		QuestionItem[] items = getQuestionsByPosition(v.getId());
		int len = items.length;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				int bg = R.drawable.bg;
				String positionStr = items[i].getPosition();
				changeGridColor(positionStr, bg, v.getId(), "l");
			}
		}
	}

	/**
	 * 颜色变化
	 * 
	 * @param positionStr
	 * @param bg
	 */
	private void changeGridColor(String positionStr, int bg, int currentPoint,
			String lorg) {
		// Takes a dot-separated list of cell ids. With lorg "g" the cell equal to currentPoint
		// gets the h background and the rest get bg; any other lorg paints every listed cell with
		// bg. An empty list does nothing.
		if (!"".equals(positionStr)) {
			String[] positionPoint = positionStr.split("\\.");
			int len = positionPoint.length;

			if (len > 0) {
				for (int i = 0; i < len; i++) {
					// 获得焦点颜色变化
					if (Integer.valueOf(positionPoint[i]) == currentPoint
							&& lorg.equals("g")) {
						findViewById(Integer.valueOf(positionPoint[i]))
								.setBackgroundResource(R.drawable.h);

					} else {
						findViewById(Integer.valueOf(positionPoint[i]))
								.setBackgroundResource(bg);
					}
				}
			}

		}
	}

	/**
	 * 改变光标方向
	 * 
	 * @param positionStr
	 * @param v
	 * @param currentPoint
	 * @param len
	 */
	private void changeDirection(String positionStr, View v,
			int currentPoint, int len, String direction) {
		// Finds currentPoint's index in the position list as stored, 0 if absent. At the last cell
		// of a vertical word the direction turns to "right", at the last cell of a horizontal word
		// to "down"; at the first cell of a crossing (len above 1) the direction is kept and only
		// the icon follows it; elsewhere the word's own direction is taken.
		String[] positionPoint = positionStr.split("\\.");
		int wordLen = positionPoint.length;
		int currentPointIndex = 0;

		if (wordLen > 0) {
			for (int i = 0; i < wordLen; i++) {
				if (Integer.valueOf(positionPoint[i]) == currentPoint) {
					currentPointIndex = i;
				}
			}

		}

		// Example: cell 23 in vertical "3.13.23" has index 2, the last, so the direction becomes
		// "right" for the crossing word.
		if (direction.equals("V")) {

			if (currentPointIndex == wordLen - 1) {
				this.wordDirection = "right";
				v.setBackgroundResource(R.drawable.h);
			} else if (currentPointIndex == 0 && len > 1) {
				v.setBackgroundResource(this.wordDirection.equals("right") ? R.drawable.h
						: R.drawable.v);
			} else {
				this.wordDirection = "down";
				v.setBackgroundResource(R.drawable.v);
			}
		} else {
			if (currentPointIndex == wordLen - 1) {
				this.wordDirection = "down";
				v.setBackgroundResource(R.drawable.v);
			} else if (currentPointIndex == 0 && len > 1) {
				v.setBackgroundResource(this.wordDirection.equals("right") ? R.drawable.h
						: R.drawable.v);
			} else {
				this.wordDirection = "right";
				v.setBackgroundResource(R.drawable.h);
			}
		}

	}

	/**
	 * Check allowance: VALIDATE_TIMES, or -1 for unlimited; checkAll recomputes it on every call.
	 */
	int limit;

	/**
	 * 查错功能 1.根据检测次数决定颜色变化
	 * 
	 */
	private void checkAll(boolean isChangeColor) {
		// With isChangeColor false, as saveStatus calls it, this only hides the keyboard and
		// recomputes limit. Otherwise, while checks remain, wrong cells turn red and right ones
		// plain, the character precision is shown, and the used count is stored through
		// initGame.updateCheckTimes.
		String correctStr = "";
		String errorStr = "";
		limit = CalviRixConfig.VALIDATE_TIMES;
		SoftKeyBoardShowToggle(false,this.getCurrentFocus());
		if (CalviRixConfig.VISION_NAME.equals("common")
				&& Global.CHECK_TIMES) {
			limit = -1;
		}

		if (isChangeColor) {
			// A limit of 0, or a used count at the limit, skips the check with no message.
			// Example: limit 3 with validate_times 3 does nothing.
			if ((limit > 0 && validate_times < limit) || (limit < 0)) {
				String[] wordsArray = Utils.getSplit(series, "");
				int len = wordsArray.length;
				for (int i = 0; i < len; i++) {
					// Cells not marked "1" also land in errorStr; they are invisible, so only
					// playable wrong cells show red.
					if (wordsArray[i].equals("1")
							&& getUserAnswerByPoint(i + 1).equals(
									positionAnswer.get(String.valueOf(i + 1)))) {
						correctStr = correctStr
								+ (correctStr.equals("") ? String.valueOf(i + 1)
										: ("." + String.valueOf(i + 1)));
					} else {
						errorStr = errorStr
								+ (errorStr.equals("") ? String.valueOf(i + 1)
										: ("." + String.valueOf(i + 1)));
					}
				}
				changeGridColor(errorStr, R.drawable.red, currentPosition, "");
				changeGridColor(correctStr, R.drawable.bg, currentPosition, "");

				Toast.makeText(GameBodyActivity.this,
						"当前准确率 : " + calculatePrecisionByWordsCount() + "%",
						Toast.LENGTH_LONG).show();
				validate_times++;
				initGame.updateCheckTimes(validate_times + "");
			}

		}

	}

	/**
	 * 根据position，得到该位置填写的内容
	 * 
	 * @param positionStr
	 * @return
	 */
	private String getUserAnswerByPosition(String positionStr) {
		// Joins the texts of the listed cells with "_" for each empty one. Example: "1.2.3" with
		// cell 2 empty gives "天_地".
		String returnValue = "";
		if (positionStr.equals("")) {
			returnValue = "";
		} else {
			String[] arr = positionStr.split("\\.");
			int len = arr.length;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					et = (EditText) findViewById(Integer.valueOf(arr[i]));
					String str = et.getText().toString();
					if (str.equals("")) {
						returnValue += "_";
					} else {
						returnValue += str;
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * 根据格子编号，得到该格填写的内容
	 * 
	 * @param point
	 * @return
	 */
	private String getUserAnswerByPoint(int point) {
		// Returns "" for point 0 or below without touching the grid.
		String returnPoint = "";
		if (point > 0) {
			et = (EditText) findViewById(point);
			returnPoint = et.getText().toString();
		}
		return returnPoint;
	}

	/**
	 * 得到用户已填满的题目数量
	 * 
	 * @return
	 */
	private int getUserAnswerCount() {
		// A question counts as answered when dropping the "_" markers leaves as many characters as
		// it has cells. Example: "天_地" becomes "天地", length 2 against 3 cells, so it counts as
		// unanswered.
		notAnsweredCount = 0;
		beenAnsweredCount = 0;
		for (QuestionItem item : itemList) {
			String positionStr = item.getPosition();
			String[] positionStrArr = positionStr.split("\\.");
			if (getUserAnswerByPosition(positionStr).replaceAll("_", "")
					.length() == positionStrArr.length) {
				beenAnsweredCount++;
			} else {
				notAnsweredCount++;
			}
		}
		return beenAnsweredCount;

	}

	/**
	 * 计算准确率
	 * 
	 * @return
	 */
	private float calculatePrecisionByQuestion() {
		beenAnsweredCount = getUserAnswerCount();
		// Returns 0 when no question is fully filled, so the division never sees zero.
		if (beenAnsweredCount <= 0) {
			return 0;
		} else {
			float f1 = (float) correctAnswerCount / beenAnsweredCount;
			return Utils.getFloatFormat(f1) * 100;
		}
	}

	/**
	 * 计算对到的汉字准确率
	 * 
	 * @return
	 */
	private float calculatePrecisionByWordsCount() {
		// Correct characters over filled characters as a percentage. Example: 8 right of 10 filled
		// gives 0.8, about 80; with nothing filled it returns 0.
		if (getFilledWordsCount() <= 0) {
			return 0;
		} else {
			float f1 = (float) getCorrectWordsCount() / getFilledWordsCount();
			return Utils.getFloatFormat(f1) * 100;
		}
	}

	/**
	 * 计算每次游戏答题分数
	 * 
	 * @return
	 */
	private float calculateScoreByQuestionCount() {
		Log.i(TAG, "totalQuestionCount = " + totalQuestionCount);
		// Divides by the number of questions in itemList, 0 when there are none.
		if (totalQuestionCount <= 0) {
			return 0;
		} else {
			float f1 = (float) correctAnswerCount / totalQuestionCount;
			return Utils.getFloatFormat(f1) * 100;
		}
	}

	/**
	 * 计算分数
	 * 
	 * @return
	 */
	private float calculateScoreByWordsCount() {
		if (positionAnswer.size() <= 0) {
			return 0;
		} else {
			// Correct characters over all playable cells. Example: 8 right of 20 cells gives 0.4,
			// about 40.
			int correctCount = getCorrectWordsCount();
			int allWordsCount = getAllWordsCount();
			float f1 = (float) correctCount / allWordsCount;
			return Utils.getFloatFormat(f1) * 100;
		}
	}

	/**
	 * 得到正确的汉字数量
	 * 
	 * @return
	 */
	private int getCorrectWordsCount() {
		// A cell counts only if its text equals the expected character exactly, so a cell holding
		// extra text counts as wrong.
		int correctCount = 0;
		String[] wordsArray = Utils.getSplit(series, "");
		int len = wordsArray.length;
		for (int i = 0; i < len; i++) {
			if (wordsArray[i].equals("1")
					&& getUserAnswerByPoint(i + 1).equals(
							positionAnswer.get(String.valueOf(i + 1)))) {
				correctCount++;
			}
		}
		return correctCount;
	}

	/**
	 * 得到一个游戏中汉字的总数量
	 * 
	 * @return
	 */
	private int getAllWordsCount() {
		int allWordsCount = 0;
		String[] wordsArray = Utils.getSplit(series, "");
		int len = wordsArray.length;
		for (int i = 0; i < len; i++) {
			if (wordsArray[i].equals("1")) {
				allWordsCount++;
			}

		}
		return allWordsCount;
	}

	/**
	 * 得到填写了多少个汉字
	 * 
	 * @return
	 */
	private int getFilledWordsCount() {
		// Counts playable cells with any text, right or wrong.
		int filledWordsCount = 0;
		String[] wordsArray = Utils.getSplit(series, "");
		int len = wordsArray.length;
		for (int i = 0; i < len; i++) {
			if (wordsArray[i].equals("1")
					&& !getUserAnswerByPoint(i + 1).equals("")) {
				filledWordsCount++;
			}

		}
		return filledWordsCount;
	}

	/**
	 * 计算游戏进度
	 * 
	 * @return
	 */
	private float calculateGameProgressByQuestion() {
		// 得到已经填写的汉字数量
		beenAnsweredCount = getFilledWordsCount();
		int allWordsCount = getAllWordsCount();
		// The result is also stored in progress. Example: 10 filled of 20 playable cells gives
		// 0.5, about 50.
		if (beenAnsweredCount <= 0) {
			return progress = 0;
		} else {
			float f1 = (float) beenAnsweredCount / allWordsCount;
			return progress = Utils.getFloatFormat(f1) * 100;
		}
	}

	/**
	 * 按照汉字的数量来计算进度
	 * 
	 * @return
	 */
	private float calculateGameProgressByWords() {
		// Gives the same value as calculateScoreByWordsCount: correct characters over all playable
		// cells.
		return calculateScoreByWordsCount();
	}

	/**
	 * Hint allowance: PROMPT_TIMES, or -1 when hints are unlimited.
	 */
	int limitPrompt;

	/**
	 * 随机提示
	 */
	private void randomHint() {
		// Collects playable cells whose text differs from the answer, writes the answer into one
		// picked at random, counts the hint and stores the count with initGame.updatePromptTimes.
		// The setText passes through the cell's watcher, so it can also move focus as typing does.
		limitPrompt = CalviRixConfig.PROMPT_TIMES;
		Vector<Integer> v = new Vector<Integer>();

		if (CalviRixConfig.VISION_NAME.equals("common")
				&& Global.PROMPT_TIMES) {
			limitPrompt = -1;
		}

		// Example: with PROMPT_TIMES 3, hints are given while prompt_times is 0, 1 or 2; the
		// fourth request only shows the used-up toast.
		if ((limitPrompt > 0 && prompt_times < CalviRixConfig.PROMPT_TIMES) || limitPrompt < 0) {
			String[] seriesArray = Utils.getSplit(series, "");
			int len = seriesArray.length;
			for (int i = 0; i < len; i++) {
				if (seriesArray[i].equals("1")
						&& !getUserAnswerByPoint(i + 1).equals(
								positionAnswer.get(String.valueOf(i + 1))
										.toString()))
					v.add(i + 1);
			}

			if (v.size() > 0) {
				// getRandomNumber gives 0 to v.size() - 1, the valid indices of v.
				int randomId = Utils.getRandomNumber(0, v.size());
				String singleWord = positionAnswer.get(String.valueOf(v.get(randomId))).toString();
				et = (EditText) findViewById(v.get(randomId));
				et.setText(singleWord);
				prompt_times++;
				initGame.updatePromptTimes(prompt_times + "");
			} else {
				Toast.makeText(GameBodyActivity.this, "没有可提示的词条了",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(GameBodyActivity.this, "随机单字提示次数用完",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提示：随机挑出一个单字填入
	 */
	private void promptInfo() {
		// Hides the keyboard of the focused view, then gives one hint.
		SoftKeyBoardShowToggle(false,this.getCurrentFocus());
		randomHint();
	}

	/**
	 * 保存当前应用数据状态
	 * 
	 */
	private void saveStatus() {
		// checkAll(false) only hides the keyboard here. Time is extended from gameStartTime, the
		// cells become the result string, and progress, precision and score are recomputed from
		// the grid before the whole game is stored. Example: 20 cells, 10 filled, 8 right gives
		// about 50, 80 and 40.
		checkAll(false);
		Log.i(TAG, "time end");
		timelag = Utils.calculateGameTime(gameStartTime, timelag);
		userResult = getResultWords();
		progress = calculateGameProgressByQuestion();
		Log.i(TAG, "progress = " + progress);
		precision = calculatePrecisionByWordsCount();
		Log.i(TAG, "precision = " + precision);
		score = calculateScoreByWordsCount();
		game.setId(gameId);
		game.setPrecision(precision);
		game.setProgress(progress);
		game.setPrompt_times(prompt_times);
		game.setScore(score);
		game.setValidate_times(validate_times);
		game.setTimelag(timelag);
		game.setResult(userResult);
		Log.i(TAG, "score = " + score);
		initGame.saveData(game);
	}

	private String getResultWords() {
		// One symbol per playable cell, trimmed text or "_" when empty, in the order
		// fillResultWords reads them back. Example: playable cells holding 天, nothing and 地 give
		// "天_地".
		String saveUserResult = "";
		String[] seriesArr = Utils.getSplit(series, "");
		int len = seriesArr.length;
		for (int i = 0; i < len; i++) {
			if (seriesArr[i].equals("1")) {
				et = (EditText) findViewById(i + 1);
				if (et.getText().toString().trim().equals("")
						|| (et.getText().toString().trim().equals("_"))) {
					saveUserResult += "_";
				} else {
					saveUserResult += et.getText().toString().trim();
				}
			}
		}
		Log.i(TAG, saveUserResult);
		return saveUserResult;
	}

	private void fillResultWords(String resultStr) {
		// A separate index j walks the result, so the j-th symbol goes to the j-th playable cell;
		// "_" or a missing symbol leaves a cell untouched. Example: series "0110" with "天_" puts 天
		// in cell 2 and leaves cell 3 empty.
		String[] resultArr = Utils.getSplit(resultStr, "");
		String[] seriesArr = Utils.getSplit(series, "");
		if (seriesArr != null) {
			int len = seriesArr.length;
			int rlen = resultArr.length;
			int j = 0;
			for (int i = 0; i < len; i++) {
				if (seriesArr[i].equals("1")) {
					if (j < rlen && !resultArr[j].equals("_")) {
						et = (EditText) findViewById(i + 1);
						et.setText(resultArr[j]);
					}
					j++;
				}
			}
		}
	}

	/**
	 * Required by the OnClickListener the class implements; buttons and cells use their own
	 * listeners instead.
	 */
	public void onClick(View v) {
	}

	/**
	 * Row holder kept in each row's tag; getView fills only content and id.
	 */
	public class ContentItem {
		private TextView direction;
		private TextView positionStr;
		private TextView content;
		private TextView id;

	}

	/**
	 * 内容序列项
	 * 
	 */
	public class ContentListAdapter extends BaseAdapter {
		/**
		 * Adapts one list of questions to rows showing a formatted id and the clue; the size is
		 * captured in the constructor, so later changes to the list do not change getCount.
		 */
		private List<QuestionItem> itemlist = null;
		private int size = 0;
		private Context mContext = null;
		private LayoutInflater _inflater;
		private String direction;

		public ContentListAdapter() {
		}

		public ContentListAdapter(Context mContext,
				List<QuestionItem> itemlist, String direction) {
			this.mContext = mContext;
			this.itemlist = itemlist;
			this.size = itemlist.size();
			this.direction = direction;
			this._inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return this.size;
		}

		public Object getItem(int position) {
			if (position >= this.size) {
				return null;
			} else
				return itemlist.get(position);
		}

		public long getItemId(int position) {
			if (position >= this.size) {
				return -1;
			} else
				return position;
		}

		/**
		 * Reuses convertView and its holder when given; the background is reset on every bind so a
		 * recycled row drops the selected highlight.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentItem ci = null;
			QuestionItem qi = itemlist.get(position);
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.game_content_list_item,
						null);
				ci = new ContentItem();
				ci.content = (TextView) convertView
						.findViewById(R.id.content_list_text);
				ci.id = (TextView) convertView
						.findViewById(R.id.content_list_no);
				convertView.setTag(ci);

			} else {
				ci = (ContentItem) convertView.getTag();
			}
			ci.id.setText(Utils.changeNumericToString(qi.getId()));
			ci.content.setText(qi.getContent()+";");
			convertView.setBackgroundResource(R.drawable.bbb);
			return convertView;
		}
	}

	private void onEncodingError() {
		// Both buttons have empty handlers, so either one only closes the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setIcon(R.drawable.titleright);
		alert.setMessage("该题目的数据可能已经被损坏,请重试或者换一道题目");
		alert.setPositiveButton("重试", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}

		});
		alert.setNegativeButton("换题", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}

		});
		alert.show();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onParserGameDataFailed(String msg) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onParserGameDataSuccess(String msg) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onObtainDataFromDbFailed(String msg) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onObtainDataFromDbSuccess(String msg) {
	}

	/**
	 * These ParserActivity callbacks have empty bodies here; this screen takes its data from
	 * Global.
	 */
	@Override
	public void onStartRun(String msg) {
	}

	@Override
	public void onFinishRun(String msg) {
	}

	@Override
	public void onStartReformGameData(String msg) {
	}

	@Override
	public void onReformGameDataSuccess(String msg) {
	}

	@Override
	public void onReformGameDataFailed(String msg) {
	}

	@Override
	public void onStartParserGameData(String msg) {
	}

	private void onUnknownError() {
	}

	private void onGameIdNotExist() {
		// Same two-button dialog as onEncodingError, with a message that the puzzle may have been
		// deleted.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setIcon(R.drawable.titleright);
		alert.setMessage("该题目可能已经被删除,请重试或者换一道题目");
		alert.setPositiveButton("重试", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}

		});
		alert.setNegativeButton("换题", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}

		});
		alert.show();

	}

	private void onLoadGameError() {
		// Same two-button dialog again, for damaged puzzle data.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setIcon(R.drawable.titleright);
		alert.setMessage("该题目数据可能已经被损坏,请重试或者换一道题目");
		alert.setPositiveButton("重试", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}

		});
		alert.setNegativeButton("换题", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}

		});
		alert.show();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		 // The back key shows the same confirmation as the back button and returns true so the
		 // default finish does not run; other keys go to the superclass.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
		 AlertDialog.Builder backalert = new AlertDialog.Builder(this);
		 backalert.setIcon(R.drawable.titleright);
		 backalert.setTitle("提示");
		 backalert.setMessage("您确定要退出该游戏吗？退出将保存游戏并返回游戏列表");
		 backalert.setPositiveButton("确定", new DialogInterface.OnClickListener()
		 {
		
		 public void onClick(DialogInterface dialog, int which) {
		 Toast.makeText(GameBodyActivity.this, "游戏已保存",
		 Toast.LENGTH_LONG).show();
		 Intent i = new Intent();
		 i.setClass(GameBodyActivity.this,
		 CalviRixInitActivity.class);
		 i.putExtra("isBack", true);
		 GameBodyActivity.this.startActivity(i);
		 GameBodyActivity.this.finish();
		
		 }
		
		 });
		 backalert.setNegativeButton("取消", new DialogInterface.OnClickListener()
		 {
		
		 public void onClick(DialogInterface dialog, int which) {
		 }
		 });
		 backalert.show();
		 return true;
		 }
		 return super.onKeyDown(keyCode, msg);
	}

	/**
	 * 中文正则表达式 判断是否有字符输入是中文
	 * 
	 * @param str
	 * @return
	 */
	public boolean isChinese(String str) {

		// find() reports whether any character lies in U+4E00 to U+9FB0, not whether all do.
		// Example: "a天" gives true and "ab" false.
		String regEx = "[\\u4e00-\\u9fb0]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 是否可以填写
	 * 
	 * @param isEnable
	 */
	public void editTextEnableToggle(boolean isEnable) {
		// Only playable cells change; invisible cells keep their state.
		String[] seriesArr = Utils.getSplit(series, "");
		if (seriesArr != null) {
			int len = seriesArr.length;
			for (int i = 0; i < len; i++) {
				if (seriesArr[i].equals("1")) {
					et = (EditText) findViewById(i + 1);
					et.setEnabled(isEnable);
				}
			}
		}
	}

	/**
	 * Empty class-level handler; the question list sets its own item listener in drawContentList.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * 软键盘打开或者关闭
	 * 
	 * @param flag
	 */
	public void SoftKeyBoardShowToggle(boolean flag,View v) {
		InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Hiding needs a view for its window token, so a null view leaves the keyboard as it is;
		// showing passes v straight to showSoftInput.
		if (flag) {
			imm.showSoftInput(v,0);
		} else {
			if(v!=null){
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}
		}

	}

	public void returnEnableGridToWhite() {
		// Builds the dot list of all playable cells and paints them plain; currentPoint 0 and an
		// empty lorg mean no cell gets the focus marker. Example: series "0110" gives "2.3".
		String str = "";
		String[] seriesArr = Utils.getSplit(series, "");
		if (seriesArr != null) {
			int len = seriesArr.length;
			for (int i = 0; i < len; i++) {
				if (seriesArr[i].equals("1")) {
					str = str + (str.equals("") ? i + 1 : ("." + (i + 1)));
				}

			}
			if (!str.equals("")) {
				changeGridColor(str, R.drawable.bg, 0, "");
			}

		}

	}

}
