package com.talvitec.util.error;

import javax.swing.JFrame;

/**
 * Asks a yes/no question over a frame.
 */
public class ChoiceError {
	public ChoiceError(JFrame frame, String title) {
	}

	public boolean a(String question) {
		return false;
	}
}
