/*
 * Paints a simulation trace as a message sequence chart: a vertical line per process with its name
 * on top, a row per trace step, a horizontal arrow from sender to receiver for a handshake, and a
 * dot on the process that took any other step. show() stores the model, the trace and the current
 * step and sizes the component; paintComponent reads them. The class is passed to Settings.load
 * with key "msc" when initialised and to Settings.save by a().
 */
package com.talvitec.gui.simulator;

import com.talvitec.model.system.SystemState;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

import unnamed.LoadedModel;
import unnamed.Settings;

/**
 * The trace as a message sequence chart: a line per process, a row per step, a handshake as an arrow.
 */
public class JMSCLog extends JComponent {
	public static int ROW = 30, COLUMN = 110;
	public static Color LINE_COL = Color.gray, ARROW_COL = new Color(49, 101, 140), DOT_COL = new Color(192, 0, 0),
		CURRENT_COL = new Color(255, 240, 170);
	/**
	 * First word followed by "!" that isn't "!=", so "c!" yields the channel c while "x != 1" is
	 * not matched.
	 */
	private static final Pattern SYNC = Pattern.compile("(\\w+)\\s*!(?!=)");
	private LoadedModel model;
	private List<SystemState> trace;
	private int at;

	static {
		Settings.load(JMSCLog.class, "msc");
	}

	public static void a() {
		Settings.save(JMSCLog.class, "msc");
	}

	/** Shows the trace of the model, the step at current marked. */
	void show(LoadedModel m, List<SystemState> t, int current) {
		model = m;
		trace = t;
		at = current;
		// A column per process, and a row per trace entry plus half a row, row 0 holding the
		// names.
		setPreferredSize(new Dimension(COLUMN * m.processes.length, ROW * t.size() + ROW / 2));
		revalidate();
		repaint();
	}

	protected void paintComponent(Graphics g) {
		if (model == null) {
			return;
		}
		int n = model.processes.length;
		g.setColor(CURRENT_COL);
		// A band highlights the current step's row.
		g.fillRect(0, ROW * at, getWidth(), ROW);
		for (int i = 0; i < n; i++) {
			g.setColor(Color.black);
			g.drawString(model.processes[i], x(i) - g.getFontMetrics().stringWidth(model.processes[i]) / 2, ROW * 2 / 3);
			g.setColor(LINE_COL);
			g.drawLine(x(i), ROW * 5 / 6, x(i), ROW * trace.size() + ROW / 2);
		}
		// Row 0 is the initial state with no step drawn; step r is centred at ROW*r + ROW/2.
		for (int r = 1; r < trace.size(); r++) {
			SystemState s = trace.get(r);
			int y = ROW * r + ROW / 2;
			if (s.sender >= 0 && s.receiver >= 0) {
				// d points the barbs back toward the sender: a rightward arrow gets barbs to the
				// left.
				int a = x(s.sender), b = x(s.receiver), d = b > a ? -8 : 8;
				Matcher c = SYNC.matcher(s.transition);
				g.setColor(ARROW_COL);
				g.drawLine(a, y, b, y);
				g.drawLine(b, y, b + d, y - 4);
				g.drawLine(b, y, b + d, y + 4);
				g.drawString(c.find() ? c.group(1) : "", Math.min(a, b) + 10, y - 3);
			} else {
				g.setColor(DOT_COL);
				for (int i = 0; i < n; i++) {
					// A step without both sender and receiver puts a dot on each process whose
					// name plus ":" begins the transition text.
					if (s.transition.startsWith(model.processes[i] + ":")) {
						g.fillOval(x(i) - 4, y - 4, 8, 8);
					}
				}
			}
		}
	}

	/**
	 * Centre of column i; with the default COLUMN of 110, process 1 is at 165.
	 */
	private static int x(int i) {
		return COLUMN * i + COLUMN / 2;
	}
}
