/*
 * A borderless window that shows a logo with the text centred below it, inside a raised bevel with
 * padding. a sizes the window to its content and centres it on the screen, and showing it is left
 * to the caller.
 */
package unnamed;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * The splash window: the logo above the version text.
 */
public class SplashWindow extends JWindow {
	public SplashWindow(ImageIcon logo, String text) {
		JLabel l = new JLabel(text, logo, JLabel.CENTER);
		l.setVerticalTextPosition(JLabel.BOTTOM);
		l.setHorizontalTextPosition(JLabel.CENTER);
		l.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(16, 24, 16, 24)));
		getContentPane().add(l);
	}

	public void a() {
		pack();
		setLocationRelativeTo(null);
	}
}
