/*
 * A LayerWidget subclass that only passes its scene to the superclass constructor and adds no
 * behaviour of its own.
 */
package uk.co.milerix.scenes.widgets;

import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;

public class GroupLayerWidget extends LayerWidget  {
    
    public GroupLayerWidget(Scene scene) {
        super(scene);
    }

}
