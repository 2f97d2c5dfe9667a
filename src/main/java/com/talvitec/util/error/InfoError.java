/*
 * Shows modal dialogs over a frame under a fixed title: plain information, or an internal error
 * with the throwable's text.
 */
package com.talvitec.util.error;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shows messages and internal errors over a frame.
 */
public class InfoError {
	private JFrame frame;
	private String title;

	public InfoError(JFrame frame, String title) {
		this.frame = frame;
		this.title = title;
	}

	public void a(String message) {
		JOptionPane.showMessageDialog(frame, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public void a(Throwable t, String message) {
		// The message is appended directly after the fixed text, so callers pass their own leading
		// space or an empty string.
		JOptionPane.showMessageDialog(frame, "An internal error occurred" + message + "\n" + t, title, JOptionPane.ERROR_MESSAGE);
	}
}
