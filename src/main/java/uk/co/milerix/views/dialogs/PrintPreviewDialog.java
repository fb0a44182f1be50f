/*
 * Previews and prints either a tree scene or a Swing component, scaled and split into a grid of
 * pages of Config.pageFormat. Callers pass the content with setScene or setComponent and then call
 * setContentScale, which computes the scale and the column and row counts and resets the preview
 * to the first page; after getPageSetup replaces the page format, setContentScale must run again
 * to recompute the grid. The print method draws both the on-screen page in PagePanel and each page
 * sent to Config.printerJob, so the preview shows the same slice that is printed. The buttons page
 * through the grid, print, or hide the dialog.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.utils.NetworkUtils;

/**
 * Print preview of a scene or a component, laid out on pages of Config.pageFormat,
 * printed through Config.printerJob
 */
public class PrintPreviewDialog extends JDialog implements ActionListener, Printable {

    private static final Logger logger = Logger.getLogger(PrintPreviewDialog.class.getName());
    private TreeViewScene scene;
    private JComponent component;
    /**
     * Content units to page points; 1.0 until setContentScale runs.
     */
    private double scale = 1.0;
    /**
     * Page grid size; columns * rows is the page count, at least 1.
     */
    private int columns = 1;
    private int rows = 1;
    /**
     * Zero-based page shown in the preview; pages count left to right, then top to bottom.
     */
    private int pageIndex = 0;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JButton infoButton;
    private JButton nextButton;
    private JLabel pageLabel;
    private JPanel previewPanel;
    private JButton previousButton;
    private JButton printButton;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public PrintPreviewDialog(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();

        if (Config.isMac) {
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        // The dialog itself handles paging, print and cancel in actionPerformed, told apart by
        // event source.
        previousButton.addActionListener(this);
        nextButton.addActionListener(this);
        cancelButton.addActionListener(this);
        printButton.addActionListener(this);
        getRootPane().setDefaultButton(printButton);
    }

    /**
     * Scene and component are mutually exclusive: setting one clears the other.
     */
    public void setScene(TreeViewScene scene) {
        this.scene = scene;
        this.component = null;
    }

    public void setComponent(JComponent component) {
        this.component = component;
        this.scene = null;
    }

    /**
     * Shows the page setup dialog
     * @return false if it was cancelled or gave no usable page
     */
    public boolean getPageSetup() {
        // The dialog starts from the current format; PrinterJob.pageDialog returns that same
        // object when cancelled, which the identity check detects.
        PageFormat pageFormat = Config.printerJob.pageDialog(Config.pageFormat);
        // A format with zero width or height is rejected as well, leaving Config.pageFormat
        // unchanged.
        if (pageFormat == Config.pageFormat || pageFormat.getWidth() == 0 || pageFormat.getHeight() == 0) {
            return false;
        }
        Config.pageFormat = pageFormat;
        return true;
    }

    /**
     * Lays the content out on pages
     * @param contentScale "Fit to page" (one page) or a percentage such as "75%"
     */
    public void setContentScale(String contentScale) {
        // Sizes are clamped to at least 1 so empty content cannot divide by zero.
        Dimension size = getContentSize();
        double width = Math.max(1, size.width);
        double height = Math.max(1, size.height);
        double pageWidth = Config.pageFormat.getImageableWidth();
        double pageHeight = Config.pageFormat.getImageableHeight();

        if ("Fit to page".equals(contentScale)) {
            // Fit takes the smaller ratio so both dimensions fit on one page: content 1000 by 500
            // on a 500 by 700 imageable area gives min(0.5, 1.4) = 0.5.
            scale = Math.min(pageWidth / width, pageHeight / height);
            columns = 1;
            rows = 1;
        } else {
            // A percentage such as "75%" becomes 0.75; text that is neither the fit label nor an
            // integer percentage makes parseInt throw NumberFormatException.
            scale = Integer.parseInt(contentScale.replace("%", "").trim()) / 100.0;
            // Pages needed in each direction after scaling: 1000 by 500 content at 0.75 on 500 by
            // 700 gives columns = ceil(750 / 500) = 2 and rows = ceil(375 / 700) = 1, so 2 pages.
            columns = Math.max(1, (int) Math.ceil(width * scale / pageWidth));
            rows = Math.max(1, (int) Math.ceil(height * scale / pageHeight));
        }
        // The page count may have shrunk, so the preview returns to the first page.
        showPage(0);
    }

    /**
     * A scene's bounds, or else the component's current size; with neither, or a scene without
     * bounds, the size is 0 by 0.
     */
    private Dimension getContentSize() {
        if (scene != null) {
            Rectangle bounds = scene.getBounds();
            return bounds == null ? new Dimension() : bounds.getSize();
        }
        return component == null ? new Dimension() : component.getSize();
    }

    /**
     * Callers keep index between 0 and columns * rows - 1; disabling the buttons at either end
     * keeps paging inside that range.
     */
    private void showPage(int index) {
        pageIndex = index;
        // Shown one-based: index 1 of a 2 by 1 grid reads "Page 2 of 2".
        pageLabel.setText("Page " + (pageIndex + 1) + " of " + columns * rows);
        previousButton.setEnabled(pageIndex > 0);
        nextButton.setEnabled(pageIndex < columns * rows - 1);
        previewPanel.repaint();
    }

    /**
     * Paints one page: the part of the content in the page's column and row
     */
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int page) throws PrinterException {
        // Also ends a print job, since the printer job asks for pages from 0 upward until this is
        // returned.
        if (page >= columns * rows) {
            return NO_SUCH_PAGE;
        }

        // Works on a copy so the translations, clip and scale do not leak into the caller's
        // Graphics.
        Graphics2D g2 = (Graphics2D) graphics.create();
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        // Clipping before the page shift keeps content outside this page's imageable area off the
        // page.
        g2.clip(new Rectangle2D.Double(0, 0, pageFormat.getImageableWidth(), pageFormat.getImageableHeight()));
        // Moves the content so this page's tile lies under the imageable area: with 2 columns,
        // page 3 is column 3 % 2 = 1 and row 3 / 2 = 1, so the content shifts left and up by one
        // imageable width and height. The shift comes before scaling, so tiles are measured in
        // page points.
        g2.translate(-(page % columns) * pageFormat.getImageableWidth(), -(page / columns) * pageFormat.getImageableHeight());
        g2.scale(scale, scale);
        if (scene != null) {
            Rectangle bounds = scene.getBounds();
            if (bounds != null) {
                // Puts the scene's top-left corner at the origin, in content units since the scale
                // is already applied.
                g2.translate(-bounds.x, -bounds.y);
            }
            scene.paint(g2);
        } else if (component != null) {
            component.printAll(g2);
        }
        g2.dispose();

        return PAGE_EXISTS;
    }

    /**
     * The preview: the current page drawn on a white sheet, scaled to the panel
     */
    private class PagePanel extends JPanel {

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            PageFormat pageFormat = Config.pageFormat;
            // Zoom fits the whole paper, margins included, with 10 pixels spare on each side; a
            // panel 20 pixels or less across makes it zero or negative and nothing is drawn.
            double zoom = Math.min((getWidth() - 20) / pageFormat.getWidth(), (getHeight() - 20) / pageFormat.getHeight());
            if (zoom <= 0) {
                return;
            }

            Graphics2D g2 = (Graphics2D) g.create();
            // Centres the sheet in the panel before zooming.
            g2.translate((getWidth() - pageFormat.getWidth() * zoom) / 2, (getHeight() - pageFormat.getHeight() * zoom) / 2);
            g2.scale(zoom, zoom);
            Rectangle2D sheet = new Rectangle2D.Double(0, 0, pageFormat.getWidth(), pageFormat.getHeight());
            g2.setColor(Color.WHITE);
            g2.fill(sheet);
            g2.setColor(Color.GRAY);
            g2.draw(sheet);
            try {
                // Reusing print means it translates to the imageable origin inside the sheet, so
                // the paper margins show around the content.
                PrintPreviewDialog.this.print(g2, pageFormat, pageIndex);
            } catch (PrinterException ex) {
                logger.log(Level.WARNING, "failed to paint the preview", ex);
            }
            g2.dispose();
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        previewPanel = new PagePanel();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        previousButton = new JButton();
        pageLabel = new JLabel();
        nextButton = new JButton();
        printButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(PrintPreviewDialog.class);
        previewPanel.setBackground(resourceMap.getColor("previewPanel.background")); // NOI18N
        // Preferred size for the first pack; the sheet is rescaled to whatever size the panel
        // gets.
        previewPanel.setPreferredSize(new Dimension(520, 640));
        previewPanel.setName("previewPanel"); // NOI18N
        getContentPane().add(previewPanel, BorderLayout.CENTER);

        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        previousButton.setText(resourceMap.getString("previousButton.text")); // NOI18N
        previousButton.setName("previousButton"); // NOI18N

        pageLabel.setName("pageLabel"); // NOI18N

        nextButton.setText(resourceMap.getString("nextButton.text")); // NOI18N
        nextButton.setName("nextButton"); // NOI18N

        printButton.setText(resourceMap.getString("printButton.text")); // NOI18N
        printButton.setName("printButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(previousButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nextButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(printButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(previousButton)
                    .addComponent(pageLabel)
                    .addComponent(nextButton)
                    .addComponent(printButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Show help popup
     * @param evt
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        controller.goTo("print");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == previousButton) {
            showPage(pageIndex - 1);
        } else if (e.getSource() == nextButton) {
            showPage(pageIndex + 1);
        } else if (e.getSource() == cancelButton) {
            // Cancel only hides the dialog, while the window close button disposes it.
            setVisible(false);
        } else if (e.getSource() == printButton) {
            // The page format current at print time is used, so a later page setup applies to the
            // next print.
            Config.printerJob.setPrintable(this, Config.pageFormat);
            // printDialog returns false when the user cancels, and then nothing is printed.
            if (Config.printerJob.printDialog()) {
                try {
                    Config.printerJob.print();
                    // The dialog hides only after a successful print; after a failure it stays
                    // open for another try.
                    setVisible(false);
                } catch (PrinterException ex) {
                    logger.log(Level.SEVERE, "failed to print", ex);
                    JOptionPane.showMessageDialog(this, "Sorry, the pages could not be printed.", "Try again", JOptionPane.ERROR_MESSAGE);
                    NetworkUtils.reportError(ex, false);
                }
            }
        }
    }
}
