package uk.co.milerix.utils;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/*
 * Undo and redo for text fields and areas: Ctrl-Z undoes, Ctrl-Y (and Ctrl-Shift-Z)
 * redoes; Cmd instead of Ctrl on the Mac.
 */
public class TextUndoManager
{

    private static final String UNDO = "undo";
    private static final String REDO = "redo";

    /**
     * Method applyTo(JTextComponent component)
     * Records the edits of the component's document and binds the undo/redo keys.
     * Applying it twice to the same component changes nothing.
     */
    public static void applyTo(JTextComponent component)
    {
        if (component.getClientProperty(TextUndoManager.class) != null)
        {
            return;
        }
        final UndoManager undoManager = new UndoManager();
        component.putClientProperty(TextUndoManager.class, undoManager);
        component.getDocument().addUndoableEditListener(undoManager);

        component.getActionMap().put(UNDO, new AbstractAction(UNDO)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    if (undoManager.canUndo())
                    {
                        undoManager.undo();
                    }
                }
                catch (CannotUndoException ex)
                {
                    // nothing left to undo
                }
            }
        });
        component.getActionMap().put(REDO, new AbstractAction(REDO)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    if (undoManager.canRedo())
                    {
                        undoManager.redo();
                    }
                }
                catch (CannotRedoException ex)
                {
                    // nothing left to redo
                }
            }
        });

        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask), UNDO);
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask), REDO);
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask | InputEvent.SHIFT_DOWN_MASK), REDO);
    }
}
