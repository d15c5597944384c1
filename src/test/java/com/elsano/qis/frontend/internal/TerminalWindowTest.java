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

    @Test
    void typedLineIsEditedAndEntered() throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            TerminalWindow window = new TerminalWindow();
            for (KeyListener listener : window.terminalWindow.getKeyListeners())
            {
                listener.keyTyped(new KeyEvent(window.terminalWindow, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'h'));
            }

            JTextArea editor = (JTextArea) window.scrollPane.getViewport().getView();
            assertNotSame(window.terminalWindow, editor);
            assertEquals(">h", editor.getText());

            editor.append("elp");
            for (KeyListener listener : editor.getKeyListeners())
            {
                listener.keyPressed(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
            // The new line typed with that ENTER reaches the terminal, which has the focus again
            for (KeyListener listener : window.terminalWindow.getKeyListeners())
            {
                listener.keyTyped(new KeyEvent(window.terminalWindow, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
            }

            assertEquals(List.of(">help", ">"), window.internalTextArea);
            assertEquals(">help\n>", window.terminalWindow.getText());
            assertSame(window.terminalWindow, window.scrollPane.getViewport().getView());
            window.dispose();
        });
    }
}
