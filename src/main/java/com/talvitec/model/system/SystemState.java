package com.talvitec.model.system;

/**
 * One state of a loaded model, and how it was reached.
 */
public class SystemState {
	/** Per process, the id of its current location. */
	public String[] locations;
	/** The values of the int variables, in the order of LoadedModel.variables. */
	public int[] values;
	/** The clock constraints of the state, as text. */
	public String[] constraints;
	/** The transition that led here: its text, and the processes of a handshake (-1 if none). */
	public String transition;
	public int sender = -1, receiver = -1;
}
