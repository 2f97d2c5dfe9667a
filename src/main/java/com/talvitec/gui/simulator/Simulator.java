/*
 * Runs the simulator tab. When the observed system pointer reports a new LoadedModel, one
 * PTEditorControl is built per process and the trace restarts from the model's initial state.
 * state() is the single refresh path: it redraws the trace list, variables, clock constraints,
 * location marks and chart for step at, then submits an engine query for that state's successors,
 * which fills the enabled list on the event thread. Next cuts the trace after the current step and
 * appends the chosen successor; Reset and trace-row selection only move at.
 */
package com.talvitec.gui.simulator;

import com.talvitec.engine.Engine;
import com.talvitec.gui.Main;
import com.talvitec.gui.ModePanel;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.editor.PTEditorControl;
import com.talvitec.model.system.SystemState;
import com.talvitec.util.ObservablePointer;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import unnamed.LoadedModel;
import unnamed.EngineTask;

/**
 * The Simulator tab: steps the uploaded model through the engine; shows the trace, the state and the processes.
 */
public class Simulator extends ModePanel implements Observer {
	private SystemInspector inspector;
	private LoadedModel model;
	/**
	 * trace holds the steps from the initial state; successors are matched by index to the entries
	 * of the enabled list.
	 */
	private Vector<SystemState> trace = new Vector<SystemState>(), successors = new Vector<SystemState>();
	private Vector<PTEditorControl> canvases = new Vector<PTEditorControl>();
	private int at;
	/**
	 * full shows even trivial "clock >= 0" constraints; busy marks trace-list selection changes
	 * made by state() itself.
	 */
	private boolean full, busy;
	private float zoom = Main.defaultSimulatorZoom;
	private DefaultListModel enabled = new DefaultListModel(), steps = new DefaultListModel(),
		values = new DefaultListModel(), clocks = new DefaultListModel();
	private JList enabledList = new JList(enabled), traceList = new JList(steps);
	private JPanel processes = new JPanel(new GridLayout(0, 2)), variables = new JPanel(new GridLayout(0, 1));
	private JScrollPane processView = new JScrollPane(processes);
	private JMSCLog msc = new JMSCLog();
	private AbstractAction next = new AbstractAction("Next") {
		public void actionPerformed(ActionEvent e) {
			int i = enabledList.getSelectedIndex();
			if (i >= 0) {
				// Steps after the current one are dropped, so stepping from an earlier point
				// replaces the later trace: a trace of 5 with at=2 is cut to 3 and the new step
				// lands at index 3.
				trace.setSize(at + 1);
				trace.add(successors.get(i));
				at++;
				state();
			}
		}
	}, reset = new AbstractAction("Reset") {
		public void actionPerformed(ActionEvent e) {
			if (model != null) {
				at = 0;
				state();
			}
		}
	};

	public Simulator(SystemInspector inspector, ObservablePointer system) {
		this.inspector = inspector;
		system.addObserver(this);
		setCaption("Simulator");
		JPanel buttons = new JPanel(), transitions = view("Enabled Transitions", enabledList);
		buttons.add(new JButton(next));
		buttons.add(new JButton(reset));
		transitions.add(buttons, BorderLayout.SOUTH);
		traceList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int i = traceList.getSelectedIndex();
				// Ignores the selection state() makes itself and reselection of the current row,
				// so state() is not re-entered.
				if (!busy && i >= 0 && i != at) {
					at = i;
					state();
				}
			}
		});
		variables.setBorder(BorderFactory.createTitledBorder("Variables"));
		variables.add(new JScrollPane(new JList(values)));
		variables.add(new JScrollPane(new JList(clocks)));
		Box left = Box.createVerticalBox();
		left.add(transitions);
		left.add(view("Simulation Trace", traceList));
		left.add(variables);
		add(left, LEFT);
		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, processView, new JScrollPane(msc));
		right.setResizeWeight(0.6);
		add(right, RIGHT);
	}

	private static JPanel view(String title, JComponent c) {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder(title));
		p.add(new JScrollPane(c));
		return p;
	}

	/** A new model was uploaded: its processes are drawn and the simulation starts again. */
	public void update(Observable o, Object arg) {
		model = (LoadedModel)arg;
		processes.removeAll();
		canvases.clear();
		// Canvases are added in process order, which state() relies on when it marks canvas i with
		// locations[i].
		for (int i = 0; i < model.processes.length; i++) {
			PTEditorControl c = new PTEditorControl();
			c.a(model.a_3.template(model.templates[i]));
			c.a_3(zoom);
			canvases.add(c);
			processes.add(view(model.processes[i], c));
		}
		processes.revalidate();
		trace.clear();
		trace.add(model.a_4);
		at = 0;
		state();
	}

	/** Shows the state at of the trace and asks the engine for its successors. */
	private void state() {
		// s and m are captured so the engine's late reply can check they are still current.
		final SystemState s = trace.get(at);
		final LoadedModel m = model;
		busy = true;
		steps.clear();
		for (SystemState t : trace) {
			steps.addElement(t == m.a_4 ? "(initial)" : t.transition);
		}
		traceList.setSelectedIndex(at);
		busy = false;
		values.clear();
		for (int i = 0; i < m.variables.length; i++) {
			values.addElement(m.variables[i] + " = " + s.values[i]);
		}
		clocks.clear();
		for (String c : s.constraints) {
			// Trivial bounds are hidden unless full is set: "x >= 0" is hidden, while "x - y >= 0"
			// stays because of its spaces.
			if (full || !c.matches("\\S+ >= 0")) {
				clocks.addElement(c);
			}
		}
		for (int i = 0; i < canvases.size(); i++) {
			canvases.get(i).mark = s.locations[i];
			canvases.get(i).repaint();
		}
		msc.show(m, trace, at);
		enabled.clear();
		// A fresh empty vector leaves Next nothing to choose until the reply arrives.
		successors = new Vector<SystemState>();
		inspector.submit(new EngineTask() {
			public void a(Engine engine) throws Exception {
				final Vector v = engine.query(m, s);
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						// A reply is dropped when the model or the current state changed while the
						// query ran, so successors of an old state never reach the list.
						if (m == model && s == trace.get(at)) {
							successors = v;
							for (SystemState t : successors) {
								enabled.addElement(t.transition);
							}
							enabledList.setSelectedIndex(0);
						}
					}
				});
			}
		});
	}

	public void a(float zoom) {
		// The zoom is kept, so canvases built for later models start with it.
		this.zoom = zoom;
		for (PTEditorControl c : canvases) {
			c.a_3(zoom);
		}
		processes.revalidate();
		processes.repaint();
	}

	public void a_2() {
		a(zoom * 1.25F);
	}

	public void b() {
		a(zoom / 1.25F);
	}

	/** The state of the View check box that sent e, or the toggled one. */
	private static boolean on(ActionEvent e, boolean was) {
		// A check-box menu item supplies its own state; any other source flips the given value.
		return e.getSource() instanceof JCheckBoxMenuItem ? ((JCheckBoxMenuItem)e.getSource()).isSelected() : !was;
	}

	private void view(JComponent c, ActionEvent e) {
		c.setVisible(on(e, c.isVisible()));
		// The parent is validated so its layout redistributes the freed or claimed space.
		c.getParent().validate();
	}

	public AbstractAction viewProcessesAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			view(processView, e);
		}
	};

	public AbstractAction viewVariablesAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			view(variables, e);
		}
	};

	public AbstractAction viewFullDBMAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			full = on(e, full);
			if (model != null) {
				state();
			}
		}
	};
}
