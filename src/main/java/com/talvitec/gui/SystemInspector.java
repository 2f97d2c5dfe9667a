/*
 * Main window that places an editor, a simulator and a verifier in tabs and routes menu actions to
 * them. The document being edited sits in the currentDocument pointer, which is shared with the
 * editor. Each successful upload to the engine is stored in the system pointer, which is shared
 * with the simulator. Syntax checks, uploads and saves take a cloned snapshot on the event thread,
 * run it through submit on a single-thread executor, and post UI updates back with
 * EventQueue.invokeLater. The fileVersion and engineVersion counters are compared with the
 * document's a_4 field to decide when to ask about saving and when to upload again.
 */
package com.talvitec.gui;

import com.talvitec.engine.Engine;
import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.gui.editor.PTEditorTrimmer;
import com.talvitec.gui.simulator.JMSCLog;
import com.talvitec.gui.simulator.Simulator;
import com.talvitec.gui.verifier.Verifier;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.util.ObservablePointer;
import com.talvitec.util.files.FileHandle;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.NothingToRedoException;
import unnamed.CheckBoxDialog;
import unnamed.PropertyNode;
import unnamed.FileNames;
import unnamed.Command;
import unnamed.LoadedModel;
import unnamed.ConvertSyntax;
import unnamed.EventAdapter;
import unnamed.LayoutInstaller;
import unnamed.EngineConnection;
import unnamed.EngineTask;
import unnamed.NothingToUndoException;
import unnamed.Template;
import unnamed.Prototype;
import unnamed.EngineException;
import unnamed.InsertTemplate;
import unnamed.Visitor;

public class SystemInspector extends JFrame {
	/**
	 * Holds the current Document. load hands each new document to it, and getDocument casts its a
	 * field back to Document.
	 */
	private ObservablePointer currentDocument = new ObservablePointer();
	/**
	 * Holds the LoadedModel from the last successful upload: a_6 passes it in, and getSystem reads
	 * it back.
	 */
	private ObservablePointer system = new ObservablePointer();
	private PTEditorTrimmer editor = new PTEditorTrimmer(this, currentDocument);
	public Simulator simulator = new Simulator(this, system);
	public Verifier verifier = new Verifier(this);
	private FileHandle loadFile, saveFile, importFile;	
	/**
	 * fileVersion is the a_4 value of the document when it was last loaded or saved. engineVersion
	 * is its a_4 value when it was last uploaded, or -1 after load to mean it has not been
	 * uploaded yet.
	 */
	private int fileVersion, engineVersion;
	private JTabbedPane tabs;
	/**
	 * These are compared with tabs.getSelectedIndex(), so they depend on the order in which the
	 * tabs are laid out.
	 */
	private final int EDITOR = 0, SIMULATOR = 1, VERIFIER = 2;
	private HelpBroker hb;
	public Engine engine;
	public ExecutorService executor;

	public SystemInspector() throws Exception {
		// Loading help...
		URL hsurl = HelpSet.findHelpSet(null, "com/talvitec/resource/help/help.hs");
		HelpSet hs = new HelpSet(null, hsurl);
		hb = hs.createHelpBroker();

		// Configure the engine.
		engine = new Engine() {
			// May be called off the event thread, so the connection text is built here and only
			// the verifier calls are deferred. Example: with a server backend the message names
			// backend.b_2 and backend.e; otherwise it reports a direct local connection.
			public final void onStart() throws IOException, EngineException {
				final String name = getSecondOutput(), file = getFirstOutput();
				final String connection = backend.isServer() ?
					"Established connection to server" +
					" at " + backend.b_2 +
					" on port " + backend.e + "." :
					"Established direct connection to local server.";
				// Swing components must be touched only on the event thread, so the verifier
				// updates are queued there.
				EventQueue.invokeLater(new Runnable() {
					public final void run() {
						verifier.a();
						verifier.a(connection);
						verifier.a(file);
						verifier.b(name);
					}
				});
			}

			public final void onReset() {
				EventQueue.invokeLater(new Runnable() {
					public final void run() { verifier.a("Disconnected."); }
				});
			}
		};

		// Engine options come from Main's static settings and are set before any task can reach
		// the engine.
		engine.setStringOption(Main.enginePath + Main.engineName);
		engine.setIntOption(Main.serverPort);
		engine.setSecondStringOption(Main.serverHost);
		// nativeOnly wins over serverOnly; with neither set, EngineConnection.LOCAL_OR_SERVER is used.
		engine.setSecondIntOption(
			Main.nativeOnly ? EngineConnection.LOCAL :
			Main.serverOnly ? EngineConnection.SERVER :
			EngineConnection.LOCAL_OR_SERVER);
		// A single worker thread makes engine tasks and queued saves run one after another in
		// submission order; the blocking save in saveSystem depends on this.
		executor = Executors.newSingleThreadExecutor();

		// Build the window from SystemInspector.xml.
		LayoutInstaller installer = new LayoutInstaller(this);
		
		installer.insert("xml/SystemInspector.xml", this);
		setVisible(true);

		((JPanel)installer.find("editor")).add(editor, "Center");
		((JPanel)installer.find("simulator")).add(simulator, "Center");
		((JPanel)installer.find("verifier")).add(verifier, "Center");
		verifier.a((JMenu)installer.find("options"));

		// Zoom to fit works only on the editor tab. Selecting the simulator tab may upload the
		// edited model first. That upload is deferred with invokeLater, so the confirmation dialog
		// in a_5 appears only after this change event has been handled.
		tabs.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent changeevent) {
				int pos = tabs.getSelectedIndex();

				zoomToFitAction.setEnabled(pos == EDITOR);

				if (pos == SIMULATOR) {
					EventQueue.invokeLater(new Runnable() {
						public final void run() {
							uploadIfChanged();
						}
					});
				}
			}
		});

		loadFile = new FileHandle(this);
		loadFile.a("ta,xta,xml", "TALVITEC System", true);

		saveFile = new FileHandle(this);
		saveFile.a("ta,xta,xml", "TALVITEC System", true);

		importFile = new FileHandle(this);
		importFile.a("ta,xta,xml", "TALVITEC System", true);

		// Closing the window goes through exit, so unsaved changes are asked about and the close
		// can be refused.
		addWindowListener(new WindowAdapter() {
			public final void windowClosing(WindowEvent windowevent) {
				exit();
			}
		});
	}

	/**
	 * Commits pending field edits in the editor before returning the document, so every caller
	 * reads the latest text.
	 */
	private Document getDocument() {
		editor.commitFields();
		return (Document)currentDocument.a;
	}

	/**
	 * Returns a clone of the current document rerooted on a fresh Prototype. The executor thread
	 * can use this snapshot while the editor goes on changing the original. save later compares
	 * the clone's original field with getDocument() to tell whether the snapshot still belongs to
	 * the open document.
	 */
	public final Document a() {
		try {
			Document document  = (Document)getDocument().clone();
			document.reroot(new Prototype());
			return document;
		} catch (CloneNotSupportedException _ex) {
			throw new RuntimeException(_ex);
		}
	}

	/**
	 * When the history is empty the exception is swallowed, so Undo and Redo simply do nothing.
	 */
	public AbstractAction undoAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			try {
				getDocument().undo();
			} catch (NothingToUndoException _ex) {
				//	ignored;
			}
		}
	};

	public AbstractAction redoAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			try {
				getDocument().redo();
			} catch (NothingToRedoException _ex) {
				//	ignored;
			}
		}
	};

	/**
	 * Asks for confirmation, applies ConvertSyntax through the document's execute, then queues a
	 * syntax check. Any failure is only printed to the console.
	 */
	public AbstractAction convertAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			try {
				String warning = Main.getString("convertAction.Warning");

				boolean choice = Main.choiceError.a(warning);
				if (choice) {
					getDocument().execute(new ConvertSyntax());
					checkSyntax();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};

	/**
	 * Opens the help viewer at the "top" entry of the help set loaded in the constructor.
	 */
	public AbstractAction helpAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			hb.setCurrentID("top");
			hb.setDisplayed(true);
		}
	};

	public AbstractAction aboutAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			showAbout();
		}
	};
	
	private void showAbout() {
		String info =
			"<html><b>" + Main.getVersionString() +
			"</b><br><hr>Example University and Sample University." +
			"<br>Copyright (c) 1995-2005. All rights reserved.<br><br>" +
			"Information about TALVITEC can be found at<br>"  +
			"<font color=\"blue\">http://www.modelchecker.example/</font>."+
			" Contact us by emailing<br>" +
			"<font color=\"blue\">support@modelchecker.example</font>. Please report bugs via the<br>" +
			"tracking system at <font color=\"blue\">http://bugs.modelchecker.example/</font>.</html>";

		JOptionPane.showMessageDialog(this, info, "About TALVITEC", JOptionPane.INFORMATION_MESSAGE);
	}


	/**
	 * Goes ahead only when checkSaved and verifier.a_3() both return true. a(URL) then loads the
	 * file, uploads it if needed and tries to load a sibling .q file.
	 */
	public AbstractAction openProjectAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if (checkSaved() && verifier.a_3()) {
				loadFile.a(null);
				if (loadFile.a_5("Open Project")) {
					try {
						a(new URL("file:" + loadFile.c()));
					} catch (IOException ioexception) {
						Main.infoError.a(ioexception.getMessage());
					}
				}
			}
		}
	};

	/**
	 * Loads the bundled default system through a_4 once the user has dealt with unsaved changes.
	 */
	public AbstractAction newSystemAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if (checkSaved()) {
				loadFile.a_3();
				a_4();
			}
		}
	};

	/**
	 * Unlike opening a project, this queues only a syntax check and does not upload or load
	 * queries.
	 */
	public AbstractAction openSystemAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if(checkSaved()) {
				loadFile.a(null);
				if(loadFile.a_5("Open System")) {
					try {
						load(new URL("file:" + loadFile.c()));
						checkSyntax();
					} catch (IOException ioexception) {
						Main.infoError.a(ioexception.getMessage());
					}
				}
			}
		}
	};

	/**
	 * Non-blocking save: returns before the file is written, and write errors are reported through
	 * submit.
	 */
	public AbstractAction saveSystemAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			saveSystem(false, false);
		}
	};

	/**
	 * saveAs=true always shows the file dialog, even when the system already has a name.
	 */
	public AbstractAction saveSystemAsAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			saveSystem(true, false);
		}
	};

	public AbstractAction checkSyntaxAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			checkSyntax();
		}
	};

	/**
	 * Resets the engine and uploads without the a_5 check, so the model is sent even when its
	 * version has not changed.
	 */
	public AbstractAction loadFromEditorAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			engine.resetEngine();
			upload();
		}
	};

	public AbstractAction exitAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			exit();
		}
	};

	public AbstractAction addTemplateAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			editor.addProcess();
		}
	};

	public AbstractAction deleteTemplateAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			editor.removeSelected();
		}
	};

	/**
	 * Reads the chosen file into a separate document built on a fresh Prototype, then lets
	 * a(Document) copy selected templates from it. The current document is not replaced, so no
	 * save check is made.
	 */
	public AbstractAction importTemplateAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			try {
				if (importFile.a_5("Import From")) {
					URL url = new URL("file:" + importFile.c());
					a(a_3().a(url));
				}
			} catch (IOException ioexception) {
				Main.infoError.a(ioexception.getMessage());
			}
		}
	};

	public AbstractAction savetTemplateToPostScriptAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			editor.savePostscriptOfSelected();
		}
	};

	/**
	 * Like the tab listener, this acts only when the editor tab is selected.
	 */
	public AbstractAction zoomToFitAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if(tabs.getSelectedIndex() == EDITOR) {
				editor.actionD();
			}
		}
	};

	/**
	 * Each preset zoom acts on whichever of the editor or simulator tabs is selected; on the
	 * verifier tab it does nothing. Here 2F means 200 percent.
	 */
	public AbstractAction zoomTo200Action = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if(tabs.getSelectedIndex() == EDITOR) {
				editor.actionA3(2F);
			}
			
			if(tabs.getSelectedIndex() == SIMULATOR) {
				simulator.a(2F);
			}
		}
	};

	public AbstractAction zoomTo150Action = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if(tabs.getSelectedIndex() == EDITOR) {
				editor.actionA3(1.5F);
			}
			
			if(tabs.getSelectedIndex() == SIMULATOR) {
				simulator.a(1.5F);
			}
		}
	};

	public AbstractAction zoomTo100Action = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if(tabs.getSelectedIndex() == EDITOR) {
				editor.actionA3(1F);
			}
			
			if(tabs.getSelectedIndex() == SIMULATOR) {
				simulator.a(1F);
			}
		}
	};

	public AbstractAction zoomTo75Action = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if(tabs.getSelectedIndex() == EDITOR) {
				editor.actionA3(0.75F);
			}
			
			if(tabs.getSelectedIndex() == SIMULATOR) {
				simulator.a(0.75F);
			}
		}
	};

	public AbstractAction zoomTo63Action = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			
			if(tabs.getSelectedIndex() == EDITOR) {
				editor.actionA3(0.63F);
			}
			
			if(tabs.getSelectedIndex() == SIMULATOR) {
				simulator.a(0.63F);
			}
		}
	};

	public AbstractAction zoomTo50Action = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if(tabs.getSelectedIndex() == EDITOR) {
				editor.actionA3(0.5F);
			}
			
			if(tabs.getSelectedIndex() == SIMULATOR) {				
				simulator.a(0.5F);
			}
		}
	};

	public AbstractAction zoomTo25Action = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if(tabs.getSelectedIndex() == EDITOR) {
				editor.actionA3(0.25F);
			}
			
			if(tabs.getSelectedIndex() == SIMULATOR) {
				simulator.a(0.25F);
			}
		}
	};

	/**
	 * Zooming in and out steps the selected view with no fixed factor; the verifier tab again has
	 * no effect.
	 */
	public AbstractAction zoomInAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if(tabs.getSelectedIndex() == EDITOR) {
				editor.actionB();
			}
			if(tabs.getSelectedIndex() == SIMULATOR) {
				simulator.a_2();
			}
		}
	};

	public AbstractAction zoomOutAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			if(tabs.getSelectedIndex() == EDITOR) {
				editor.actionC();
			}
			
			if(tabs.getSelectedIndex() == SIMULATOR) {
				simulator.b();
			}
		}
	};

	/**
	 * The checkbox state is read from the event source, so this action must be bound to a
	 * JCheckBoxMenuItem or the cast fails.
	 */
	public AbstractAction gridOnAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			editor.actionA(((JCheckBoxMenuItem)actionevent.getSource()).getState());
		}
	};

	public AbstractAction snapAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			editor.setControlFlag(((JCheckBoxMenuItem)actionevent.getSource()).getState());
		}
	};

	public AbstractAction coarserAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			editor.actionE();
		}
	};

	public AbstractAction tighterAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			editor.actionF();
		}
	};

	public AbstractAction snapifyAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent actionevent) {
			editor.snapify();
		}
	};

	/**
	 * These fields re-expose the panels' own action objects. They rely on editor, simulator and
	 * verifier having been initialized in the field declarations above; moving those declarations
	 * below this point would leave these fields null.
	 */
	public AbstractAction selectToolAction = editor.selectToolAction;

	public AbstractAction transitionToolAction = editor.transitionToolAction;

	public AbstractAction locationToolAction = editor.locationToolAction;

	public AbstractAction nailToolAction = editor.nailToolAction;
	
	public AbstractAction viewProcessesAction = simulator.viewProcessesAction;
	
	public AbstractAction viewVariablesAction = simulator.viewVariablesAction;
	
	public AbstractAction viewFullDBMAction = simulator.viewFullDBMAction;
	
	public AbstractAction newQueriesAction = verifier .newQueriesAction;
	
	public AbstractAction openQueriesAction = verifier.openQueriesAction;
	
	public AbstractAction saveQueriesAction = verifier.saveQueriesAction;
	
	public AbstractAction saveQueriesAsAction = verifier.saveQueriesAsAction;

	/**
	 * Returns true without asking in demo mode, when there is no document, or when a_4 still
	 * equals fileVersion. Otherwise it asks whether to save, and the answer decides whether the
	 * caller may discard the system.
	 */
	private boolean checkSaved() {
		Document document = getDocument();

		// Return if the system has not changed.
		if (Main.demo || document == null || fileVersion == document.a_4) {
			return true;
		}
		
		int choice = JOptionPane.showOptionDialog(
			this,
			"The current system was not saved. Save it now?",
			"Save system",
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			new Object[] {"Save", "Don't save", "Cancel"},
			null);

		// -1 (dialog closed) and 2 (Cancel) stop the caller. 0 (Save) saves blocking and reports
		// whether that worked. 1 (Don't save) lets the caller proceed.
		switch (choice) {
			case -1: // fall
			case 2 : return false;
			case 0 : return saveSystem(false, true);
			default: return true;
		}
	}

	/**
	 * The "#name" property holds the system name. After a load or save it is the file path that
	 * saveSystem offers as the default target.
	 */
	private void setSystemName(String s) {
		getDocument().set("#name", s);
	}

	private String getSystemName() {
		return getDocument().get("#name").toString();
	}

	private boolean hasSystemName() {
		return getDocument().has("#name");
	}

	/**
	 * a_3 attaches this listener to the "#name" node of every new Prototype, so the window title
	 * follows setSystemName. Example: "a.xml" gives "a.xml - TALVITEC".
	 */
	public EventListener nameListener = new EventAdapter() {
		public final void propertyChanged(PropertyNode element, Object oldValue, Object newValue) {
			// newValue must be a String or null, or the cast fails.
			String name = (String) newValue;
			// Gives "name - TALVITEC", or just "TALVITEC" when the name is null or empty.
			SystemInspector.this.setTitle((newValue != null && name.length() > 0 ? name + " - " : "") + "TALVITEC");
		}
	};

	/**
	 * Shuts down only when both the save check and verifier.a_3() agree. It then releases
	 * resources, resets the engine, lets the panels close and ends the JVM.
	 */
	private void exit() {
		if (checkSaved() && verifier.a_3()) {
			GraphicsElement.release();
			JMSCLog.a();
			engine.resetEngine();
			if (simulator != null) {
				simulator.closing();
			}
			if (editor != null) {
				editor.closing();
			}
			System.exit(0);
		}
	}

	/**
	 * Builds an empty Prototype from default tree labels, captions and names, listed as name-value
	 * pairs such as "#name" then "<Untitled>". It also hooks nameListener to "#name". Every loaded
	 * or imported document starts from a fresh one of these.
	 */
	public final Prototype a_3() {
        	Prototype document = new Prototype();
		Object props[] = {
			/* System name, */
			"#tree.label",   "#tree.caption",   "#tree.caption", "Project",
			/* Project declarations, */
			"declaration:#tree.label", "#tree.caption", "declaration:#tree.caption", "Declarations",
			/* Default system name */
			"#name", "<Untitled>",
			/* System instantiation, */
			"instantiation:#tree.label", "#tree.caption", "instantiation:#tree.caption", "Process assignment",
			/* System specification. */
			"system:#tree.label", "#tree.caption", "system:#tree.caption", "System declaration",
			/* Default template name. */
			"#template/#tree.label", "name",
			/* Default local declaration. */
			"#template/declaration:#tree.label", "#tree.caption", "#template/declaration:#tree.caption", "Declarations"
		};
        	document.a(props);
		document.node("#name").addListener(nameListener);
		return document;
	}

	/**
	 * Opens a project: loads the system, uploads it if a_5 agrees, then tries the queries file
	 * with the same base name. Example: "file:/m/sys.xml" becomes "file:/m/sys.q".
	 */
	public final void a(URL url) throws IOException {
		load(url);
		uploadIfChanged();
		String s = url.toString();
		// Load the queries file next to the system, if there is one.
		try {
			verifier.a(new URL(s.substring(0, s.lastIndexOf(".")) + ".q"));
		} catch (Exception e) {
			//	ignored;
		}
	}

	/**
	 * Replaces the current document with one read from url. Setting fileVersion to the loaded a_4
	 * makes checkSaved treat it as saved. Setting engineVersion to -1 makes a_5 upload it without
	 * asking.
	 */
	private void load(URL url) throws IOException {
		// Load the system.
		Document document = a_3().a(url);
		currentDocument.b(document);
		// Set the name of the system.
		setSystemName(url.getFile());

		// Set file version.
		fileVersion = document.a_4;
		engineVersion = -1;
		
		editor.actionA();
	}

	/**
	 * Loads the bundled default system. If that fails, an internal error is reported and the
	 * method continues with whatever document is current.
	 */
	public final void a_4() {
		try {
			load(ClassLoader.getSystemResource("com/talvitec/resource/default.xml"));
		} catch (IOException ioexception) {
			Main.internalError.a(ioexception, ".");
		}
		// A null name gives the bare "TALVITEC" title and forces Save to ask for a file.
		setSystemName(null);
		// Counts the default system as already uploaded, so switching to the simulator uploads it
		// only after it has been edited.
		engineVersion = fileVersion;
		editor.actionA();
	}

	/**
	 * Collects every template of the imported document together with its name, in matching order,
	 * and lets the user tick them in a dialog. Each ticked template is cloned, and its
	 * InsertTemplate command is gathered into one list. The whole list is then passed to the
	 * current document in a single execute call.
	 */
	public final void a(Document document) {
		final Vector templates = new Vector();
		final Vector names = new Vector();

		document.visit(new Visitor() {
			public final void visit(Template template) {
				templates.add(template);
				names.add((String)template.get("name"));
			}
		});

		// All entries start false, and CheckBoxDialog sets the chosen ones in place.
		boolean choice[] = new boolean[templates.size()];
		String list[] = (String[])names.toArray(new String[templates.size()]);

		try {
			if(CheckBoxDialog.show(this, "Choose Templates", list, choice)) {
				Vector changes = new Vector();
				for(int i = 0; i < choice.length; i++) {
					if(choice[i]) {
						Template template = (Template)((Template)templates.get(i)).clone();
						template.b((Element)getDocument());
						changes.add(new InsertTemplate(getDocument(), getDocument().lastTemplate(), template));
					}
				}

				getDocument().execute((Command[])changes.toArray(new Command[changes.size()]));         
			}
		} catch (CloneNotSupportedException cloneNotSupportedException) {
			assert false;
		}
	}

	/**
	 * True when the document has changed since the last upload. After a fresh load (engineVersion
	 * -1) it is true without asking; otherwise the user confirms. Example: a_4=7 and
	 * engineVersion=5 shows the dialog; a_4=7 and engineVersion=7 returns false.
	 */
	public final boolean a_5() {
		return getDocument().a_4 != engineVersion && 
			(engineVersion == -1 || Main.choiceError.a(
				"The model in the editor is different from\n" +
				"the model uploaded to the server. Do you\n" +
				"want to upload the model now?"));
	}

	private void uploadIfChanged() {
		if (a_5()) {
			upload();
		}
	}

	/**
	 * The snapshot is taken on the event thread; only engine work runs on the executor.
	 */
	private void upload() { 
		final Document document = a();
		submit(new EngineTask() {
			public final void a(Engine engine) throws EngineException, IOException {
				a_6(document);
			}
		});
	}

	/**
	 * Runs on the executor thread. Parse messages are shown whatever the outcome. The system
	 * pointer and engineVersion change only on success, so after a failed upload a_5 still reports
	 * the model as not uploaded.
	 */
	public final LoadedModel a_6(Document document) throws EngineException, IOException {
		final Vector messages = new Vector();
		final LoadedModel result = engine.loadModel(document, messages);

		final Document doc = document;
		EventQueue.invokeLater(new Runnable() {
			public final void run() {
				editor.showProblems(messages);

				if (result == null) {
					Main.infoError.a("The model contains syntax errors\n" +
						"and has not been uploaded.");
				} else {
					system.b(result);
					engineVersion = doc.a_4;
					verifier.a();
				}
			}
		});

		return result;
	}

	/**
	 * Same snapshot-then-submit pattern as upload, but the model is only parsed and never replaces
	 * the uploaded system.
	 */
	private void checkSyntax() { 
		final Document document = a();
		submit(new EngineTask() {
			public final void a(Engine engine) throws EngineException, IOException {
				check(document);
			}
		});
	}

	/**
	 * Returns whether parsing produced a model; its messages are shown on the event thread either
	 * way.
	 */
	private boolean check(Document document) throws EngineException, IOException {
		final Vector messages = new Vector();
		LoadedModel result = engine.parseModel(document, messages);

		EventQueue.invokeLater(new Runnable() {
			public final void run() {
				editor.showProblems(messages);
			}
		});
		
		if (result != null) {
			return true;
		}
		
		return false;
	}

	/**
	 * Suggests the current name as the target. The dialog appears when saveAs is set, when there
	 * is no name, or when either saveFile check fails. Cancelling the dialog returns false without
	 * writing.
	 */
	private boolean saveSystem(boolean saveAs, boolean blocking) {
		try {
			saveFile.a(getSystemName());
			
			if (saveAs || !hasSystemName() || !saveFile.b_2() || !saveFile.c_2()) {
				saveFile.a(null);

				if (!saveFile.a("Save System As", "xml")) {
					return false;
				}
			}

			// Blocking mode is used by checkSaved so that the answer reflects a finished write.
			// get() waits on the calling thread until every earlier task and this save have run.
			if (blocking) {
				// Write the file on the executor, after the tasks queued before it, and wait for it.
				final String path = saveFile.c();
				final Document document = a();
				executor.submit(new Callable() {
					public final Object call() throws Exception {
						save(path, document);
						return null;
					}
				}).get();
			} else {
				save(saveFile);
			}
			
			return true;
			
		} catch (ExecutionException exception) {
			// The task's own exception is unwrapped from ExecutionException before it is shown.
			Main.infoError.a(exception.getCause().toString());
			return false;
		} catch (Exception exception) {
			Main.infoError.a(exception.toString());
			return false;
		}
	}

	private void save(final FileHandle file) {
		final Document document = a();
		final String path = file.c();
		submit(new EngineTask() {
			public final void a(Engine engine) throws Exception {
				SystemInspector.this.save(path, document);
			}
		});
	}

	/**
	 * Only ".xta" targets are parsed first. Example: "a.xml" saves with no check; "a.xta" with
	 * syntax errors is still written, but written_xta is false and a warning follows.
	 */
	private void save(String path, Document document) throws Exception {
		boolean written_xta = !FileNames.hasExtension(path, ".xta") || check(document);

		document.save(path);
		final String f_path  = path;
		final Document f_doc = document;
		final boolean f_written_xta = written_xta;
		
		EventQueue.invokeLater(new Runnable() {
			public final void run() {
				// New System or Open may have replaced the saved document; the name and version are its alone.
				boolean current = getDocument() == f_doc.original;
				if (current) {
					setSystemName(f_path);
				}
				
				// fileVersion only moves forward, so a save that finishes late cannot mark a newer
				// version as unsaved.
				if (current && fileVersion < f_doc.a_4) {
					fileVersion = f_doc.a_4;
				}
				
				if (!f_written_xta) {
					Main.warning.a("The current system specification has syntax errors.\n" +
						"The system has been saved, but files with syntax\n" +
						"errors are not guaranteed to be readable in the\n" +
						"XTA format. Please use the XML format.");
				}
			}
		});
	}

	/**
	 * Every engine task goes through this one single-thread executor, so tasks run one at a time
	 * in submission order and never on the event thread. A Throwable from a task is passed to EngineTask.report
	 * on the event thread, and the executor stays usable for the next task.
	 */
	public final void submit(EngineTask task) {
		// Copied to a final local so the anonymous Runnable can capture it.
		final EngineTask f_task = task;
		executor.execute(new Runnable() {
			public final void run() {
				try {
					f_task.a(engine);
				} catch (final Throwable t) {
					EventQueue.invokeLater(new Runnable() {
						public final void run() { EngineTask.report(t); }
					});
				}
			}
		});
	}	

	/**
	 * Returns the model from the most recent successful upload, the same object the simulator was
	 * given through the system pointer.
	 */
	public final LoadedModel getSystem() {
		return (LoadedModel)system.a;
	}
}
