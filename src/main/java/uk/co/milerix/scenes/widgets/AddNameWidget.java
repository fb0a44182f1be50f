package uk.co.milerix.scenes.widgets;

import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Scene;

import uk.co.milerix.scenes.TreeViewScene;

/**
 * 
 * Label widget that is not painted whilst the scene is in print mode.
 */
public class AddNameWidget extends LabelWidget {

    public AddNameWidget(Scene scene) {
        super(scene);
    }
    
    @Override
    protected void paintWidget() {
        if (getScene() instanceof TreeViewScene && ((TreeViewScene)getScene()).isInPrintMode()) {
            return;
        }
        super.paintWidget();
    }
}
