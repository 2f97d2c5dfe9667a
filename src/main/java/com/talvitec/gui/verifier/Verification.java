package com.talvitec.gui.verifier;

/**
 * The verification options handed to the engine: the search order.
 */
public class Verification {
	public boolean depthFirst;
}
