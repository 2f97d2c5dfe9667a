package com.talvitec.gui.canvas;

import java.awt.Color;
import java.awt.Font;

import unnamed.Settings;

/**
 * This is an abstract class which defines static data
 * for the size and drawing colors of graphic elements.
 */

public abstract class GraphicsElement  {

	//------------------------------------------------------
	// SIZE Declarations
	//------------------------------------------------------

	/**
	 * Radius of diagram states.
	 */
	public static int STATE_RADIUS = 12;

	/**
	 * Radius of COMMIT state inner circle.
	 */
	public static int STATE_COMMIT_RADIUS = 5;

	/**
	 * Radius of URGENT state inner cross.
	 */
	public static int STATE_URGENT_RADIUS = 5;

	/**
	 * Radius of INIT state arrow head.
	 */
	public static int STATE_INIT_RADIUS = 8;

	/**
	 * Length of arrow heads on transitions.
	 */
	public static int ARROW_LENGTH = 10;

	/**
	 * The arrow heads angle for transitions.
	 */
	public static double ARROW_ANGLE = Math.PI / 12.0;

	/**
	 * The distance to nails or other elements when creating a transition.
	 */
	public static int TRANS_TOUCH_DISTANCE = 3;

	/**
	 * Radius of transition nails.
	 */
	public static int NAIL_RADIUS = 5;

	//------------------------------------------------------
	// COLOR declarations
	//------------------------------------------------------

	/**
	 * Color used for drawing process outlines.
	 */
	public static Color PROCESS_OUTLINE_COL    = new Color(100,100,100);

	/**
	 * Color used for filling processes.
	 */
	public static Color PROCESS_FILL_COL       = new Color(255,255,255);

	/**
	 * Color used for drawing location outlines.
	 */
	public static Color STATE_OUTLINE_COL      = Color.black;

	/**
	 * Color used for drawing the INIT inner circle in a location.
	 */
	public static Color STATE_INIT_OUTLINE_COL = Color.black;
	
	/**
	 * Color used for filling the location circle.
	 */
	public static Color STATE_FILL_COL        = new Color(165,175,205);

	/**
	 * Color used for drawing a transition when drawn in a diagram.
	 */
	public static Color TRANS_COL             = Color.black;

	/**
	 * Color to fill nails for transitions.
	 */
	public static Color NAIL_FILL_COL         = new Color(165,175,205);

	/**
	 * Color to draw nails for transitions.
	 */
	public static Color NAIL_COL              = Color.black;

	/**
	 * The color of the area selected.
	 */
	public static Color AREA_SELECT_COL       = new Color(0,128,0);

	/**
	 * Color associated with the LABEL field
	 */
	public static Color STATE_LABEL_COL	  = new Color(140,56,99);
        
        /**
         * Color associated with the Invariant
         */
       public static Color INVARIANT_COL         = new Color(167,66,168);
       
	/**
	 * Color associated with labels
	 */
	public static Color LABEL_COL             = new Color(140,56,99);
	/**
	 * Color associated with the ASSIGN field
	 */
	public static Color ASSIGN_COL 		  = new Color(66,66,168);
	/**
	 * Color associated with the SYNC field
	 */
	public static Color SYNC_COL 		  = new Color(66,160,168);
	/**
	 * Color associated with the GUARD field
	 */
	public static Color GUARD_COL 		  = new Color(66,168,72);
	
	/**
	 * Color associated with the SELECT field
	 */
	public static Color SELECT_COL            = new Color(163,168,66);

	/**
	 * Color used when the mouse points at an element.
	 */
	public static Color MOUSE_OVER_COL        = new Color(200,200,50);

	/**
	 * Color used when the mouse points at an element type, which is related to the element picked.
	 */
	public static Color MOUSE_OVER_REL_COL    = new Color(196,0,0);

	/**
	 * Color used to fill elements when selected.
	 */
	public static Color SELECTED_COL        = Color.orange;
	
	/**
	 * Color used to draw SyntaxErrors
	 */
	public static Color EMPH_COL                = new Color(192,0,0);
	
	/**
	 * Color used to draw Global declaration
	 */
	public static Color GLOBAL_DECL_COL                = new Color(49,101,140);
	/**
	 * Color used to draw Process Assignment
	 */
	public static Color GLOBAL_PROCESSASSIGN_COL	= new Color(49,101,140);
	/**
	 * Color used to draw System Declaration
	 */
	public static Color GLOBAL_SYSTEM_COL	= new Color(49,101,140);

	/**
	 * Color used to draw Template Name
	 */
	public static Color TEMPLATE_NAME_COL	= new Color(49,101,140);
	
	/**
	 * Color used to draw Parameter list
	 */
	public static Color TEMPLATE_PARAMLIST_COL	= new Color(49,101,140);

	//------------------------------------------------------
	// FONT declaration
	//------------------------------------------------------

	/**
	 * Font name of component drawings.
	 */
	public static String FONTNAME          = "SansSerif";

	/**
	 * Font name of editor titles.
	 */
	public static String BIGFONTNAME       = "SansSerif";

	/**
	 * Font of component drawings.
	 */
	public static Font FONT                = new Font(FONTNAME,Font.PLAIN,14);

	/**
	 * Font of editor titles, etc.
	 */
	public static Font BIGFONT             = new Font(BIGFONTNAME,Font.BOLD,18);


	/* ----------------------------------------
	 * GRID's
	 * ---------------------------------------- 
	 */

	/**
	 * Amount by which to change the grid setting.
	 */
	public static final int GRIDCHANGE     = 32;

	/**
	 * Minimum value for the grid setting.
	 */
	public static final int GRIDMIN        = 32;

	/**
	 * Snap per grid; snapgrid = grid/SNAP_PER_GRID.
	 */
	public static final int SNAP_PER_GRID  = 4;


	/**
	 * Hands this class to the settings handler under the "graphics" key
	 * and rebuilds the fonts from the font names afterwards.
	 */
	static
	{
		// Font objects keep the name they were built with, so FONT and BIGFONT are rebuilt after
		// Settings.load has run. That way any change made to FONTNAME or BIGFONTNAME during that call
		// reaches the fonts.
		try
		{
			// The class is looked up by its fully qualified name as a string. If the class is
			// renamed or moved without updating this string, ClassNotFoundException skips both the
			// Settings.load call and the font rebuild.
			Class cl = Class.forName("com.talvitec.gui.canvas.GraphicsElement");
			Settings.load(cl, "graphics");

			// Only the names come from fields; style and size (plain 14, bold 18) are fixed here
			// and must match the field initializers above.
			FONT                = new Font(FONTNAME, Font.PLAIN, 14);
			BIGFONT             = new Font(BIGFONTNAME, Font.BOLD, 18);
		}
		catch (ClassNotFoundException cnfe)
		{
			// On failure only a message is printed. All fields keep their declared defaults and
			// the class still loads.
			System.err.println("Do not obfuscate com.talvitec.gui.canvas.GraphicsElement");
		}
	}

	/**
	 * Counterpart of the static initializer for the "graphics" settings.
	 */
	public static void release()
	{
		// Failure here is ignored without any message.
		try
		{
			// Must be the same class name string as in the static initializer.
			Class cl = Class.forName("com.talvitec.gui.canvas.GraphicsElement");
			// Uses the same "graphics" key as the Settings.load call in the static initializer.
			Settings.save(cl, "graphics");
		}
		catch (ClassNotFoundException cnfe)
		{
		}
	}

}
