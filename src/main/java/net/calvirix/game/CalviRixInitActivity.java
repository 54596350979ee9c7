/*
 * Startup screen that syncs puzzle games from a server into the local database and then lists
 * them. Unless the intent carries isBack, a Downloader thread fetches an XML list, which
 * GameFilesHandler turns into GameFiles. For each game not yet stored, it downloads a page, pulls
 * the qdata field out of its JSON and saves a Game through the database adapter. Outcomes go as
 * Message codes to mHandler, which runs on the main thread and ends in enterGameList.
 * enterGameList and fillData read the games back, cap and sort them, and bind GameListAdapter with
 * click-to-play and long-click-to-delete. The update button runs the same fetch-and-save steps in
 * an UpdateThread, and dbo is opened and closed around each use by whichever thread needs it.
 */
package net.calvirix.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvirix.database.CalviRixDBAdapter;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The on... callbacks near the end override parse-progress hooks; most of them only show their
 * message as a short toast.
 */
public class CalviRixInitActivity extends ParserActivity implements
OnItemClickListener, OnClickListener{
	private static final String TAG = "CalviRixDownloadActivity";	
	private static final String LOG_TAG = "Downloader";
	/**
	 * Codes carried in Message.what and dispatched by the switch in mHandler; together with
	 * GAME_INIT_SUCCEEDED and MSG_START_RUN below they serve as case labels, so each value must
	 * stay distinct.
	 */
	private static final int MSG_DOWNLOAD_SUCCEEDED = 0;
	private static final int MSG_DOWNLOAD_FAILED = 1;
	private static final int MSG_DOWNLOAD_BEFORE_FAILED=2;
	private static final int MSG_DOWNLOAD_CC_FAILED=3;
	private static final int MSG_DOWNLOAD_START=4;
	private static final int Alert_DOWNLOAD_SUCCEEDED=5;
	
	

	private CalviRixDBAdapter dbo=null;
	private GameManager gm = null;
	private Thread mDownloadThread;
	/**
	 * Volatile because onDestroy writes it on the main thread while persistentDownload reads it on
	 * the download thread.
	 */
	private volatile boolean mSuppressErrorMessages;
	private TextView loadInfo;
	private TextView tvGameAmount;
	private Animation animationGone,animationLoad,imbAnimation;	
	private ListView lvGameList;
	private Button btnHelp,btnSetting,btnUpdate,btnFeedback;
	private LinearLayout lyWelcome;
	/**
	 * The list currently bound to the adapter; the click and delete handlers index into it by
	 * position, so it must be the same truncated, sorted list the adapter shows.
	 */
	private List<Game> gameList = null;
	private int gameAmount =0;
	/**
	 * Position saved by a long-click for the confirm button of the delete dialog; the cancel
	 * button puts it back to 0.
	 */
	private int deletePosition =0;
	private static final int GAME_INIT_SUCCEEDED = 10;
	private static final int MSG_START_RUN = 11;
	AdView ad;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		MobclickAgent.onError(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);	
		Intent intent = this.getIntent();
		boolean isBack = intent.getBooleanExtra("isBack",false);
		initWidget();
		// dbo must be assigned before startDownloadThread runs, because Downloader.run and
		// downloadFile use it from the worker thread.
		gm = GameManager.getInstance(this);
		dbo = gm.getDBO();
		// When isBack is true, no sync runs and the stored list is shown at once; otherwise the
		// welcome layout stays visible until mHandler receives the sync outcome.
		if(!isBack){
			lyWelcome.startAnimation(animationLoad);
			loadInfo.setText("在线同步游戏");
			startDownloadThread();
		}else{			
		    enterGameList();
		}
			
	}

    private void initWidget(){
    	loadInfo = (TextView)findViewById(R.id.load_info);
    	lvGameList = (ListView)findViewById(R.id.rest_game_list_view);
    	lyWelcome = (LinearLayout)findViewById(R.id.welcome);
    	btnHelp= (Button)findViewById(R.id.game_help);
    	btnSetting= (Button)findViewById(R.id.game_setting);	
    	btnUpdate= (Button)findViewById(R.id.game_update);
    	btnFeedback= (Button)findViewById(R.id.game_feedback);
		//动画declacrar
		animationGone =  AnimationUtils.loadAnimation(this,R.anim.alpha_gone);
		animationLoad =  AnimationUtils.loadAnimation(this,R.anim.alpha_action);
		imbAnimation =  AnimationUtils.loadAnimation(this,R.anim.alpha_btn);
		btnHelp.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				 Intent i =new Intent();
				 i.setClass(CalviRixInitActivity.this, HelpActivity.class);
				 startActivity(i);
				
			}
        });
		btnSetting.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				 Intent i =new Intent();
				 i.setClass(CalviRixInitActivity.this, GameSetting.class);
				 startActivity(i);
			}});
		btnUpdate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The check passes when any network reports CONNECTED (see isNetworkAvailable);
				// otherwise a centered toast is shown and nothing starts.
				if (!isNetworkAvailable(CalviRixInitActivity.this)) {
					Toast toast = Toast.makeText(CalviRixInitActivity.this, "网络有问题！请检查您的网络是否已连上！", Toast.LENGTH_LONG);
			    	toast.setGravity(Gravity.CENTER, 0, 0);
			    	toast.show();
				} else {
					// UpdateThread is built here, on the main thread, because its constructor
					// creates and shows the progress dialog; only run() executes on the new
					// thread.
					Thread t = new Thread(new UpdateThread(), "UpdateThread");
					t.start();
				}
			}});
		
		btnFeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i =new Intent();
				i.setClass(CalviRixInitActivity.this, GameFeedback.class);
				startActivity(i);
			}
        });
    }
	
	private void startDownloadThread() {
		// Cleared on each start so a thread started again from the retry button retries socket
		// errors, even after the flag was set.
		mSuppressErrorMessages = false;
		mDownloadThread = new Thread(new Downloader(), "Downloader");
		// NORM_PRIORITY - 1 is 4, one step below normal, so the UI thread is favored while
		// syncing.
		mDownloadThread.setPriority(Thread.NORM_PRIORITY - 1);
		mDownloadThread.start();		
	}		
	
	/**
	 * Background sync job. The run, getFile and persistentDownload methods do network and database
	 * work and must not run on the main thread.
	 */
	private class Downloader implements Runnable {
		
		
		public void run() {
			try {				
				// The four preference flags are copied into Global before any network work;
				// downloadFile reads Global.AUTO_UPDATE to pick its limit.
				SharedPreferences PrefSetting = getSharedPreferences("net.calvirix.game_preferences",Context.MODE_PRIVATE);
				Global.AUTO_UPDATE = PrefSetting.getBoolean("auto_update", false);
				Global.CHECK_TIMES = PrefSetting.getBoolean("check_times", false);
				Global.SCREEN_FLAG = PrefSetting.getBoolean("screen_flag", false);
				Global.PROMPT_TIMES = PrefSetting.getBoolean("prompt_times", false);
				
				
			    mHttpClient = new DefaultHttpClient();
				// The order matters: the list must be fetched and parsed before persistentDownload
				// saves games from it, and reportSuccess is reached only if neither step throws.
				GameFiles gameFiles = getFile();
				persistentDownload(gameFiles);
				reportStartDown("");
				reportSuccess();												
			} catch (Exception e) {
				// On any failure, the number of games already stored picks the path: none leads to
				// the dialog offering retry or exit, while some lead to a notice, a 4000 ms wait
				// on this worker thread, then the stored list.
				try{
					dbo.open();
				    List<Game> gamelist = dbo.getGames();
				    int size = gamelist.size();
				    dbo.close();

				    if (size <= 0) {
					    reportBeforeFailure(e.toString() + "\n"
							+ Log.getStackTraceString(e));						
				    }else{
				    	reportCcFailure(Log.getStackTraceString(e));
					    Thread.sleep(4000);
					    reportFailure(Log.getStackTraceString(e));
				    }
				}catch(Exception e1){
					Log.i("DOWNLOAD", "network error = "  + e1.getMessage());
				}								
			}
		}
		
		
		
		/**
		 * Repeats a whole downloadFile pass after a SocketException or SocketTimeoutException
		 * while mSuppressErrorMessages is false, and rethrows once it is true; any other exception
		 * leaves at once. Each pass re-reads the stored games, so games saved in an earlier pass
		 * are skipped by the version check.
		 */
		private void persistentDownload(GameFiles gameFiles) throws ClientProtocolException, DownloaderException, IOException   {
			while (true) {
				try {
					downloadFile(gameFiles);
					return;
				} catch (SocketException e) {
					if (mSuppressErrorMessages) {
						throw e;
					}
				} catch (SocketTimeoutException e) {
					if (mSuppressErrorMessages) {
						throw e;
					}
				}
			}
		}
		/**
		 * Each report method wraps a code, and a reason string as obj where given, in a Message
		 * for mHandler, so the UI changes happen on the main thread and not here.
		 */
		private void reportSuccess() {
			mHandler.sendMessage(Message.obtain(mHandler,
					MSG_DOWNLOAD_SUCCEEDED));
		}
	/**
	 * Used by UpdateThread; its code makes mHandler reload the list and show a toast.
	 */
	private void alertSuccess(){
			mHandler.sendMessage(Message.obtain(mHandler,
					Alert_DOWNLOAD_SUCCEEDED));
		}	

		private void reportFailure(String reason) {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_FAILED,
					reason));
		}
		
		private void reportBeforeFailure(String reason) {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_BEFORE_FAILED,
					reason));
		}
		
		private void reportCcFailure(String reason){
			mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_CC_FAILED,
					reason));
		}
		
		private void reportStartDown(String reason){
			mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_START,
					reason));
		}
		/**
		 * 32 * 1024 = 32768 bytes, the size of mFileIOBuffer.
		 */
		private static final int CHUNK_SIZE = 32 * 1024; 
		private DefaultHttpClient mHttpClient;
		private HttpGet mHttpGet;
		
		/**
		 * Any failure while connecting, reading or parsing is rethrown as one IOException with a
		 * fixed message, so callers see a single exception type; the stream is closed in finally
		 * either way.
		 */
		private GameFiles getFile() throws DownloaderException,
				ClientProtocolException, IOException, SAXException {		
			InputStream os = null;
			try {
				URL url = new URL("http://puzzles.example/cross/getList");
				URLConnection conn = url.openConnection();
				os = conn.getInputStream();
				Log.i(TAG,"gamefile Stream =  " + os.toString());
				// Parsing reads the whole stream here, so the stream can be closed right after.
				GameFiles gameFile = GameFilesHandler.parse(os);
				Log.i(TAG,"gamefile is " + gameFile.toString());
				return gameFile;
			}catch(Exception e){				
				throw new IOException("网络连接失败");				
			}finally{
				quietClose(os);
			}
			
		}
		
		/**
		 * Opens dbo for the whole pass and closes it in the outer finally, even when an exception
		 * leaves early, so a retry by persistentDownload can open it again.
		 */
		private void downloadFile(GameFiles gameFiles)
				throws DownloaderException, FileNotFoundException, IOException,ClientProtocolException {
			InputStream is = null;
			try{	
				dbo.open();
				List<Game> games = dbo.getGames();
				// upper bound of new games saved in one sync
				int channelLimit;
				// A "common" build always allows CalviRixConfig.GAME_LIMIT new games; any other
				// build allows them only when auto_update is on, and otherwise the limit is 0, so
				// the loop below breaks on its first entry and nothing is fetched.
				if (CalviRixConfig.VISION_NAME.equals("common")) {
					channelLimit = CalviRixConfig.GAME_LIMIT;
				} else {
					Log.i(TAG, "AUTO UPATE = " + Global.AUTO_UPDATE);
					if (Global.AUTO_UPDATE) {
						channelLimit = CalviRixConfig.GAME_LIMIT;
					} else {
						channelLimit = 0;
					}
				}
				Log.i(TAG, "limit = " + channelLimit);


				JSONObject obj = null;
				
				int count = 0;

				// count rises only after a successful save; for example, with a limit of 20 the
				// pass stops after 20 saved games, while skipped entries and failed saves do not
				// count.
				for (GameFiles.File file : gameFiles.mFiles) {					
					if (count >= channelLimit)
						break;
					String text = "";
					String src = null;
					long gameid = -1;
					String title = null;
												
					// GameFiles.File adds a Part only when src is non-null, so an entry without
					// src has an empty mParts and is passed over.
					if (!file.mParts.isEmpty() && file.mParts.get(0) != null) {
						src = file.mParts.get(0).src;
						String qdata = null;
						gameid = file.mParts.get(0).gameid;
						title = file.mParts.get(0).title;	
						// A game counts as present when a stored game's version equals the server
						// id; tempGame.setVersion below writes the server id into that version field.
						boolean hasit = false;
						try {
							//判断游戏是否已经更新
							if(games!=null){
								if(games.size()>0){
									for (Game game:games) {
										if(game.getVersion()==gameid){
											hasit = true;
											break;
										}
									};
								}
							}
							if (!hasit) {
							URL theurl = new URL(src);
							Log.i(TAG,"url = "+ src);							
							URLConnection ucon = theurl.openConnection();							
							is = ucon.getInputStream();		
																
							// The reader uses the platform default charset, and lines are joined
							// with no separator, so the text has no line breaks and the dot in the
							// pattern below can span all of it.
							BufferedReader rd = new BufferedReader(new InputStreamReader(is));						
							String line;						  
							while ((line = rd.readLine()) != null) {
							    text += line;
							}
							
							//判读页面是否有多余的字符
							Pattern r = Pattern.compile(".*(\\{.*\\}).*");
							Matcher m = r.matcher(text);
						    while(m.find()){
						    	text = m.group(1);
						    }
								
							// A page that is not valid JSON, or lacks qdata, is logged and
							// skipped; continue still runs the finally below, which closes the
							// stream.
							try {							
								obj = new JSONObject(text);
								qdata = obj.getString("qdata");
								Log.i(TAG,obj.getString("qdata"));
							} catch (JSONException e) {
								Log.i("DOWN ERROR","" + e.getMessage());
								continue;
							}
							Game tempGame = new Game();
							tempGame.setId(-1);
							tempGame.setTitle(title);
							tempGame.setCiphertext(qdata);
							tempGame.setVersion(gameid);
							tempGame.setResult("");
							// A negative id from saveGame counts as not saved, so count stays the
							// same and the next entry is tried.
							long id = dbo.saveGame(tempGame);
							if(id<0){
								continue;
							}else {
							count++;
							}
							}	
							} finally {
								quietClose(is);
							}							
					}
				}
			}finally{
				quietClose(is);
				dbo.close();
			}
		}
		/**
		 * get the file size to download
		 * 
		 * @throws IOException
		 */
		private long getSize(String url) throws ClientProtocolException,
				IOException {
			Log.i(LOG_TAG, "Head " + url);
			HttpHead httpGet = new HttpHead(url);
			HttpResponse response = mHttpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				throw new IOException("Unexpected Http status code "
						+ response.getStatusLine().getStatusCode());
			}
			long contentLength = -1;
			Header[] clHeaders = response.getHeaders("Content-Length");
			if (clHeaders.length > 0) {
				Header header = clHeaders[0];
				String sLength = header.getValue();
				contentLength = Long.parseLong(sLength);
			}

			return contentLength;
		}

		/**
		 * get the InputStream from 'destination' position
		 * 
		 * @param destination
		 * @return InputStream
		 */
		private InputStream get(String url, long destination,
				long contentLength) throws ClientProtocolException, IOException {

			mHttpGet = new HttpGet(url);
			int expectedStatusCode = 200;
			if (destination > 0) {
				String range = "bytes=" + destination + "-";
				if (contentLength >= 0) {
					range += (contentLength - 1);
				}

				Log.i(LOG_TAG, "requesting byte range " + range);

				mHttpGet.addHeader("Range", range);
				expectedStatusCode = 206;
			}

			HttpResponse response = mHttpClient.execute(mHttpGet);

			int statusCode = response.getStatusLine().getStatusCode();
			long skip = 0;
			// A status other than the expected one throws, except for the 200 returned to a range
			// request, which is handled by skipping.
			if (statusCode != expectedStatusCode) {
				if (statusCode == 200 && expectedStatusCode == 206) {
					Log.i(LOG_TAG, "Byte range request ignored");
					skip = destination;
				} else {
					throw new IOException("Unexpected Http status code "
							+ statusCode + " expected " + expectedStatusCode);
				}
			}

			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();
			if (skip > 0) {
				is.skip(skip);

			}

			return is;
		}

		byte[] mFileIOBuffer = new byte[CHUNK_SIZE];

		
		
	}

	/**
	 * Null-safe, and it swallows close errors, so it can run in a finally block without hiding the
	 * exception already in flight.
	 */
	private static void quietClose(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper; every report
	 * method posts here. An unknown code throws IllegalArgumentException from handleMessage.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// onStartRun posts this code, and nothing is done with it.
			case MSG_START_RUN:				
				break;
			case MSG_DOWNLOAD_SUCCEEDED:
				onDownloadSucceeded();
				break;
			case MSG_DOWNLOAD_FAILED:
				onDownloadFailed((String) msg.obj);
				break;
			case GAME_INIT_SUCCEEDED:
				Intent i = new Intent();
				i.setClass(CalviRixInitActivity.this, GameBodyActivity.class);
				startActivity(i);
				break;
			case MSG_DOWNLOAD_START:
				onStartDown((String) msg.obj);
				break;
			case MSG_DOWNLOAD_CC_FAILED:
				onDownloadCcFailed((String) msg.obj);
				break;
			case MSG_DOWNLOAD_BEFORE_FAILED:				
				onDownloadBeforeFailed((String)msg.obj);
				break;
			// Sent only after an update finishes without error; the list is rebuilt from the
			// database before the toast shows.
			case Alert_DOWNLOAD_SUCCEEDED:				
				enterGameList();
				Toast toast = Toast.makeText(CalviRixInitActivity.this,"题库已更新!",Toast.LENGTH_LONG);
		    	toast.setGravity(Gravity.CENTER, 0, 0);
		    	toast.show();
				break;
			default:
				throw new IllegalArgumentException("Unknown message id "
						+ msg.what);
			}
		}
	};

	private void onDownloadSucceeded() {
		loadInfo.setText("同步游戏完成!");
		enterGameList();
	}

	/**
	 * The reason is not used. reportLoadGameFailure also sends this code when fillData throws
	 * IllegalStateException, which leads back into enterGameList.
	 */
	private void onDownloadFailed(String reason) {
		enterGameList();
	}
	
	/**
	 * Shown during the 4000 ms sleep in Downloader.run, before MSG_DOWNLOAD_FAILED opens the
	 * stored list.
	 */
	private void onDownloadCcFailed(String reason) {
		loadInfo.setText("没有找到网络,无法连线同步最新游戏题库 , \n 2秒钟后进入旧题库");
	}
	
	private void onStartDown(String reason) {
			loadInfo.setText("正在更新题库...");
	}	
	
	 private void reportLoadGameFailure(String s) {
		 mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_FAILED,
		     s));
	 }

	/**
	 * Reached only when the sync failed and no game is stored; retry starts a new Downloader
	 * thread, and exit finishes the activity.
	 */
	private void onDownloadBeforeFailed(String reason) {	
		loadInfo.setText("没有找到题库");
		android.app.AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setIcon(R.drawable.titleright);
		alert.setMessage("没有找到网络,无法连线同步最新游戏题库,且您的手机没有保存过小强填字的游戏记录,您暂时无法进入游戏,请在联网状态下下载游戏题库！");
		alert.setPositiveButton("重试", new Dialog.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				startDownloadThread();
			}
	    	
	    });
		alert.setNegativeButton("退出", new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alert.show();
	}
    
    
	/**
	 * The welcome layout is set to GONE at once after the fade starts; an IllegalStateException
	 * from fillData is posted as a failure message and not thrown to the caller.
	 */
	private void enterGameList() {
		lyWelcome.startAnimation(animationGone);
		lyWelcome.setVisibility(View.GONE);
		try{
		fillData();
		}catch(IllegalStateException ie){
		  reportLoadGameFailure(Log.getStackTraceString(ie));
		}
	}
	@Override
	protected void onResume() {
	     super.onResume();
	    MobclickAgent.onResume(this);
	}
	  
	@Override
	protected void onPause() {
	     super.onPause();
	     MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the interrupt so a retrying persistentDownload rethrows on its next socket
		// error. join() then waits at most a second, as a blocked network read doesn't end on
		// an interrupt.
		mSuppressErrorMessages = true;
		if (mDownloadThread != null) {
			mDownloadThread.interrupt();
			try {
				mDownloadThread.join(1000);
			} catch (InterruptedException e) {
			}
		}
		
	}
	@Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	private class DownloaderException extends Exception {
		private static final long serialVersionUID = 1L;

		public DownloaderException(String reason) {
			super(reason);
		}
	}


	
	/**
	 * Holds the parsed list: one File per file element, in document order, each with at most one
	 * Part.
	 */
	private static class GameFiles {
		static class File {
			static class Part {
				String src;
				String title;
				long gameid;

				Part(String src, String title, long gameid) {
					this.src = src;
					this.title = title;
					this.gameid = gameid;
				}
			}

			ArrayList<Part> mParts = new ArrayList<Part>();

			public File(String src, String title, long gameid) {
				if (src != null) {
					mParts.add(new Part(src, title, gameid));
				}
			}

		}

		ArrayList<File> mFiles = new ArrayList<File>();
	}	
	
	/**
	 * class for XML handle
	 * 
	 */
	private static class GameFilesHandler extends DefaultHandler {
		public GameFiles mFile = new GameFiles();

		/**
		 * Uses a fresh handler for each call, so entries never collect across calls; the stream is
		 * parsed as UTF-8 and the collected GameFiles returned.
		 */
		public static GameFiles parse(InputStream is) throws SAXException,
				UnsupportedEncodingException, IOException {
			//利于调试时看运行状况
			 Log.i("CalviRixDownloadActivity","handler ...");
			GameFilesHandler handler = new GameFilesHandler();
			Xml.parse(is, Xml.findEncodingByName("UTF-8"), handler);
			return handler.mFile;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Only elements whose local name is file are read; attributes are looked up with an
			// empty namespace. A missing id gives -1, and a non-numeric one throws
			// NumberFormatException, which getFile turns into an IOException.
			if (localName.equals("file")) {
				String src = attributes.getValue("", "src");
				String title = attributes.getValue("", "title");
				long gameid = getLong(attributes, "id", -1);
				mFile.mFiles.add(new GameFiles.File(src, title, gameid));
			}
		}

		private static long getLong(Attributes attributes, String localName,
				long defaultValue) {
			String value = attributes.getValue("", localName);
			return value == null ? defaultValue : Long.parseLong(value);
		}
	}	
	
	
	 /**
	  * size is fixed when the adapter is built, so fillData builds a new adapter after every
	  * reload. The no-argument constructor leaves the list null and the count 0.
	  */
	 public class GameListAdapter extends BaseAdapter {
	        private int                size    = 0;
	        private Context            mContext = null;
	        private LayoutInflater     _inflater;
	        private List<Game>         gameList;
	        
	        public GameListAdapter() {
			}
	        public GameListAdapter(Context context, List<Game> list) {
	      
	        	this.gameList = list;
	        	this.mContext = context;
	        	size = gameList.size();
	        	_inflater = LayoutInflater.from(context);
	        	
	        }        

	        public int getCount() {
	            return size;
	        }

	        public Object getItem(int position) {
	            if (position >= size) {
	                return null;
	            } else {
	                return gameList.get(position);
	            }
	        }

	        public long getItemId(int position) {
	            return position >= size ? -1 : position;
	        }

	        /**
	         * Reuses convertView when given and keeps its child views in a GameListItem tag, so
	         * findViewById runs once per inflated row.
	         */
	        public View getView(int position, View convertView, ViewGroup parent) {
	            Game c = gameList.get(position);
	            GameListItem ci;
	            if (convertView == null) {
	            	convertView = _inflater.inflate(R.layout.main_game_list_item, null);
	                ci = new GameListItem();
	                ci.gameStatus=(ImageView)convertView.findViewById(R.id.main_game_list_status);
	                ci.gameTitle=(TextView)convertView.findViewById(R.id.mian_list_item_text);
	                ci.gameProgress=(ProgressBar)convertView.findViewById(R.id.main_list_seekbar);
	                ci.ico=(ImageView)convertView.findViewById(R.id.meiyong);
	                convertView.setTag(ci);
	            } else {
	                ci = (GameListItem)convertView.getTag();
	            }
	            
	            ci.gameTitle.setText(c.getTitle());
	            // Progress 0 shows the new icon, 100 the finished icon, and any other value the
	            // in-progress icon.
	            if (c.getProgress() == 0){
	            	ci.gameStatus.setBackgroundResource(R.drawable.newgame);
	            }else if (c.getProgress() == 100){
	            	ci.gameStatus.setBackgroundResource(R.drawable.filish);
	            }else{
	            	ci.gameStatus.setBackgroundResource(R.drawable.gameing);
	            }
	            ci.gameProgress.setMax(100);	
	            // Rounded to the nearest whole number on the 0 to 100 bar; for example, 42.6
	            // becomes 43.
	            int temp = Math.round(c.getProgress());
	            ci.gameProgress.setProgress(temp);
	            return convertView;
	        }

	    }
	    
	/**
	 * Truncation to GAME_LIMIT happens before sorting, so which games are kept depends on the
	 * order getGames returns. With no games, nothing is bound and the earlier adapter stays.
	 * Exceptions inside the try are swallowed.
	 */
	private void fillData() throws IllegalStateException {		
		dbo.open();		
		Log.i(TAG," fill date " );
		gameList = dbo.getGames();
		dbo.close();
		gameAmount = gameList.size();
		if (gameAmount > 0) {
			if (gameAmount >= CalviRixConfig.GAME_LIMIT) {
				gameAmount = CalviRixConfig.GAME_LIMIT;
				gameList = gameList.subList(0, CalviRixConfig.GAME_LIMIT);
			}
			try {
				// Sorts by version, newest first: comparing versions 7 and 3 returns 3 - 7 = -4,
				// so 7 comes first.
				Collections.sort(gameList, new Comparator<Game>() {
					public int compare(Game arg0, Game arg1) {						
						return (int) (arg1.getVersion() - (arg0.getVersion()));
						}});
				GameListAdapter glAdapter = new GameListAdapter(this, gameList);
				lvGameList.setAdapter(glAdapter);
				lvGameList.setChoiceMode(ListView.CHOICE_MODE_NONE);
				lvGameList.setOnItemClickListener(new OnItemClickListener(){
		        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		        	// The tapped row's database id goes to InitGame, whose start begins loading
		        	// that game.
		        	view.startAnimation(imbAnimation);		        	
		        	InitGame ig = new InitGame(CalviRixInitActivity.this,
							gameList.get(position).getId());
					ig.start();
		        }});
				lvGameList.setOnItemSelectedListener(new OnItemSelectedListener(){
			        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
			        	// Resets the background of every visible row, then highlights only the
			        	// selected one.
			        	final int vCount = parent.getChildCount();    
			            for (int i = 0; i < vCount; i++) {  
			            	parent.getChildAt(i).setBackgroundResource(R.drawable.bbb);
			            }  
			            view.setBackgroundResource(R.drawable.s_b);
			        	
			        }
			        public void onNothingSelected(AdapterView<?> parent) {			        	
			        }});
				lvGameList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

					public boolean onItemLongClick(AdapterView<?> arg0,View arg1, int position, long arg3) {
						       deletePosition = position;
						       AlertDialog.Builder backalert = new AlertDialog.Builder(CalviRixInitActivity.this);
						       backalert.setIcon(R.drawable.titleright);
						       backalert.setTitle("提示");
						       backalert.setMessage("您确定要删除该游戏吗？");	
				               backalert.setPositiveButton("确定", new Dialog.OnClickListener() {
					         
					             public void onClick(DialogInterface dialog, int which) {
					            	 // Checks the saved position against the current list, since
					            	 // the list may have changed between the long-click and the
					            	 // confirm; after the delete, fillData reloads the rows.
					            	 if (deletePosition >= 0 && gameList.size() > deletePosition){
											InitGame ig = new InitGame(CalviRixInitActivity.this, gameList.get(deletePosition).getId());
											ig.deleteGame();
											fillData();
					            	 }
					             }
				               });
				               backalert.setNegativeButton("取消", new Dialog.OnClickListener() {
					
					                public void onClick(DialogInterface dialog, int which) {
					                deletePosition = 0;
					                	
					                }
				               });
				               backalert.show();
						return true;
					}});
			} catch (Exception e1) {}			
		}
	}
	
	public class GameListItem {
        private TextView    gameTitle;
        private ImageView   gameStatus;
        private ProgressBar gameProgress;
        private ImageView ico;
	}

	private class GameNotFoundException extends Exception {
		private static final long serialVersionUID = 2L;

		public GameNotFoundException(String reason) {
			super(reason);
		}
	}

	@Override
	public void onClick(View v) {
	}
	/**
	 * Runs the same fetch-and-save steps as Downloader.run, but without the preference load, the
	 * retry dialog or stored-game fallback. Any failure is only printed, and the dialog is
	 * dismissed in finally either way.
	 */
	class UpdateThread implements Runnable {
		ProgressDialog dialog = null;
		Downloader loader = null;
		public UpdateThread() {
			dialog = new ProgressDialog(CalviRixInitActivity.this);
			dialog.setMessage("正在更新题库...");
			dialog.show();
		}

		@Override
		public void run() {
			try {
				loader = new Downloader();
				GameFiles gameFiles = loader.getFile();
				loader.persistentDownload(gameFiles);
				loader.alertSuccess();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				dialog.dismiss();
			}
		}

	}	
	/**
	 * Back opens the home screen instead of finishing, so this activity stays in its task; every
	 * other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    {
	    	Intent a = new Intent(Intent.ACTION_MAIN);
	    	a.addCategory(Intent.CATEGORY_HOME);
	    	startActivity(a);
	    	consume = true;
	    	break;
	    }
	    default:
	      consume = super.onKeyDown(keyCode, event);
	      break;
	    }
	    return consume;
	}

	@Override
	public void onFinishRun(String msg) {
		Intent i =new Intent();
		 i.setClass(this, GameBodyActivity.class);
		 startActivity(i);
		
	}

	@Override
	public void onObtainDataFromDbFailed(String msg) {
		Toast.makeText(CalviRixInitActivity.this,msg,Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onObtainDataFromDbSuccess(String msg) {
		Toast.makeText(CalviRixInitActivity.this,msg,Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onParserGameDataFailed(String msg) {
		Toast.makeText(CalviRixInitActivity.this,msg,Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onParserGameDataSuccess(String msg) {
		Toast.makeText(CalviRixInitActivity.this,msg,Toast.LENGTH_SHORT).show();

		
	}

	@Override
	public void onReformGameDataFailed(String msg) {
		Toast.makeText(CalviRixInitActivity.this,msg,Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onReformGameDataSuccess(String msg) {
		Toast.makeText(CalviRixInitActivity.this,msg,Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onStartParserGameData(String msg) {
		Toast.makeText(CalviRixInitActivity.this,msg,Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onStartReformGameData(String msg) {
		Toast.makeText(CalviRixInitActivity.this,msg,Toast.LENGTH_SHORT).show();

	}

	/**
	 * Only posts MSG_START_RUN, which mHandler ignores.
	 */
	@Override
	public void onStartRun(String msg) {
		mHandler.sendMessage(Message.obtain(mHandler,MSG_START_RUN, msg));
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED; a null connectivity service or a null
	 * network array gives false.
	 */
	public static boolean isNetworkAvailable(Activity mActivity) {
		Context context = mActivity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}	

}
