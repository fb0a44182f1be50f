package uk.co.milerix.scenes.widgets;

import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;

/**
 * Layer widget that holds the diagram nodes.
 */
public class NodeLayerWidget extends LayerWidget {

	/** Creates a new instance of NodeLayerWidget
	 * @param scene the scene
	 */
	public NodeLayerWidget(Scene scene) {
		super(scene);
	}
}
