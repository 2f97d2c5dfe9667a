/*
 * Drives the File and Edit actions of the one shared main window through their dialogs, and checks
 * the document, window title and saved files that result. Actions that open a modal dialog are
 * queued with act, so the test thread stays free to find and press the dialog's button;
 * TestApp.idle then waits for engine tasks and event-thread work before the asserts. doc reads the
 * current document through the window's currentDocument field, and edit changes it by passing a
 * SetProperty command to execute.
 */
package com.talvitec.gui;

import static org.junit.Assert.*;

import com.talvitec.TestApp;
import com.talvitec.gui.editor.PTEditorTrimmer;
import com.talvitec.model.core2.Document;
import com.talvitec.util.ObservablePointer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractAction;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.SetProperty;
import unnamed.TreeElement;
import unnamed.Prototype;

/** The File and Edit jobs of the main window. */
public class SystemTest {
	static SystemInspector si;

	@BeforeClass
	public static void start() throws Exception {
		si = TestApp.start();
	}

	static Document doc() throws Exception {
		return (Document)((ObservablePointer)TestApp.field(si, "currentDocument")).a;
	}

	/**
	 * actionPerformed is posted with invokeLater rather than run and waited for, because the
	 * action may block in a modal dialog until the test presses a button.
	 */
	static void act(final AbstractAction a) {
		TestApp.later(new Runnable() {
			public void run() {
				a.actionPerformed(null);
			}
		});
	}

	static void edit(String key, String value) throws Exception {
		doc().execute(new SetProperty(doc(), key, value));
	}

	@Test
	public void newOpenAndUnsavedChanges() throws Exception {
		// Tests share one window, so this edit makes sure there is an unsaved change whatever ran
		// before.
		edit("declaration", "int x;");
		Document before = doc();
		act(si.newSystemAction);
		// Cancel at the prompt must keep the very same Document object, which is checked by
		// identity next.
		assertEquals("The current system was not saved. Save it now?", TestApp.dialog("Cancel"));
		TestApp.idle();
		assertSame(before, doc());
		act(si.newSystemAction);
		TestApp.dialog("Don't save");
		TestApp.idle();
		// A new system has no file, so the title is the program name alone, and it holds a single
		// template, P0.
		assertEquals("TALVITEC", si.getTitle());
		assertEquals("P0", doc().first.get("name"));
		assertNull(doc().first.next);

		act(si.openSystemAction);
		// pom.xml is a readable XML file of another kind, so opening it reports an error in an OK
		// dialog instead of replacing the document.
		TestApp.dialog("Open", new File("pom.xml").getAbsolutePath());
		assertTrue(TestApp.dialog("OK").contains("not a TALVITEC system"));
		act(si.openSystemAction);
		String path = new File("examples/model.xml").getAbsolutePath();
		TestApp.dialog("Open", path);
		TestApp.idle();
		// After a successful open, the title is the absolute path followed by " - TALVITEC".
		assertEquals(path + " - TALVITEC", si.getTitle());
		assertNotNull(doc().template("Q"));
	}

	@Test
	public void saveImportUndoConvert() throws Exception {
		// The example is copied to a temp file, so the saves below write there and not over
		// examples/model.xml.
		File f = File.createTempFile("sys", ".xml");
		Files.copy(new File("examples/model.xml").toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		TestApp.edt(new Callable<Object>() {
			public Object call() throws Exception {
				si.a(f.toURI().toURL());
				return null;
			}
		});
		TestApp.idle();
		edit("declaration", "int x; int y := 1; chan go;");
		act(si.saveSystemAction);
		TestApp.idle();
		// The saved file is read back by a fresh Prototype, independently of the open window.
		assertEquals("int x; int y := 1; chan go;", new Prototype().a(f.toURI().toURL()).get("declaration"));

		act(si.convertAction);
		// Convert asks for confirmation; after Yes the := initializer becomes =, and undo and redo
		// switch between the two forms.
		TestApp.dialog("Yes");
		TestApp.idle();
		assertEquals("int x; int y = 1; chan go;", doc().get("declaration"));
		si.undoAction.actionPerformed(null);
		assertEquals("int x; int y := 1; chan go;", doc().get("declaration"));
		si.redoAction.actionPerformed(null);
		assertEquals("int x; int y = 1; chan go;", doc().get("declaration"));

		act(si.importTemplateAction);
		TestApp.dialog("Open", new File("examples/model.xml").getAbsolutePath());
		// After the file chooser the test presses P0, Q and OK in turn; the result is the existing
		// P0 and Q followed by two more templates named P0 and Q.
		TestApp.dialog("P0");
		TestApp.dialog("Q");
		TestApp.dialog("OK");
		TestApp.idle();
		String names = "";
		for (TreeElement t = doc().first; t != null; t = t.next) {
			names += t.get("name") + " ";
		}
		assertEquals("P0 Q P0 Q ", names);
		// A single undo takes the whole import back, leaving Q as the last template.
		si.undoAction.actionPerformed(null);
		assertNull(doc().template("Q").next);
		// Undo of Add Template moves the editor off the template it takes out.
		PTEditorTrimmer ed = TestApp.field(si, "editor");
		TestApp.edt(() -> {
			si.addTemplateAction.actionPerformed(null);
			si.undoAction.actionPerformed(null);
			return null;
		});
		assertSame(doc().first, ed.getSelectedTemplate());

		String xta = f.getPath().replace(".xml", ".xta");
		act(si.saveSystemAsAction);
		// Save As with an .xta name writes the text format, whose header for P0 is checked; the
		// title then follows the new path.
		TestApp.dialog("Save", xta);
		TestApp.idle();
		assertTrue(new String(Files.readAllBytes(new File(xta).toPath())).contains("process P0(int id) {"));
		assertEquals(xta + " - TALVITEC", si.getTitle());

		// Save at the prompt writes after the save queued on the busy executor, not before it.
		CountDownLatch busy = new CountDownLatch(1);
		// This task blocks until the latch opens, keeping the executor busy so that saves
		// submitted after it queue up behind it.
		si.executor.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		// In one event-thread call, a save of the "int a" version is requested while the executor
		// is blocked, and the declaration then becomes the "int b" version that New finds unsaved.
		TestApp.edt(() -> {
			edit("declaration", "int x; chan go; int a;");
			si.saveSystemAction.actionPerformed(null);
			edit("declaration", "int x; chan go; int b;");
			return null;
		});
		act(si.newSystemAction);
		// Save at the New prompt queues a second save; the sleep gives a wrong ordering time to
		// show before the latch frees the executor.
		TestApp.dialog("Save");
		Thread.sleep(1000);
		busy.countDown();
		TestApp.idle();
		// The save's name and version stay with the saved system, not the new one.
		assertEquals("TALVITEC", si.getTitle());
		assertEquals(Integer.valueOf(doc().a_4), TestApp.field(si, "fileVersion"));
		// The file must hold the "int b" version, the later of the two saves; it is compared after
		// trim.
		assertEquals("int x; chan go; int b;", new Prototype().a(new File(xta).toURI().toURL()).get("declaration").toString().trim());
	}
}
