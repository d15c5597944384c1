package com.elsano.qis.frontend.internal;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TerminalWindow extends JFrame
{

    //region Instance Variables

    // The terminal's lines, the last one is the input line
    final ArrayList<String> internalTextArea = new ArrayList<>();

    /**
     * Sized at 24 rows by 80 columns.
     */
    final JTextArea terminalWindow = new JTextArea(24, 80);

    final JScrollPane scrollPane = new JScrollPane(terminalWindow);

    //endregion

    //region Constructors

    public TerminalWindow()
    {
        super("QIS Terminal");
        // Read-only, so typing goes through the key listener and editor rather than into this
        // text.
        terminalWindow.setEditable(false);
        // Starts with a single prompt line that serves as the input line.
        internalTextArea.add(">");
        showLines();

        // A character typed into the terminal opens the editor for the input line
        terminalWindow.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                // Control characters, ex. the new line of the ENTER that closed the editor, are not text
                if (!Character.isISOControl(e.getKeyChar()))
                {
                    new TextAreaEditor(TerminalWindow.this, e.getKeyChar());
                }
            }
        });

        add(scrollPane);
        // Closing this window ends the application.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
    }

    //endregion

    //region Methods

    /**
     * Processes a character for the terminal: a new line ends the input line and starts a new one with the prompt.
     * @param character The character
     * @param echo Whether the character is to be shown; false when the editor has already written the line
     */
    public void processChar(char character, boolean echo)
    {
        if (character == '\n')
        {
            // The finished line stays as it is, and a fresh prompt becomes the new input line.
            internalTextArea.add(">");
        }
        showLines();
    }

    private void showLines()
    {
        // Rebuilds the whole text from internalTextArea, one entry per line.
        terminalWindow.setText(String.join("\n", internalTextArea));
        // Moves the caret to the end so the scroll pane shows the newest line.
        terminalWindow.setCaretPosition(terminalWindow.getDocument().getLength());
    }

    //endregion

}
