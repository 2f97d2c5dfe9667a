package com.talvitec;

import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Starts the program once per test JVM, as its start command does, and reaches into it.
 */
public class TestApp {
	private static SystemInspector app;

	public static synchronized SystemInspector start() throws Exception {
		if (app == null) {
			Main.main(new String[] {"--splashScreen", "off", "--enginePath", "stubs", "--engineName", "server"});
			for (int i = 0; i < 300 && app == null; i++) {
				Thread.sleep(100);
				for (Frame f : Frame.getFrames()) {
					if (f instanceof SystemInspector && f.isShowing()) {
						app = (SystemInspector)f;
					}
				}
			}
			idle();
		}
		return app;
	}

	/** Runs on the event thread and waits. */
	public static <T> T edt(final Callable<T> c) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(c.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	public interface Step {
		void run() throws Exception;
	}

	/** Runs on the event thread, then waits until what it queued is done. */
	public static void run(final Step s) throws Exception {
		edt(new Callable<Object>() {
			public Object call() throws Exception {
				s.run();
				return null;
			}
		});
		idle();
	}

	/** Runs on the event thread later, for actions that open a modal dialog. */
	public static void later(Runnable r) {
		EventQueue.invokeLater(r);
	}

	/** Waits until the engine tasks queued so far and what they posted to the event thread are done. */
	public static void idle() throws Exception {
		for (int i = 0; i < 3; i++) {
			app.executor.submit(new Runnable() {
				public void run() {
				}
			}).get();
			edt(new Callable<Object>() {
				public Object call() {
					return null;
				}
			});
		}
	}

	/** A field of any class in o's hierarchy, private ones too. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T)f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Waits for a modal dialog with a button of that text, presses it and returns its message (the
	 * JOptionPane's message as text, or the dialog's title). With typed, the dialog is a file
	 * chooser: typed is chosen as its file and approved.
	 */
	public static String dialog(String button) throws Exception {
		return dialog(button, null);
	}

	public static String dialog(final String button, final String typed) throws Exception {
		final List<String> seen = new ArrayList<String>();
		for (int i = 0; i < 200; i++) {
			String found = edt(new Callable<String>() {
				public String call() {
					seen.clear();
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							List<Component> all = new ArrayList<Component>();
							collect(w, all);
							String text = ((JDialog)w).getTitle();
							AbstractButton pressed = null;
							JFileChooser chooser = null;
							for (Component c : all) {
								if (c instanceof JOptionPane) {
									text = String.valueOf(((JOptionPane)c).getMessage());
								} else if (c instanceof JFileChooser) {
									chooser = (JFileChooser)c;
								} else if (c instanceof AbstractButton && button.equals(((AbstractButton)c).getText())) {
									pressed = (AbstractButton)c;
								}
							}
							seen.add(text);
							if (pressed != null && (typed == null) == (chooser == null)) {
								if (chooser == null) {
									pressed.doClick();
								} else {
									chooser.setSelectedFile(new File(typed));
									chooser.approveSelection();
								}
								return text;
							}
						}
					}
					return null;
				}
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + button + " among " + seen);
	}

	public static void collect(Container c, List<Component> all) {
		for (Component k : c.getComponents()) {
			all.add(k);
			if (k instanceof Container) {
				collect((Container)k, all);
			}
		}
	}
}
