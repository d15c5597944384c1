/*
 * Starts the program by creating and showing the terminal window on the Swing event dispatch
 * thread.
 */
package com.elsano.qis.application;

import com.elsano.qis.frontend.internal.TerminalWindow;

import javax.swing.SwingUtilities;

public class QisApplication {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new TerminalWindow().setVisible(true));
    }
}
