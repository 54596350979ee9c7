/*
 * Holds a list of QuestionItem objects, which DataHandler fills, and also parses question XML and
 * caches the results per instance. getQuestions and getSeries each run their own SAX parse through
 * DataHandler only while their cache is null, and emptyQlist clears both caches so the next call
 * parses again. returnQuestionPosValue then turns the items' dotted positions and answers into a
 * map from each position to one answer character.
 */
package net.calvirix.gamedata;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.calvirix.game.GetGameDataException;
import net.calvirix.game.Utils;

import org.xml.sax.InputSource;

public class QuestionManagerInstance  extends QuestionManager {
	private static final String TAG = "QuestionManagerInstance";
	private String id = null;
	private String content = null;
	private String answer = null;
	private String position = null;
	/**
	 * Counts only additions made through addItem.
	 */
	private int itemcount = 0;
	private QuestionManagerInstance questionManagerInstance = null;
	private String series = null;
	private List<QuestionItem> itemlist = new Vector<QuestionItem>(0);

	public int addItem(QuestionItem item) {
		itemlist.add(item);
		itemcount++;
		return itemcount;
	}

	public QuestionItem getItem(int location) {
		return itemlist.get(location);
	}

	public List<QuestionItem> getAllItems() {

		return itemlist;
	}

	/**
	 * Builds one map per item with the keys id, content, answer and position, in list order.
	 */
	public List getAllItemsForListView() {

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		for (int i = 0, size = itemlist.size(); i < size; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", itemlist.get(i).getId());
			item.put("content", itemlist.get(i).getContent());
			item.put("answer", itemlist.get(i).getAnswer());
			item.put("position", itemlist.get(i).getPosition());
			data.add(item);
		}
		return data;
	}

	int getItemCount() {
		return itemcount;
	}

	
	public void setId(String id) { 
		this.id = id ;
		}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/* getters */
	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getAnswer() {
		return answer;
	}

	public String getPosition() {
		return position;
	}

	/**
	 * 将questionManagerInstance和series清空
	 */
	@Override
	public void emptyQlist() {
		Log.i(TAG,"empty the Qlist");

		this.questionManagerInstance = null;
		this.series = null;
	}


	@Override
	public QuestionManagerInstance getQuestions(String xmlStr) throws GetGameDataException {
		// Once a parse succeeds, later calls return the cached list and ignore their xmlStr, even
		// if it differs.
		if (this.questionManagerInstance == null){
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				DataHandler qHandler = new DataHandler();
				factory.setNamespaceAware(false);
				factory.setValidating(false);
				InputSource is = new InputSource();

				StringReader xmr = new StringReader(xmlStr);
				is.setCharacterStream(xmr);

				parser.parse(is, qHandler);
				questionManagerInstance = qHandler.getQuestionList();

			} catch (Exception ee) {
				Log.i(TAG,"xmlSr error +" + ee.getMessage());
				// A failed parse leaves the cache empty so that the next call tries again, and the
				// cause is only logged.
				this.questionManagerInstance = null;
				throw  new GetGameDataException();
			}
		}
		return questionManagerInstance;
	}


	@Override
	public String getSeries(String xmlStr) throws GetGameDataException {
		 // An XML document without a series element caches "" rather than null, so it is not
		 // parsed again.
		 if (this.series == null){
			 try {
				 SAXParserFactory factory = SAXParserFactory.newInstance();
				 SAXParser parser = factory.newSAXParser();
				 DataHandler qHandler = new DataHandler();
				 factory.setNamespaceAware(false);
				 factory.setValidating(false);
				 InputSource is = new InputSource();

				 StringReader xmr = new StringReader(xmlStr);
				 is.setCharacterStream(xmr);

				 parser.parse(is, qHandler);
				 this.series = qHandler.getSeries();

			 } catch (Exception e) {
				 series = null;
				 throw  new GetGameDataException();
			 }
		 }
		return this.series;
	}

	@Override
	public Hashtable<String,String> returnQuestionPosValue(List<QuestionItem> itemlist){
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(QuestionItem item:itemlist){
			String position = item.getPosition();
			String answer = item.getAnswer();

			String[] positionArray = position.split("\\.");
			String[] answerArray = Utils.getSplit(answer, "");

			for(int j=0; j<positionArray.length; j++){
				// The first item to claim a position keeps it, so when two items share a cell, the
				// earlier item's letter wins.
				if(!ht.containsKey(positionArray[j])){
					ht.put(positionArray[j],answerArray[j]);
				}
			}
		}
		return ht;
	}




	/**
	 * A holder for horizontal and vertical strings plus an answer, with only setters and getters.
	 */
	class QuestionByPoint {
		private String hStr;
		private String vStr;
		private String answer;
		public QuestionByPoint(){

		}
		
		public void setV(String vStr){
			this.vStr = vStr;
		}
		
		public void setH(String hStr){
			this.hStr = hStr;
		}
		
		public void setAnswer(String answer){
			this.answer = answer;
		}
		
		public String getVstr(){
			return this.vStr;
		}
		
		public String getHstr(){
			return this.hStr;
		}
		
		public String getAnswer(){
			return this.answer;
		}
	}
	
	
}
