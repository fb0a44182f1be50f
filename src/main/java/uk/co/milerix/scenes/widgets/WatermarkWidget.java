/*
 * A layer that paints two centred lines of watermark text over its children. The text is drawn
 * only when the scene is in print mode and the AppController reports a trial licence. The font is
 * scaled so the longer message fills the layer's width less a 50-pixel margin. The size is also
 * capped at the height less 50, and the graphics transform is restored after each line.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.scenes.TreeViewScene;

public class WatermarkWidget extends LayerWidget {

    private Font defaultFont;

    public WatermarkWidget(Scene scene) {
        super(scene);

        defaultFont = new Font("Arial", Font.PLAIN, 12);
    }

    @Override
    protected void paintChildren() {
        // Children are painted first so that the watermark sits on top of them.
        super.paintChildren();

        //this widget should only be shown on trial key and in print / export mode
        if (((TreeViewScene) this.getScene()).isInPrintMode() == false) {
            return;
        }

        // The controller is looked up by key in the shared Config.controllers map on every paint.
        AppController appController = (AppController) Config.controllers.get("AppController");

        if ((appController.hasTrialLicence() == false)) {
            return;
        }

        Graphics2D gr = getGraphics();
        AffineTransform previousTransform = gr.getTransform();
        Font labelFont = defaultFont;
        Rectangle rect = getBounds();
        int stringWidth = gr.getFontMetrics(labelFont).stringWidth("Please purchase a license to remove this message");

        //Scale the non-transformed font
        int componentWidth = rect.width - 50;
        // For example, a 650-pixel-wide layer gives componentWidth 600; if the message measures
        // 300 at 12 points, the ratio is 2.0, so the new size is 24.
        double widthRatio = (double) componentWidth / stringWidth;
        int newFontSize = (int) (labelFont.getSize() * widthRatio);
        int componentHeight = rect.height - 50;
        // The height cap keeps short, wide layers from getting text taller than their usable
        // height; with a height of 200 the cap is 150.
        int fontSizeToUse = Math.min(newFontSize, componentHeight);

        //Set the font
        Font font = new Font(labelFont.getName(), Font.PLAIN, fontSizeToUse);
        int generatedWidth = gr.getFontMetrics(font).stringWidth("Generated using TreeView Free Edition");
        int messageWidth = gr.getFontMetrics(font).stringWidth("Please purchase a license to remove this message");
        gr.setFont(font);

        //Calculate the x, y for drawing the text
        int generatedX = (componentWidth + 50 - generatedWidth) / 2 + rect.x;
        int messageX = (componentWidth + 50 - messageWidth) / 2 + rect.x;
        // The baseline sits a quarter of the font size above the vertical centre; the second line
        // goes one font size lower.
        int y = ((componentHeight + 50) / 2) - fontSizeToUse / 4 + rect.y;

        //Translate to position the drawing
        gr.translate(generatedX, y);
        gr.setColor(Config.WATERMARK_COLOUR);
        gr.drawString("Generated using TreeView Free Edition", 0, 0);
        // Restoring the saved transform makes the second translate relative to the original
        // origin, not to the first line's position.
        gr.setTransform(previousTransform);
        gr.setFont(font);
        gr.translate(messageX, y + fontSizeToUse);
        gr.setColor(Config.WATERMARK_COLOUR);
        gr.drawString("Please purchase a license to remove this message", 0, 0);
        gr.setTransform(previousTransform);
    }
}
