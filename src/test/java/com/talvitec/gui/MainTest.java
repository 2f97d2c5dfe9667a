/*
 * Runs the program's command-line mode as a separate Java process and checks its exit code and
 * printed output. run builds a java command from this JVM's java.home and class path, sends
 * standard output and error to temp files, waits for the exit and reads both files back as
 * strings. usage checks the help text and an unknown option; exportToEps checks the EPS output of
 * one template, the effect of --psColors off, and three failure messages.
 */
package com.talvitec.gui;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** The command-line jobs, run as a user runs them: a program of its own. */
public class MainTest {
	/** Exit code, then standard output and error. */
	static String[] run(String... args) throws Exception {
		// Four slots come before the user arguments: the java binary, -cp, the class path and
		// Main's class name, so args are copied in from index 4 on.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = Main.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Output goes to files rather than pipes, so the child cannot stall on a full pipe buffer
		// while waitFor is waiting for it.
		File out = File.createTempFile("out", ".txt"), err = File.createTempFile("err", ".txt");
		int code = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start().waitFor();
		// The exit code is returned as text in slot 0 so that all three results fit one String
		// array; the file bytes are decoded with the platform default charset.
		return new String[] {"" + code, new String(java.nio.file.Files.readAllBytes(out.toPath())), new String(java.nio.file.Files.readAllBytes(err.toPath()))};
	}

	@Test
	public void usage() throws Exception {
		String[] r = run("--help");
		assertEquals("1", r[0]);
		assertTrue(r[1].startsWith("Usage: talvitec [OPTION] ... [FILE]"));
		r = run("--bogus");
		assertEquals("1", r[0]);
		// The unknown option is echoed without its leading dashes, directly after the colon, and
		// the usage text follows on the next line.
		assertTrue(r[1].startsWith("Unknown option:bogus.\nUsage:"));
	}

	@Test
	public void exportToEps() throws Exception {
		String[] r = run("--exportToEPS", "P0", "examples/model.xml");
		// Standard error is the assertion message, so an unexpected exit code shows what the child
		// printed.
		assertEquals(r[2], "0", r[0]);
		assertTrue(r[1].startsWith("%!PS-Adobe-3.0 EPSF-3.0"));
		assertTrue(r[1].contains("%%BoundingBox:"));
		for (String s : new String[] {"Idle", "Busy", "c <= 5", "x < 3", "go!", "x = x + id, c = 0"}) {
			assertTrue(s, r[1].contains(s));
		}
		assertFalse(r[1].contains("Wait"));
		// With --psColors off the output must differ, and the only setrgbcolor left may be black:
		// once every black call is removed, no other setrgbcolor may remain.
		String black = run("--psColors", "off", "--exportToEPS", "P0", "examples/model.xml")[1];
		assertFalse(black.equals(r[1]));
		assertTrue(black.replace("0.0 0.0 0.0 setrgbcolor", "").indexOf("setrgbcolor") < 0);

		r = run("--exportToEPS", "R", "examples/model.xml");
		assertEquals("1", r[0]);
		assertEquals("Template R not found for EPS export.\n", r[2]);
		r = run("--exportToEPS", "P0");
		// Without a file argument only the message is checked, not the exit code.
		assertEquals("Please provide TALVITEC specification\n", r[2]);
		r = run("--exportToEPS", "P0", "pom.xml");
		assertEquals("1", r[0]);
		assertTrue(r[2].contains("pom.xml is not a TALVITEC system"));
	}
}
