/*
 * Find bar that swaps the inherited search field for a prompt-labelled field and shows it beside a
 * small non-floating toolbar of "<" and ">" buttons. build relies on initComponents having already
 * created the field and both buttons, since it adds them directly. The two buttons only forward
 * clicks to the inherited findPrevious and findNext buttons. refreshEmptyFromModel keeps them
 * disabled while the search pattern is empty.
 */
package uk.co.milerix.views.custom;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXFindBar;
import org.jdesktop.swingx.JXSearchField;
import org.jdesktop.swingx.JXTextField;
import org.jdesktop.swingx.search.Searchable;

import uk.co.milerix.application.config.Config;

public class CustomJXFindBar extends JXFindBar{
	
	private JToolBar buttonToolBar;
	private JButton prev, next;
	
	public CustomJXFindBar(Searchable searchable) {
		super(searchable);
	}	
	
	/**
	 * Tries to clear find field
	 */
	public void clearSearch() {
		if (searchField != null)
			searchField.setText("");
	}
	
	/**
	 * Enables the previous/next buttons only when the search pattern is not empty
	 */
	protected void refreshEmptyFromModel() {
		super.refreshEmptyFromModel();
		boolean isEnabled = !getPatternModel().isEmpty();
		// Guards calls that arrive before initComponents has created the buttons; prev and next
		// are created together, so checking prev covers both.
		if (prev != null) {
			prev.setEnabled(isEnabled);
			next.setEnabled(isEnabled);
		}
	}
	
	/**
	 * Lays out the search field with the previous/next button toolbar
	 */
	protected void build() {
		setLayout(new BorderLayout());
		add(searchField, BorderLayout.CENTER);
		buttonToolBar = new CustomToolBar();
		buttonToolBar.setBorder(null);
		buttonToolBar.setFloatable(false);
		buttonToolBar.setRollover(true);
		buttonToolBar.setName("rightToolBar");
		buttonToolBar.setOpaque(false);
		buttonToolBar.add(prev);
		buttonToolBar.add(next);
		add(buttonToolBar, BorderLayout.EAST);
	}
	
    
	/**
	 * Overridden to set components to default before build
	 */
    protected void initComponents() {
        super.initComponents();
        // On Mac10 a plain opaque text field is used, elsewhere a JXSearchField; either way this
        // replacement, not the field made by super.initComponents, is what build places in the
        // centre.
        if (!Config.isMac10()) {
	        searchField = new JXSearchField("Search");
        }
        else {
	        searchField = new JXTextField("Search");
	        searchField.setOpaque(true);
        }
        searchField.setBorder(null);
        prev = new JButton("<");
        prev.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				// Forwarding to the inherited button reuses its find action, so these buttons
				// carry no search logic of their own.
				findPrevious.doClick();					
			}
        	
        });
        // Both start disabled; refreshEmptyFromModel enables them once a pattern is entered.
        prev.setEnabled(false);
        next = new JButton(">");
        next.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				findNext.doClick();
			}
        	
        });
        next.setEnabled(false);
    }

}
