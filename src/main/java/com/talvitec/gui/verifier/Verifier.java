package com.talvitec.gui.verifier;

import com.talvitec.gui.SystemInspector;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * The Verifier tab.
 */
public class Verifier extends JPanel {
	public Verifier(SystemInspector inspector) {
	}

	public void a() {
	}

	public void a(String status) {
	}

	public void b(String engine) {
	}

	public void a(JMenu options) {
	}

	public boolean a_3() {
		return true;
	}

	public void a(URL url) throws IOException {
	}

	public AbstractAction newQueriesAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
		}
	};

	public AbstractAction openQueriesAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
		}
	};

	public AbstractAction saveQueriesAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
		}
	};

	public AbstractAction saveQueriesAsAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
		}
	};
}
