package uk.co.milerix.entities;

/**
 * Placeholder node that only carries a text value.
 *
 */
public class EmptyTextNode {
	
	private String text;
	
	public EmptyTextNode(String text) {
		this.text = text;
	}
	
	public String getText() {
		return this.text;
	}
}
