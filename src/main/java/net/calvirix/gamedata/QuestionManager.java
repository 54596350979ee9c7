/*
 * Abstract contract for loading questions and a series name from XML and for mapping grid
 * positions to answers, plus one lazily created shared QuestionManagerInstance handed out by
 * getInstance.
 */
package net.calvirix.gamedata;

import java.util.Hashtable;
import java.util.List;

import net.calvirix.game.GetGameDataException;

public abstract class QuestionManager {

	private static QuestionManagerInstance gInstance = null;

	public abstract QuestionManagerInstance getQuestions(String xmlStr) throws GetGameDataException;

	public abstract void emptyQlist();

	public static QuestionManagerInstance getInstance(){
		if (gInstance == null){
			gInstance = new QuestionManagerInstance();
		}
		return gInstance;
	}

	public abstract String getSeries(String xmlStr) throws GetGameDataException;

	public abstract Hashtable<String,String> returnQuestionPosValue(List<QuestionItem> itemlist);

}
