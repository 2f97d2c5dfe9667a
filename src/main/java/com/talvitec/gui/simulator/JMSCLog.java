package com.talvitec.gui.simulator;

/**
 * The message sequence chart of a trace.
 */
public class JMSCLog {
	public static void a() {
	}
}
