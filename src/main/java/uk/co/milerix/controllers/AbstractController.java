package uk.co.milerix.controllers;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import uk.co.milerix.models.AbstractModel;
import uk.co.milerix.views.AbstractViewPanel;

/**
 * Superclass of the controllers: it listens to its models and passes every
 * change on to its views, on the event dispatch thread.
 */
public abstract class AbstractController implements PropertyChangeListener {

    private final List<AbstractViewPanel> registeredViews = new ArrayList<AbstractViewPanel>();
    private final List<AbstractModel> registeredModels = new ArrayList<AbstractModel>();

    protected void addModel(AbstractModel model) {
        registeredModels.add(model);
        model.addPropertyChangeListener(this);
    }

    protected void addView(AbstractViewPanel view) {
        registeredViews.add(view);
    }

    /**
     * @param name the simple class name of a registered view, e.g. "TreesPanel"
     * @return the registered view of that class, null if there is none
     */
    public AbstractViewPanel getView(String name) {
        for (AbstractViewPanel view : registeredViews) {
            if (view.getClass().getSimpleName().equals(name)) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    propertyChange(evt);
                }
            });
            return;
        }
        for (AbstractViewPanel view : registeredViews) {
            view.modelPropertyChange(evt);
        }
    }

    /**
     * Called before the user leaves this controller's view.
     */
    public void beforeViewChanges() {
    }

    /**
     * Called before a sync with the online tree starts.
     */
    public void beforeSyncStart() {
    }

    /**
     * Called when this controller's view has been filled.
     */
    public void onViewReady() {
    }
}
