package uk.co.milerix.views;

import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

/**
 * Superclass of the views that a controller registers: each is told of the
 * property changes of the controller's models.
 */
public abstract class AbstractViewPanel extends JPanel {

    /**
     * Called by the controller when one of its models has changed.
     *
     * @param evt the model's property change
     */
    public abstract void modelPropertyChange(PropertyChangeEvent evt);
}
