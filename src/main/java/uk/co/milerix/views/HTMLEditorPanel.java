/*
 * Edits a note in a styled HTML pane and gives it back as a fragment. setText decides whether the
 * text is already HTML, escapes plain text, wraps it in a document and resets the modified flag
 * while the document listener is detached. Any later insert, removal or style change sets the
 * flag. getText returns the stored text untouched when the flag is clear, otherwise it cuts the
 * body content out of the pane's HTML.
 */
package uk.co.milerix.views;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * A note editor with bold, italic and underline. Notes are kept as HTML fragments
 * (the body of the document); plain text is shown with its line breaks. Text that is
 * not edited is given back exactly as it was set.
 */
public class HTMLEditorPanel extends JPanel implements DocumentListener {

    /**
     * Anything shaped like an opening or closing tag; "<br>" or "</p>" match, but "a<b" without a
     * closing ">" does not.
     */
    private static final Pattern TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");
    /**
     * Case-insensitive, and the dot also matches line breaks, so a body spread over many lines is
     * taken whole.
     */
    private static final Pattern BODY = Pattern.compile("(?is)<body[^>]*>(.*)</body>");

    /**
     * Text as last passed to setText, with null turned into "".
     */
    private String originalText = "";
    /**
     * Set by the document listener; cleared only by setText.
     */
    private boolean modified;

    public HTMLEditorPanel() {
        initComponents();
        editorPane.getDocument().addDocumentListener(this);
    }

    public void setText(String text) {
        // Kept so an unedited note is returned byte for byte.
        originalText = text == null ? "" : text;
        // One tag makes the whole text HTML; otherwise it is escaped, for example "a < b\nc"
        // becomes "a &lt; b<br>c".
        String html = TAG.matcher(originalText).find() ? originalText : toHtml(originalText);
        // Detached while the new document loads, so loading does not count as an edit.
        editorPane.getDocument().removeDocumentListener(this);
        editorPane.setText("<html><body>" + html + "</body></html>");
        editorPane.getDocument().addDocumentListener(this);
        // Starts the caret at the top of the note rather than where the load left it.
        editorPane.setCaretPosition(0);
        modified = false;
    }

    /**
     * The body of the edited document, or the text as set when nothing was edited
     */
    public String getText() {
        // Avoids returning the pane's rewritten HTML for a note that was only viewed.
        if (!modified) {
            return originalText;
        }
        Matcher matcher = BODY.matcher(editorPane.getText());
        // Without a body element the whole pane text is returned, trimmed.
        return matcher.find() ? matcher.group(1).trim() : editorPane.getText().trim();
    }

    public void destroy() {
        // After this, edits no longer set the modified flag.
        editorPane.getDocument().removeDocumentListener(this);
        originalText = null;
    }

    private static String toHtml(String text) {
        // The ampersand is replaced first so the entities added for angle brackets are not escaped
        // again; Windows line ends become one break each.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r\n", "\n").replace("\n", "<br>");
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        modified = true;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        modified = true;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Fired for attribute changes, so applying bold or italic alone marks the note modified.
        modified = true;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        toolBar = new JToolBar();
        boldButton = new JButton();
        italicButton = new JButton();
        underlineButton = new JButton();
        scrollPane = new JScrollPane();
        editorPane = new JEditorPane();

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(HTMLEditorPanel.class);
        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar"); // NOI18N

        // The styled editor kit actions work on the text component the user was typing in.
        boldButton.setAction(new StyledEditorKit.BoldAction());
        boldButton.setText(resourceMap.getString("boldButton.text")); // NOI18N
        boldButton.setToolTipText(resourceMap.getString("boldButton.toolTipText")); // NOI18N
        boldButton.setFont(boldButton.getFont().deriveFont(Font.BOLD));
        // Not focusable, so clicking the button leaves the focus and selection in the editor for
        // the action to use.
        boldButton.setFocusable(false);
        boldButton.setName("boldButton"); // NOI18N
        toolBar.add(boldButton);

        italicButton.setAction(new StyledEditorKit.ItalicAction());
        italicButton.setText(resourceMap.getString("italicButton.text")); // NOI18N
        italicButton.setToolTipText(resourceMap.getString("italicButton.toolTipText")); // NOI18N
        italicButton.setFont(italicButton.getFont().deriveFont(Font.ITALIC));
        italicButton.setFocusable(false);
        italicButton.setName("italicButton"); // NOI18N
        toolBar.add(italicButton);

        underlineButton.setAction(new StyledEditorKit.UnderlineAction());
        underlineButton.setText(resourceMap.getString("underlineButton.text")); // NOI18N
        underlineButton.setToolTipText(resourceMap.getString("underlineButton.toolTipText")); // NOI18N
        underlineButton.setFocusable(false);
        underlineButton.setName("underlineButton"); // NOI18N
        toolBar.add(underlineButton);

        add(toolBar, BorderLayout.NORTH);

        scrollPane.setName("scrollPane"); // NOI18N

        // An HTML kit, so setText and getText read and write HTML.
        editorPane.setEditorKit(new HTMLEditorKit());
        editorPane.setName("editorPane"); // NOI18N
        scrollPane.setViewportView(editorPane);

        add(scrollPane, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton boldButton;
    private javax.swing.JEditorPane editorPane;
    private javax.swing.JButton italicButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JButton underlineButton;
    // End of variables declaration//GEN-END:variables
}
