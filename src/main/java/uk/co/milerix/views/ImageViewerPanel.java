/*
 * Draws an image file scaled down to fit the panel and centred, or a grey centred placeholder text
 * when there is no image. setFile loads the image and repaints; paintComponent works out the scale
 * on each paint from the current panel size.
 */
package uk.co.milerix.views;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Shows a preview of an image file, scaled to fit and centred. A file that is not
 * a readable image shows a placeholder text. The loaded image is kept for the caller.
 */
public class ImageViewerPanel extends JPanel {

    private static final Logger logger = Logger.getLogger(ImageViewerPanel.class.getName());

    private BufferedImage image;
    private String placeholderText;

    public ImageViewerPanel() {
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ImageViewerPanel.class);
        // The text shown when no image is loaded; nothing is drawn if the resource is missing.
        placeholderText = resourceMap.getString("placeholder.text");
        setBackground(resourceMap.getColor("Form.background"));
        setName("Form"); // NOI18N
    }

    /**
     * Loads the image of the file; null clears the preview
     */
    public void setFile(File file) {
        // Releases the previous image's resources before replacing it.
        if (image != null) {
            image.flush();
        }
        image = null;
        if (file != null && file.isFile()) {
            try {
                // ImageIO returns null for a file in a format it cannot read, which leaves the
                // placeholder shown.
                image = ImageIO.read(file);
            } catch (IOException ex) {
                logger.log(Level.WARNING, "image could not be read", ex);
            }
        }
        repaint();
    }

    public BufferedImage getImage() {
        return image;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        int width = getWidth();
        int height = getHeight();
        if (image != null) {
            // Never enlarges: an 800 by 600 image in a 400 by 400 panel gets scale 0.5 and is
            // drawn 400 by 300.
            double scale = Math.min(1.0, Math.min((double) width / image.getWidth(), (double) height / image.getHeight()));
            int w = (int) Math.round(image.getWidth() * scale);
            int h = (int) Math.round(image.getHeight() * scale);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // Centred offsets; the example above is drawn at x 0, y 50.
            g2.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
        } else if (placeholderText != null) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setColor(Color.GRAY);
            FontMetrics metrics = g2.getFontMetrics();
            // drawString places the baseline, so adding the ascent to the top of the centred text
            // box centres the line vertically.
            g2.drawString(placeholderText, (width - metrics.stringWidth(placeholderText)) / 2,
                    (height - metrics.getHeight()) / 2 + metrics.getAscent());
        }
        g2.dispose();
    }
}
