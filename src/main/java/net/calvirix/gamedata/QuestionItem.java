package net.calvirix.gamedata;

/**
 * One question of a puzzle: its id (H… horizontal, V… vertical), clue, answer and dot-joined cell
 * positions.
 */
public class QuestionItem {
	private String id = null;
	private String content = null;
	private String answer = null;
	private String position = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
