/*
 * Screen that sends the text a user types as feedback to a server and reports the outcome in a
 * toast. Submit posts the text as a form field next to a fixed source value, reads the reply body,
 * and looks for a JSON rtcode field. Only a value of "1" counts as success and closes the screen.
 * The back button simply finishes, and the pause and resume hooks report to MobclickAgent.
 */
package net.calvirix.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFeedback extends Activity{

	private Button goback,submit;
	private TextView text;
	private EditText edit;  //用户输入问题内容
	private String url = "http://www.news-site.example/resources/feedback.php";
	/**
	 * rtcode holds the "rtcode" field of the server reply; "1" means the feedback was accepted.
	 */
	private String body,rtcode = "";//rtcode存放服务器返回状态
	private final String SOURCE = "android";
	private String result = null;
	private Toast toast = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		
		goback = (Button)findViewById(R.id.goback);
		submit = (Button) findViewById(R.id.submit);
		text = (TextView) findViewById(R.id.text);
		edit = (EditText) findViewById(R.id.edit);
		
		goback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text sends nothing and shows a warning toast instead.
				body = edit.getText().toString();
				if(!body.equals(""))
				{
				// A new client is made for each click and is shut down in the finally block
				// whether or not the request succeeds.
				HttpPost post = new HttpPost(url);
				HttpClient client = new DefaultHttpClient();
				List <NameValuePair> para = new ArrayList<NameValuePair>();
				para.add(new BasicNameValuePair("body", body));
				para.add(new BasicNameValuePair("source", SOURCE));
				try{	
					// Form fields are URL-encoded as UTF-8, so non-ASCII feedback text is sent
					// intact.
					post.setEntity(new UrlEncodedFormEntity(para,HTTP.UTF_8));			
					HttpResponse response = client.execute(post);
					result = EntityUtils.toString(response.getEntity());
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
				}
				finally
				{
					client.getConnectionManager().shutdown();
				}
				// A null result means no reply body was read. A reply that is not JSON or has no
				// rtcode leaves rtcode unchanged, and only the value "1" is treated as success.
				if(result!=null){
				try
				{
					JSONObject json = new JSONObject(result);
					rtcode = json.getString("rtcode");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					
				}
				if(rtcode.equals("1"))
				{
					toast = Toast.makeText(GameFeedback.this, "发送成功！谢谢您的反馈！", Toast.LENGTH_LONG);  
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					finish();
					
				}
				else
				{
					toast = Toast.makeText(GameFeedback.this, "发送失败！请重新发送！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				}
				else
				{
					toast = Toast.makeText(GameFeedback.this, "发送失败！请重新发送！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				}
				else
				{
					toast = Toast.makeText(GameFeedback.this, "发送的内容不能为空！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟统计	
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计	
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
