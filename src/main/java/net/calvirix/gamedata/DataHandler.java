/*
 * SAX callbacks that turn question XML into a QuestionManagerInstance, used here as a list of
 * QuestionItem objects, and capture the series text. startElement sets currentstate from the
 * element name, characters writes the text into the matching field of the current item and resets
 * the state, and endElement appends the item when a question closes. startDocument has to run
 * first so that the list and an item exist; the results are read afterwards through
 * getQuestionList and getSeries.
 */
package net.calvirix.gamedata;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析题目数据，每个question元素读完后加入题目列表
 */
public class DataHandler  extends DefaultHandler {
	/**
	 * The item being filled; it is replaced at each question start, and that same object is
	 * appended at the question's end.
	 */
	QuestionItem qItem;
	QuestionManagerInstance qList;
	 String lastElementName = "";
	private String series = "";
	/**
	 * State codes that choose which field receives the next text; 0 means text is ignored.
	 */
	final int Q_ID=1;
	final int Q_CONTENT=2;
	final int Q_ANSWER=3;
	final int Q_POSITION=4;
	final int Q_SERIES=5;
	int currentstate=0;
	
	public QuestionManagerInstance getQuestionList()
	{
		return this.qList;
	}
	
	public String getSeries(){
		return this.series;
	}
	
	
	public void startDocument() throws SAXException{
		this.qList = new QuestionManagerInstance() ;
		qItem = new QuestionItem();
	}
	
	
	public void endDocument() throws SAXException {
	}

	//不加载外部实体
	public InputSource resolveEntity(String publicId, String systemId) {
		// Any external entity resolves to empty content instead of being fetched.
		return new InputSource(new StringReader(""));
	}
	
	//在遇到结束标签时调用，
	public void endElement( String namespaceURI,  String localName,  String qName) throws SAXException {
		if( localName.equals( "question" ) ) {
			qList.addItem( qItem );
		}
		
	}




	public void startElement( String namespaceURI,  String localName,  
			String qName,  Attributes  atts)  throws SAXException {

        if ( localName.equals( "series" ) ) {
        	currentstate = Q_SERIES;
        } else
        	if ( localName.equals( "questions" ) ){
        		currentstate  = 0;
        	} else if( localName.equals( "question" ) ) {
        		qItem = new QuestionItem();
        	} else if( localName.equals( "id" ) ) {
        		currentstate  = Q_ID;
        	} else if( localName.equals( "content" ) ) {
        		currentstate   = Q_CONTENT;
        	} else if( localName.equals( "answer" ) ) {
        		currentstate = Q_ANSWER;
        	} else if( localName.equals( "position" ) ) {
        		currentstate = Q_POSITION;
        	} else {
        		currentstate = 0;
        	}
		
	}
	//赋值
	public void characters( char[] ch,  int start,  int length) {
		String theString = new String( ch, start, length );
		// The state drops back to 0 after the first text chunk, so whitespace between elements is
		// ignored, and if the parser splits one field's text into several chunks only the first is
		// kept.
		switch ( currentstate ) {
		case Q_ID:
			qItem.setId( theString );
			currentstate  = 0;
			break;
		case Q_CONTENT:
			qItem.setContent( theString );
			currentstate  = 0;
			break;
		case Q_ANSWER:
			qItem.setAnswer( theString );
			currentstate = 0;
			break;
		case Q_POSITION:
			qItem.setPosition( theString );
			currentstate = 0;
			break;
		case Q_SERIES:
			// Stays "" when the XML has no series element.
			this.series = theString;
			currentstate = 0;
			break;
		default:
		}
	}


}
