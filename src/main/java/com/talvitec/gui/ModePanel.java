/*
 * Lays out two components side by side in a horizontal split pane, with a Drag out button above
 * the left one. Pressing the button moves the left component into a separate frame and lets the
 * right one fill the panel; closing that frame moves both back into the split. Every add on this
 * panel passes through addImpl, which places a component by its LEFT, RIGHT or MAIN constraint and
 * records the left and right components that the move methods use. The frame is created on the
 * first drag-out and reused afterwards.
 */
package com.talvitec.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

public class ModePanel extends JPanel {
    private Component leftComponent;
    private Component rightComponent;

    private JPanel leftPanel;
    private JPanel rightPanel;

    private JButton dragoutButton;
    private JButton draginButton;

    private JFrame externalWindow;
    private String caption;
    private JSplitPane splitPane;

    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";
    public static final String MAIN = "MAIN";

    public ModePanel() {
        super(new BorderLayout());
        dragoutButton = new JButton("Drag out");
        dragoutButton.setToolTipText("Open in separate window.");
        dragoutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveOut(ModePanel.this);
            }
        });

        leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(dragoutButton, BorderLayout.NORTH);
        rightPanel = new JPanel(new BorderLayout());
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setOneTouchExpandable(true);
        splitPane.setLeftComponent(leftPanel);
        splitPane.setRightComponent(rightPanel);
        splitPane.setBorder(null);
        // This add goes through the addImpl override, which puts the split pane in the panel's
        // centre.
        add(splitPane, MAIN);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * A non-null component goes through addImpl with LEFT, which first removes any previous left
     * component.
     */
    public void setLeftComponent(Component c) {
        if (c == null) {
            if (leftComponent != null) {
                leftPanel.remove(leftComponent);
                leftComponent = null;
            }
        } else {
            add(c, LEFT);
        }
    }

    public void setRightComponent(Component c) {
        if (c == null) {
            if (rightComponent != null) {
                rightPanel.remove(rightComponent);
                rightComponent = null;
            }
        } else {
            add(c, RIGHT);
        }
    }

    public void resetToPreferredSizes() {
        splitPane.resetToPreferredSizes();
    }

    /**
     * Always returns true, after disposing the separate frame if one was ever created.
     */
    public boolean closing() {
        if (externalWindow != null) {
            externalWindow.dispose();
        }
        return true;
    }

    /**
     * Both leftComponent and rightComponent must already be set. The frame ignores the close
     * button itself, so closing it calls moveIn instead of just hiding the window.
     */
    private void moveToExternalWindow() {
        leftPanel.remove(leftComponent);
        rightPanel.remove(rightComponent);
        remove(splitPane);
        add(rightComponent, MAIN);
        if (externalWindow == null) {
            externalWindow = new JFrame(caption);
            externalWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            externalWindow.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent ev) {
                    moveIn(ModePanel.this);
                }
            });
            externalWindow.getContentPane().setLayout(new BorderLayout());
            externalWindow.getContentPane().add(leftComponent, BorderLayout.CENTER);
            externalWindow.pack();
        } else {
            externalWindow.getContentPane().add(leftComponent, BorderLayout.CENTER);
        }
        externalWindow.setVisible(true);
    }

    /**
     * The frame is disposed but kept for the next drag-out. The components are re-added directly
     * to their subpanels, so the recorded left and right fields stay unchanged.
     */
    private void moveBackFromExternalWindow() {
        externalWindow.dispose();
        externalWindow.remove(leftComponent);
        remove(rightComponent);
        leftPanel.add(leftComponent);
        rightPanel.add(rightComponent);
        add(splitPane, MAIN);
    }

    /**
     * Container routes every add on this panel here, and a constraint that is not a String throws.
     * A null constraint fills LEFT first and then RIGHT, so add(a); add(b); add(c) puts a left and
     * b right and places c nowhere. Unknown strings are also not placed, but every call
     * revalidates and repaints.
     */
    public final void addImpl(Component comp, Object constraints, int index) {
        if (constraints != null && !(constraints instanceof String))
            throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
        if (constraints == null)
            if (leftComponent == null)
                constraints = LEFT;
            else if (rightComponent == null)
                constraints = RIGHT;
        if (constraints != null && constraints.equals(LEFT)) {
            if (leftComponent != null) {
                leftPanel.remove(leftComponent);
            }
            leftComponent = comp;
            leftPanel.add(leftComponent);
        } else if (constraints != null && constraints.equals(RIGHT)) {
            if (rightComponent != null) {
                rightPanel.remove(rightComponent);
            }
            rightComponent = comp;
            rightPanel.add(rightComponent);
        } else if (constraints != null && constraints.equals(MAIN)) {
            super.addImpl(comp, BorderLayout.CENTER, index);
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * These static helpers are what the Drag out button and the frame's close listener call.
     */
    public static void moveOut(ModePanel mp) {
        mp.moveToExternalWindow();
    }

    public static void moveIn(ModePanel mp) {
        mp.moveBackFromExternalWindow();
    }

}
