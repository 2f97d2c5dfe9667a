package com.talvitec.gui;

/**
 * PostScript export options: a is true for colour.
 */
public class PsOptions {
	public boolean a = true;
}
