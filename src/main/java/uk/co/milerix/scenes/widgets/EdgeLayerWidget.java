/*
 * An empty layer that adds nothing to the library's LayerWidget beyond binding it to a scene.
 */
package uk.co.milerix.scenes.widgets;

import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;

public class EdgeLayerWidget extends LayerWidget {

    public EdgeLayerWidget(Scene scene) {
        super(scene);
    }
    
}
