package com.elsano.qis.frontend.internal;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Temporarily replaces the terminal view with an editable copy of its lines plus the initial
 * character; ENTER swaps the terminal view back and writes the typed text into its last line.
 */
public class TextAreaEditor
{

    //region Instance Variables

    private final TerminalWindow terminalWindow;

    private final char initialCharacter;

    private final JTextArea tempTextArea;

    private int terminalWindowTextLength;

    //endregion

    //region Constructors

    public TextAreaEditor(TerminalWindow terminalWindow, char initialCharacter)
    {
        this.terminalWindow = terminalWindow;
        this.initialCharacter = initialCharacter;

        // Create the area to edit the terminal text in
        tempTextArea = new JTextArea();
        // Get the screen resolution
        var dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        // Calculate the font scale factor according to the screen resolution
        var factor = (double) dpi / 98;
        // Use a scaled monospaced font
        var terminalWindowFont = new Font("Monospaced", Font.PLAIN, (int) (12 * factor));
        tempTextArea.setFont(terminalWindowFont);
        // Turn on double buffering
        tempTextArea.setDoubleBuffered(true);
        // Lets Tab arrive as a key event instead of moving focus.
        tempTextArea.setFocusTraversalKeysEnabled(false);
        tempTextArea.setAlignmentY(0.0F);
        tempTextArea.setAlignmentX(0.0F);
        // Set size of edit area
        tempTextArea.setRows(2048);
        tempTextArea.setPreferredSize(new Dimension(50, 50));
        tempTextArea.setEditable(true);
        tempTextArea.setColumns(80);

        initialise();
        addListeners();

    }

    //endregion

    //region Long methods

    private void initialise()
    {
        StringBuilder builder = new StringBuilder();
        ArrayList<String> internalTextArea = terminalWindow.internalTextArea;
        int numberLines = internalTextArea.size();

        // Take a copy of the internal text area
        for (int i = 0; i < numberLines; i++)
        {
            String line = internalTextArea.get(i);
            builder.append(line);
            // No trailing newline, so the initial character continues the last line.
            if (i != numberLines - 1)
            {
                builder.append("\n");
            }
        }
        // Add initial character
        builder.append(initialCharacter);
        String text = builder.toString();
        tempTextArea.setText(text);
        // Includes the initial character, so the caret lands just after it.
        this.terminalWindowTextLength = text.length();
        // Set the caret to the end
        tempTextArea.setCaretPosition(terminalWindowTextLength);
        // Replace the terminal area with the temp area
        JScrollPane scrollPane = terminalWindow.scrollPane;
        scrollPane.setViewportView(this.tempTextArea);
        this.tempTextArea.requestFocus();

    }

    private void addListeners()
    {
        tempTextArea.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    JScrollPane scrollPane = terminalWindow.scrollPane;
                    scrollPane.setViewportView(terminalWindow.terminalWindow);
                    terminalWindow.terminalWindow.requestFocus();

                    // On ENTER, take the newly typed text back into the terminal
                    String text = tempTextArea.getText();
                    // Lines "ab","c" with initial 'x' give "ab\ncx", length 5; starting at 4 keeps
                    // 'x' plus what followed. Math.min yields empty text if the text was
                    // shortened.
                    String newText = text.substring(Math.min(terminalWindowTextLength - 1, text.length()));
                    newText = newText.replaceAll("([\\r\\n])", "");

                    // Finds the line where modifications will be made
                    int lastLine = terminalWindow.internalTextArea.size() - 1;

                    // The list must hold at least one line, or index -1 throws.
                    terminalWindow.internalTextArea.set(lastLine, ">" + newText);
                    terminalWindow.processChar('\n', false);
                }
            }
        });
    }

    //endregion

}
