package com.talvitec.util.error;

import javax.swing.JFrame;

/**
 * Shows messages and internal errors over a frame.
 */
public class InfoError {
	public InfoError(JFrame frame, String title) {
	}

	public void a(String message) {
	}

	public void a(Throwable t, String message) {
	}
}
