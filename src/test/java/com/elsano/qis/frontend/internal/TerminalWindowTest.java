/*
 * Drives the terminal window by calling its key listeners directly, on the Swing event thread, and
 * checks that typing a character swaps an editor into the scroll pane and that ENTER stores the
 * line and brings the terminal back.
 */
package com.elsano.qis.frontend.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TerminalWindowTest
{

    private static void typed(TerminalWindow window, char character)
    {
        // Calling each listener directly avoids needing focus or the event queue, so the test runs
        // without a real keyboard.
        for (KeyListener listener : window.terminalWindow.getKeyListeners())
        {
            listener.keyTyped(new KeyEvent(window.terminalWindow, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, character));
        }
    }

    private static void enter(JTextArea editor)
    {
        for (KeyListener listener : editor.getKeyListeners())
        {
            listener.keyPressed(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        }
    }

    @Test
    void typedLineIsEditedAndEntered() throws Exception
    {
        // invokeAndWait runs the checks on the event thread and rethrows any failure wrapped, so a
        // failed assertion fails the test.
        SwingUtilities.invokeAndWait(() ->
        {
            TerminalWindow window = new TerminalWindow();
            typed(window, 'h');

            JTextArea editor = (JTextArea) window.scrollPane.getViewport().getView();
            assertNotSame(window.terminalWindow, editor);
            // The editor starts with the prompt and the typed character, here >h.
            assertEquals(">h", editor.getText());

            editor.append("elp");
            enter(editor);
            // The new line typed with that ENTER reaches the terminal, which has the focus again
            typed(window, '\n');

            // The entered line is stored and a fresh prompt line follows it.
            assertEquals(List.of(">help", ">"), window.internalTextArea);
            assertEquals(">help\n>", window.terminalWindow.getText());
            assertSame(window.terminalWindow, window.scrollPane.getViewport().getView());
            window.dispose();
        });
    }

    @Test
    void lineEmptiedUpToThePromptIsEntered() throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            TerminalWindow window = new TerminalWindow();
            typed(window, 'x');

            // Backspace over the typed x and the > prompt, then ENTER
            JTextArea editor = (JTextArea) window.scrollPane.getViewport().getView();
            editor.setText("");
            enter(editor);

            // Even with the text cleared, the stored line keeps its > prompt.
            assertEquals(List.of(">", ">"), window.internalTextArea);
            window.dispose();
        });
    }
}
