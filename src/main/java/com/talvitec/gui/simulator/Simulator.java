package com.talvitec.gui.simulator;

import com.talvitec.gui.ModePanel;
import com.talvitec.gui.SystemInspector;
import com.talvitec.util.ObservablePointer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The Simulator tab.
 */
public class Simulator extends ModePanel {
	public Simulator(SystemInspector inspector, ObservablePointer system) {
	}

	public void a(float zoom) {
	}

	public void a_2() {
	}

	public void b() {
	}

	public AbstractAction viewProcessesAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
		}
	};

	public AbstractAction viewVariablesAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
		}
	};

	public AbstractAction viewFullDBMAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
		}
	};
}
