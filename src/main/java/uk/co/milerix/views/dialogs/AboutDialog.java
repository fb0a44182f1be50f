/*
 * Builds a modal, fixed-size About dialog that shows the application name and a description, then
 * the version, vendor and homepage, with a Close button below. Captions and fonts come from the
 * AboutDialog resource map, while the name, version, vendor and homepage values are read from
 * Config. The Close button only hides the dialog, but closing the window disposes it.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;

/**
 * The About box: application name, version, vendor and homepage
 */
public class AboutDialog extends JDialog {

    /**
     * The ...Label fields hold resource captions and the ...ValueLabel fields the matching Config
     * values, one pair each for version, vendor and homepage.
     */
    private JLabel appDescLabel;
    private JLabel appTitleLabel;
    private JPanel buttonsPanel;
    private JPanel centrePanel;
    private JButton closeButton;
    private JLabel homepageLabel;
    private JLabel homepageValueLabel;
    private JLabel vendorLabel;
    private JLabel vendorValueLabel;
    private JLabel versionLabel;
    private JLabel versionValueLabel;

    /**
     * Constructor
     *
     * @param parent
     */
    public AboutDialog(Frame parent) {
        // true makes the dialog modal, so showing it blocks input to the parent until it is hidden
        // or disposed.
        super(parent, true);

        initComponents();

        // On Mac the centre panel stops painting its resource colour, so the dialog's own
        // background shows through.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
        }

        // Pressing Enter triggers Close, which hides the dialog.
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * Creates every component, lays out the two panels with GroupLayout and packs last. pack is
     * the only thing that sizes the dialog, since it cannot be resized.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        appTitleLabel = new JLabel();
        appDescLabel = new JLabel();
        versionLabel = new JLabel();
        versionValueLabel = new JLabel();
        vendorLabel = new JLabel();
        vendorValueLabel = new JLabel();
        homepageLabel = new JLabel();
        homepageValueLabel = new JLabel();
        buttonsPanel = new JPanel();
        closeButton = new JButton();

        // The window's close control disposes the dialog, whereas the Close button only hides it,
        // so a dialog closed by the button can be shown again.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AboutDialog.class);
        // ResourceMap.getString formats the "title" resource with Config.appName as its argument.
        setTitle(resourceMap.getString("title", Config.appName)); // NOI18N
        setName("aboutBox"); // NOI18N
        setResizable(false);

        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        appTitleLabel.setFont(resourceMap.getFont("appTitleLabel.font")); // NOI18N
        // The title is the application name from Config, not a resource string.
        appTitleLabel.setText(Config.appName);
        appTitleLabel.setName("appTitleLabel"); // NOI18N

        appDescLabel.setText(resourceMap.getString("appDescLabel.text")); // NOI18N
        appDescLabel.setName("appDescLabel"); // NOI18N

        versionLabel.setFont(resourceMap.getFont("versionLabel.font")); // NOI18N
        versionLabel.setText(resourceMap.getString("versionLabel.text")); // NOI18N
        versionLabel.setName("versionLabel"); // NOI18N
        versionValueLabel.setText(Config.version);
        versionValueLabel.setName("versionValueLabel"); // NOI18N

        vendorLabel.setFont(resourceMap.getFont("vendorLabel.font")); // NOI18N
        vendorLabel.setText(resourceMap.getString("vendorLabel.text")); // NOI18N
        vendorLabel.setName("vendorLabel"); // NOI18N
        vendorValueLabel.setText(Config.corp);
        vendorValueLabel.setName("vendorValueLabel"); // NOI18N

        homepageLabel.setFont(resourceMap.getFont("homepageLabel.font")); // NOI18N
        homepageLabel.setText(resourceMap.getString("homepageLabel.text")); // NOI18N
        homepageLabel.setName("homepageLabel"); // NOI18N
        // The homepage is set from Config as plain label text, with no click handling.
        homepageValueLabel.setText(Config.TV_ADDRESS);
        homepageValueLabel.setName("homepageValueLabel"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // Horizontally, the title and description span the panel; the description prefers 320
        // pixels and may grow. Below them the captions form one column and the values a second
        // column, separated by a related gap.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(appTitleLabel)
                    .addComponent(appDescLabel, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                    .addGroup(centrePanelLayout.createSequentialGroup()
                        .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(versionLabel)
                            .addComponent(vendorLabel)
                            .addComponent(homepageLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(versionValueLabel)
                            .addComponent(vendorValueLabel)
                            .addComponent(homepageValueLabel))))
                .addContainerGap())
        );
        // Vertically, each caption shares a baseline with its value. The last gap can grow, so any
        // extra height collects below the homepage row.
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(appTitleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(appDescLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(versionLabel)
                    .addComponent(versionValueLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(vendorLabel)
                    .addComponent(vendorValueLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(homepageLabel)
                    .addComponent(homepageValueLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        // A one pixel line on top separates the buttons from the centre panel.
        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        // Hides the dialog instead of disposing it, so the dialog and its components remain.
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // A gap that can grow pushes Close to the trailing edge.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(closeButton)
                .addContainerGap())
        );
        // A gap that can grow keeps Close at the bottom if the panel gets taller.
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(closeButton)
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        // Must come after both panels are added, because it sizes the dialog to their preferred
        // layout.
        pack();
    }
}
