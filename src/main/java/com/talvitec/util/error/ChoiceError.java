/*
 * Asks a modal Yes/No question over a frame under a fixed title.
 */
package com.talvitec.util.error;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Asks a yes/no question over a frame.
 */
public class ChoiceError {
	private JFrame frame;
	private String title;

	public ChoiceError(JFrame frame, String title) {
		this.frame = frame;
		this.title = title;
	}

	public boolean a(String question) {
		Object[] o = {"Yes", "No"};
		// Closing the dialog yields -1, so only choosing Yes, index 0, returns true.
		return JOptionPane.showOptionDialog(frame, question, title, JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE, null, o, o[0]) == 0;
	}
}
