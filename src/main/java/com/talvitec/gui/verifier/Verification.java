package com.talvitec.gui.verifier;

/**
 * The verification options handed to the engine.
 */
public class Verification {
}
