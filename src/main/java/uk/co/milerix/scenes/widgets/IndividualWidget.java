/*
 * Draws one person as a rounded box in a NetBeans Visual Library scene, with a portrait, a name
 * label, a line of birth and death facts, and optional record-match and problem badges. The
 * details constructor builds the whole box at once. The lightweight constructor only sizes the
 * box, so setIndividual, setAddIndividual or the spouse variant must be called before refresh,
 * collapse or expand, because those methods use the child widgets. Each of those setters removes
 * all children and rebuilds them. expand widens the box to fit its longest label, and collapse
 * puts back the default size and child positions.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;

import org.imgscalr.Scalr;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.ListItem;
import uk.co.milerix.entities.Media;
import uk.co.milerix.scenes.actions.AddClickAction;
import uk.co.milerix.scenes.actions.CustomClickAction;
import uk.co.milerix.scenes.actions.ImageClickAction;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.Utils;

/**
 * Also listens to the spouse combo box built by createSpousePersonInfoWidget, so that choosing
 * another spouse switches the family shown in the tree view.
 */
public class IndividualWidget extends Widget implements ActionListener {

    private static final Logger logger = Logger.getLogger(IndividualWidget.class.getName());
    private Widget personInfo;
    private ComponentWidget nameComponentWidget;
    private LabelWidget name;
    private LabelWidget facts;
    private RecordWidget record;
    private RecordWidget recordMe;
    private ProblemWidget problem;
    private Individual individual;
    private List<Individual> individuals;
    private ImageWidget image;
    private int roundedCornerW = 10;
    private int roundedCornerH = 10;
    /**
     * Kept apart from borderColour so that refresh can clear the root highlight back to the
     * configured colour.
     */
    private Color originalBorderColour = Config.settings.getIndividualBoxBorderColour();
    private Color backgroundColour = Config.settings.getIndividualBoxBackgroundColour();
    private Color borderColour = Config.settings.getIndividualBoxBorderColour();
    private Color rootBorderColour = new Color(110, 45, 0);
    /**
     * Defaults for the details layout; the "b" and "s" branches of the lightweight constructor
     * replace some of them before any child is built.
     */
    private int boxWidth = 200;
    private int boxHeight = 40;
    private int imageSize = 100;
    private int individualInfoWidth = 140;
    private Widget background;
    private int fontSize = 12;
    private Font nameFont;
    private Font factFont;
    /**
     * Only one instance of each action exists per widget, so the removeAction calls in the setters
     * detach exactly what an earlier call added.
     */
    private CustomClickAction clickAction = new CustomClickAction();
    private AddClickAction addAction = new AddClickAction();
    private ImageClickAction imageAction = new ImageClickAction();
    private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    /**
     * Layout code read throughout: "b" switches to the larger fonts, box and fact format, "s" uses
     * the narrower box and other name positions, and the default "d" comes from the details
     * constructor.
     */
    private String type = "d";
    private Individual relatedIndividual;
    /**
     * A non-empty value marks a placeholder node: it picks the add action in place of the click
     * action, and AddNameWidget for the name label.
     */
    private String addString = "";
    /**
     * Starts true so that the collapse call at the end of the details constructor is not skipped
     * by its early return.
     */
    private boolean expanded = true;
    /**
     * Non-null only while expand has shifted the children left to keep a widened box inside the
     * scene; collapse uses it to know it must restore the default child positions.
     */
    private Point originalPoint;

    /**
     * Details type constructor
     * 
     * @param scene - Graph scene
     * @param individual - Individual entity
     */
    public IndividualWidget(Scene scene, Individual individual) {
        super(scene);
        this.individual = individual;
        // The root flag is used once and then reset, so later widgets built for this same entity,
        // and later refreshes, get the normal border unless the flag is set again.
        if (individual.getIsRoot()) {
            borderColour = rootBorderColour;
            individual.setIsRoot(false);
        }
        nameFont = new Font("Arial", Font.BOLD, 12);
        factFont = new Font("Arial", Font.PLAIN, 10);
        initWidget(boxWidth, boxHeight);
        createBackgroundWidget(boxWidth, boxHeight);
        createImageWidget();
        createPersonInfoWidget();

        // A positive id means a stored person who can be clicked. An id of zero with a given name
        // is an add placeholder that shows that name. Any other node has no action or hand cursor.
        if (individual.getId() > 0) {
            if (Config.settings.isAutomaticRecordMatch()) {
                createRecordMatchWidget();
            }
            setProblemWidget();
            setToolTipText(individual.getNewName());
            getActions().addAction(clickAction);
            setCursor(handCursor);
        } else if (!individual.getGivenName().isEmpty()) {
            // Set after createPersonInfoWidget has run, so in this constructor the name is still a
            // plain LabelWidget even for a placeholder.
            addString = individual.getGivenName();
            setToolTipText(addString);
            getActions().addAction(addAction);
            setCursor(handCursor);
        }
        personInfo.setPreferredLocation(new Point(35, -7));
        // Applies the collapsed layout once. No preferred location has been given to the widget
        // yet, so collapse normally returns just after sizing the children.
        collapse();
    }

    /**
     * Re-reads the entity after it has changed and redraws border, image, name, facts and badges;
     * returns this so calls can be chained.
     */
    public IndividualWidget refresh() {
        borderColour = originalBorderColour;
        if (individual.getIsRoot()) {
            borderColour = rootBorderColour;
            individual.setIsRoot(false);
        }

        background.setBorder(
                BorderFactory.createRoundedBorder(roundedCornerW,
                roundedCornerH,
                backgroundColour,
                borderColour));
        setImage();
        setName();
        setFact();
        // Old badges are taken off before new ones are added, so repeated refreshes do not stack
        // record widgets.
        if (record != null) {
            removeChild(record);
        }
        if (recordMe != null) {
            removeChild(recordMe);
        }
        if (Config.settings.isAutomaticRecordMatch()) {
            createRecordMatchWidget();
        }
        if (problem != null) {
            removeChild(problem);
            problem = null;
        }
        setProblemWidget();
        setToolTipText(individual.getNewName());
        return this;
    }

    /**
     * Lightweight constructor
     * 
     * @param scene - Graph scene
     * @param type - String denoting summary or basic type node
     */
    public IndividualWidget(Scene scene, String type) {
        super(scene);
        this.type = type;
        // Only the "b" and "s" codes change sizes and fonts; any other code leaves the defaults,
        // and nameFont and factFont stay null.
        if ("b".equals(type)) {
            fontSize = 16;
            nameFont = new Font("Arial", Font.BOLD, fontSize);
            factFont = new Font("Arial", Font.PLAIN, 12);
            boxWidth = 450;
            boxHeight = 85;
            imageSize = 75;
            individualInfoWidth = 350;
        } else if ("s".equals(type)) {
            nameFont = new Font("Arial", Font.BOLD, 12);
            factFont = new Font("Arial", Font.PLAIN, 10);
            boxWidth = 230;
            boxHeight = 40;
        }
        initWidget(boxWidth, boxHeight);

        /* Check for clipping when repainting */
        setCheckClipping(true);
    }

    private void initWidget(int width, int height) {
        setLayout(LayoutFactory.createAbsoluteLayout());
        setOpaque(false);
        setPreferredSize(new Dimension(width, height));
        bringToFront();
    }

    private void createBackgroundWidget(int width, int height) {
        background = new Widget(getScene());
        background.setBorder(
                BorderFactory.createRoundedBorder(roundedCornerW,
                roundedCornerH,
                backgroundColour,
                borderColour));
        background.setPreferredSize(new Dimension(width, height));
        // Kept behind the image and labels; the rounded border supplies both the fill and the
        // outline of the box.
        background.bringToBack();
        background.setOpaque(false);
        background.setPreferredLocation(new Point(0, -1));
        addChild(background);
    }

    private void createImageWidget() {
        image = new IndividualImageChartWidget(getScene());
        image.bringToFront();
        image.setPreferredLocation(new Point(-5, -5));
        // Square of boxHeight minus 10, which is 30 by 30 for the default 40 pixel height, offset
        // to overlap the box's top-left corner.
        image.setPreferredSize(new Dimension(boxHeight - 10, boxHeight - 10));

        setImage();

        addChild(image);
    }

    /**
     * Chooses the portrait in order: the first linked media thumbnail, scaled; a placeholder when
     * that thumbnail file is gone; then a placeholder picked by sex "F", "M" or "U"; otherwise the
     * unknown image.
     */
    public void setImage() {
        String imagePath = "";

        // The media lookup runs only when the entity has no image of its own and is not null. A
        // SQL failure is logged, media stays null and the placeholder path is taken.
        if (individual != null && individual.getImage().isEmpty()) {
            //get first image related to individual
            MediaDao mediaDao = MediaDao.getInstance();

            List<Media> media = null;
            try {
                media = mediaDao.getLinkRecordsByTypeId("i", individual.getId());
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
            }

            // Only the first linked record is tried, and its thumbnail is used only when the
            // full-size file exists and FileUtil accepts it as an image.
            if (media != null && !media.isEmpty()) {
                File file = new File(media.get(0).getAddress());
                if (file.exists()) {
                    if (!file.exists() || FileUtil.isImage(file)) {
                        imagePath = media.get(0).getThumbAddress();
                    }
                }
            }

        }
        if (individual != null && !imagePath.isEmpty()) {
            File file = new File(imagePath);
            if (file.exists()) {
                BufferedImage img = FileUtil.getImage(file, null);
                // Fits the longer side to imageSize while keeping the aspect ratio; for example, a
                // 400 by 200 thumbnail with imageSize 100 becomes 100 by 50.
                img = Scalr.resize(img,
                        Scalr.Method.QUALITY,
                        (img.getHeight() > img.getWidth()) ? Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH,
                        imageSize, imageSize, new BufferedImageOp[]{Scalr.OP_ANTIALIAS});
                image.setImage(img);
            } else {
                image.setImage(Utils.IMAGE_UNKNOWN);
            }
        } else if (individual != null && "F".equals(individual.getSex())) {
            image.setImage(Utils.IMAGE_FEMALE);
        } else if (individual != null && "M".equals(individual.getSex())) {
            image.setImage(Utils.IMAGE_MALE);
        } else if (individual != null && "U".equals(individual.getSex())) {

            image.setImage(Utils.IMAGE_UNKNOWN);
        } else {
            image.setImage(Utils.IMAGE_UNKNOWN);
        }
        // Empty nodes (null or id 0) get no image click action.
        if (individual != null && individual.getId() != 0) {
            image.getActions().addAction(imageAction);
        }
    }

    public void setName() {
        if (individual != null) {
            name.setLabel(individual.getNewName());
        }
    }

    /**
     * For "b" nodes it builds a "Birth: ..., place <br> Death: ..., place" text, using the
     * formatted date only when getRecognisedDate() is 1 and the raw date string otherwise. Other
     * types give "birth - death", where the dash appears even if both sides are missing. Empty
     * nodes always end up with an empty label.
     */
    public void setFact() {
        String factString = "";
        if ("b".equals(type) && individual != null) {
            if (individual.getBirth() != null) {
                Fact birth = individual.getBirth();
                factString += "Birth: " + ((birth.getRecognisedDate() == 1) ? birth.getFormattedDate() : birth.getStringDate());
                if (birth.getPlace() != null && !birth.getPlace().isEmpty()) {
                    factString += ", " + birth.getPlace();
                }

            }
            if (individual.getDeath() != null) {
                if (!factString.isEmpty()) {
                    factString += " <br> ";
                }
                Fact death = individual.getDeath();
                factString += "Death: " + ((death.getRecognisedDate() == 1) ? death.getFormattedDate() : death.getStringDate());
                if (death.getPlace() != null && !death.getPlace().isEmpty()) {
                    factString += ", " + death.getPlace();
                }
            }
        } else if (individual != null) {
            if (individual.getBirth() != null) {
                factString += individual.getBirthString();
            }
            factString += " - ";
            if (individual.getDeath() != null) {
                factString += individual.getDeathString();
            }
        }
        if (isEmptyNode()) {
            factString = "";
        }
        facts.setLabel(factString);
    }

    /**
     * Create details information widget for nodes
     */
    private void createPersonInfoWidget() {

        personInfo = new Widget(getScene());
        personInfo.setPreferredSize(new Dimension(individualInfoWidth, boxHeight));
        personInfo.setLayout(LayoutFactory.createVerticalFlowLayout());

        personInfo.setBorder(BorderFactory.createEmptyBorder(1));

        // addString is still empty on every path through the constructor and setIndividual, so
        // AddNameWidget is chosen only when a caller set addString earlier.
        if (addString.isEmpty()) {
            name = new LabelWidget(getScene());
        } else {
            name = new AddNameWidget(getScene());
        }
        name.setFont(nameFont);

        setName();
        personInfo.addChild(name);

        if ("b".equals(type)) {
            facts = new IndividualLabelChartWidget(getScene());
        } else {
            facts = new LabelWidget(getScene());
        }
        facts.setFont(factFont);
        setFact();
        personInfo.addChild(facts);
        addChild(personInfo);
    }

    /**
     * Placeholder variant holding only the add text as the name, with no facts label, which leaves
     * facts unchanged from any earlier build.
     */
    private void createAddPersonInfoWidget(String addString) {

        personInfo = new Widget(getScene());
        personInfo.setPreferredSize(new Dimension(individualInfoWidth, boxHeight));
        personInfo.setLayout(LayoutFactory.createVerticalFlowLayout());

        personInfo.setBorder(BorderFactory.createEmptyBorder(1));

        name = new AddNameWidget(getScene());
        name.setFont(nameFont);

        name.setLabel(addString);
        personInfo.addChild(name);

        addChild(personInfo);
    }

    /**
     * Create details information widget for spouse nodes
     */
    private void createSpousePersonInfoWidget() {

        personInfo = new Widget(getScene());
        personInfo.setPreferredSize(new Dimension(individualInfoWidth, boxHeight));
        personInfo.setLayout(LayoutFactory.createVerticalFlowLayout());

        personInfo.setBorder(BorderFactory.createEmptyBorder(1));

        // A drop-down appears only when there are two or more spouses; one or none gives a plain
        // label, and a null individual shows the "+ Add Spouse" text.
        if (!individuals.isEmpty() && individuals.size() > 1) {
            JComboBox nameList = new JComboBox<>();
            nameList.setBorder(null);
            nameList.setOpaque(false);
            int i = 0;
            int selectedIndex = 0;
            for (Individual indi : individuals) {
                // Each ListItem stores its position in individuals, which actionPerformed later
                // uses to find the chosen spouse.
                nameList.addItem(new ListItem(i, indi.getNewName()));
                // Preselects the spouse who shares the current individual's family id; if none
                // matches, the first entry stays selected.
                if (individual != null && indi.getFamilyId() == individual.getFamilyId()) {
                    selectedIndex = i;
                }
                i++;
            }
            //set the currently selected index
            nameList.setSelectedIndex(selectedIndex);
            //add the listener last as it will trigger it
            nameList.addActionListener(this);
            nameList.setFont(nameFont);
            nameComponentWidget = new ComponentWidget(getScene(), nameList);
            personInfo.addChild(nameComponentWidget);
        } else {
            name = new LabelWidget(getScene());
            name.setFont(nameFont);
            if (individual == null) {
                name.setLabel("+ Add Spouse");
            } else {
                name.setLabel(individual.getNewName());
            }
            personInfo.addChild(name);
        }
        // Facts are shown only outside the "s" layout and only for a real entity, so for "s" nodes
        // facts keeps whatever it held before.
        if (!"s".equals(type) && individual != null) {
            facts = new IndividualLabelChartWidget(getScene());

            facts.setFont(factFont);
            setFact();
            personInfo.addChild(facts);
        }
        addChild(personInfo);
    }

    /**
     * Rebuilds the node for a possibly different person; the non-"s" layouts move the info panel
     * right of the larger image at (75, -3).
     */
    public void setIndividual(Individual individual) {
        this.individual = individual;
        //remove all child widgets because we could be switching views
        removeChildren();
        createBackgroundWidget(boxWidth, boxHeight);
        createImageWidget();

        createPersonInfoWidget();

        if (!"s".equals(type)) {
            personInfo.setPreferredLocation(new Point(75, -3));
        } else {
            personInfo.setPreferredLocation(new Point(35, -7));
        }

        // Both actions are removed before one is added again, so switching between an add node and
        // a person node never leaves two actions attached.
        getActions().removeAction(addAction);
        getActions().removeAction(clickAction);
        if (individual != null && individual.getId() > 0) {
            setToolTipText(individual.getNewName());
            getActions().addAction(clickAction);
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            setToolTipText(null);
            setCursor(null);
        }
    }

    public void setRelatedIndividual(Individual individual) {
        relatedIndividual = individual;
    }

    public Individual getRelatedIndividual() {
        return relatedIndividual;
    }

    public String getAddString() {
        return addString;
    }

    /**
     * Turns the node into an add placeholder: individual becomes null, and the person to relate
     * the new entry to is kept in relatedIndividual.
     */
    public void setAddIndividual(Individual individual, String addString) {
        this.addString = addString;
        this.individual = null;
        setRelatedIndividual(individual);
        //remove all child widgets because we could be switching views
        removeChildren();
        createBackgroundWidget(boxWidth, boxHeight);
        createImageWidget();

        createAddPersonInfoWidget(addString);
        if (!"s".equals(type)) {
            personInfo.setPreferredLocation(new Point(75, -3));
        } else {
            personInfo.setPreferredLocation(new Point(35, -7));
        }

        getActions().removeAction(clickAction);
        getActions().removeAction(addAction);
        setToolTipText(addString);
        getActions().addAction(addAction);
        setCursor(handCursor);
    }

    /**
     * Spouse variant: individuals is kept for actionPerformed, and in the "s" layout the info
     * panel sits at (-5, -5) where a combo box or label fits.
     */
    public void setIndividual(Individual individual, List<Individual> individuals) {
        this.individual = individual;
        this.individuals = individuals;
        //remove all child widgets because we could be switching views
        removeChildren();
        createBackgroundWidget(boxWidth, boxHeight);
        createImageWidget();
        createSpousePersonInfoWidget();
        if (!"s".equals(type)) {
            personInfo.setPreferredLocation(new Point(75, -3));
        } else {
            personInfo.setPreferredLocation(new Point(-5, -5));
        }

        getActions().removeAction(addAction);
        getActions().removeAction(clickAction);
        if (individual != null && individual.getId() > 0) {
            setToolTipText(individual.getNewName());
            getActions().addAction(clickAction);
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else if (individual != null && individual.getId() == 0 && "+ Add Spouse".equals(individual.getNewName())) {
            addString = individual.getNewName();
            setToolTipText(individual.getNewName());
            getActions().addAction(addAction);
            setCursor(handCursor);
        } else {
            setToolTipText(null);
            setCursor(null);
        }
    }

    /**
     * Repaints only the background border with the given colours; the stored colour fields are not
     * changed, so refresh restores the configured ones.
     */
    public void setWidgetColour(Color back, Color border) {
        background.setBorder(
                BorderFactory.createRoundedBorder(roundedCornerW,
                roundedCornerH,
                back,
                border));
    }

    /**
     * Left empty so that selection, hover and focus changes do not change the node's look.
     */
    @Override
    protected void notifyStateChanged(ObjectState previousState, ObjectState state) {
    }

    /**
     * Frees children, images, colours and actions. After this call most other methods fail on the
     * null fields, so it must be the last call made on the widget.
     */
    public void clear() {
        if (personInfo != null) {
            personInfo.removeChildren();
            personInfo = null;
        }
        if(nameComponentWidget != null) {
            nameComponentWidget.removeChildren();
            nameComponentWidget = null;
        }
        originalBorderColour = null;
        backgroundColour = null;
        borderColour = null;
        rootBorderColour = null;
        nameFont = null;
        factFont = null;
        handCursor = null;
        name = null;
        facts = null;
        record = null;
        recordMe = null;
        problem = null;
        individual = null;
        relatedIndividual = null;
        originalPoint = null;
        if (individuals != null) {
            // The list passed to the spouse setter is emptied in place, so the caller's list is
            // cleared too.
            individuals.clear();
            individuals = null;
        }
        if (image != null) {
            Image temp = image.getImage();
            temp.flush();
            image.setImage(null);
            image = null;
        }
        if (background != null) {
            background.removeChildren();
            background = null;
        }
        getActions().removeAction(clickAction);
        getActions().removeAction(addAction);
        getActions().removeAction(imageAction);

        clickAction = null;
        addAction = null;
        imageAction = null;
    }

    /**
     * True when there is no entity or its id is 0, which covers both add placeholders and nodes
     * not yet filled in.
     */
    public boolean isEmptyNode() {
        return!(individual != null && individual.getId() != 0);
    }

    public LabelWidget getNameLabelWidget() {
        return name;
    }

    public LabelWidget getFactsLabelWidget() {
        return facts;
    }

    public Individual getIndividual() {
        return individual;
    }

    public ImageWidget getImageWidget() {
        return image;
    }

    public Widget getBackgroundWidget() {
        return background;
    }

    public Color getBackgroundColour() {
        return backgroundColour;
    }

    /**
     * Switches the tree view to the family of the chosen spouse and rebuilds it through the
     * controller registered as "TreeViewTabController".
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        // The ListItem index is matched against list positions, for example index 2 picks the
        // third individual in individuals.
        int index = ((ListItem) cb.getSelectedItem()).getIndex();

        int i = 0;
        for (Individual indi : individuals) {
            if (i == index) {
                TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
                treeViewTabController.setFamilyDictionary(indi.getFamilyId());
                treeViewTabController.index();
                break;
            }
            i++;
        }
    }

    /**
     * Adds a new record badge each time it is called; refresh removes the previous one first. It
     * sits near the top right at x = boxWidth - 27.
     */
    public void createRecordMatchWidget() {
        record = new RecordWidget(getScene(), individual);
        addChild(record);
        record.setPreferredLocation(new Point(boxWidth - 27, - 8));
    }

    /**
     * Shows a problem badge just below the record badge while ProblemController reports problems
     * for this id, and removes it once none are left. On a SQL error the current badge is left as
     * it was.
     */
    public void setProblemWidget() {
        try {
            if (ProblemController.getInstance().hasProblems(individual.getId())) {
                if (problem == null) {
                    problem = new ProblemWidget(getScene());
                    addChild(problem);
                    problem.setPreferredLocation(new Point(boxWidth - 27, 12));
                }
            } else if (problem != null) {
                removeChild(problem);
                problem = null;
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
        }
    }

    /**
     * Puts back the default size and badge positions. If expand had shifted the children left, it
     * resets them to their default offsets; otherwise it resolves the bounds again from the
     * current preferred location and bounds.
     */
    public synchronized void collapse() {
        if (!expanded) {
            return;
        }

        expanded = false;
        //reset background to original size
        personInfo.setPreferredSize(new Dimension(individualInfoWidth, boxHeight));
        background.setPreferredSize(new Dimension(boxWidth, boxHeight));
        if (record != null) {
            record.setPreferredLocation(new Point(boxWidth - 27, - 8));
        }
        if (recordMe != null) {
            recordMe.setPreferredLocation(new Point(boxWidth - 27, 11));
        }

        if (problem != null) {
            problem.setPreferredLocation(new Point(boxWidth - 27, 12));
        }

        setPreferredSize(new Dimension(boxWidth, boxHeight));

        if (originalPoint != null) {
            background.setPreferredLocation(new Point(0, -1));
            image.setPreferredLocation(new Point(-5, -5));
            personInfo.setPreferredLocation(new Point(35, -7));
            originalPoint = null;
        } else {
            if (getPreferredLocation() == null || getPreferredBounds() == null) {
                return;
            }
            resolveBounds(getPreferredLocation(), getPreferredBounds());
        }
    }

    /**
     * Widens the box only when the wider of the name and facts labels plus 8 exceeds
     * individualInfoWidth. The new width is boxWidth + (label width - individualInfoWidth) + 50;
     * for example, a 180 pixel label with the defaults gives 200 + 40 + 50 = 290.
     */
    public synchronized void expand() {
        if (expanded) {
            return;
        }
        expanded = true;

        //widen the box to fit the widest label
        Rectangle rectangle = name.getPreferredBounds();
        Rectangle rect1 = facts.getPreferredBounds();
        if (rect1.getWidth() > rectangle.getWidth()) {
            rectangle = rect1;
        }
        if (rectangle.getWidth() + 8 > individualInfoWidth) {
            bringToFront();
            int newWidth = (int) (boxWidth + (rectangle.getWidth() - individualInfoWidth) + 50);

            Rectangle sceneRect = getScene().getBounds();
            Point nodePoint = getLocation();
            Point personPoint = this.personInfo.getLocation();
            background.setPreferredSize(new Dimension(newWidth, boxHeight));
            personInfo.setPreferredSize(new Dimension((int) (rectangle.getWidth() + 50), boxHeight));
            if (record != null) {
                record.setPreferredLocation(new Point(newWidth - 27, - 8));
            }
            if (recordMe != null) {
                recordMe.setPreferredLocation(new Point(newWidth - 27, 11));
            }

            if (problem != null) {
                problem.setPreferredLocation(new Point(newWidth - 27, 12));
            }
            // If the widened box would pass the scene's right edge, the children move left
            // instead. For example, a node at x 900 with the info panel at 35 in a 1000 pixel
            // scene: 935 + 290 > 1000, so newX = 810, moveX = 90, and every child shifts 90 pixels
            // left.
            if ((nodePoint.x + personPoint.x) + newWidth > sceneRect.width) {
                originalPoint = nodePoint;
                //anchored from right end so we need to subtract the difference
                int newX = nodePoint.x + boxWidth - newWidth;
                int moveX = nodePoint.x - newX;
                background.setPreferredLocation(new Point(0 - moveX, -1));
                image.setPreferredLocation(new Point(-5 - moveX, -5));
                personInfo.setPreferredLocation(new Point(35 - moveX, -7));
                if (record != null) {
                    record.setPreferredLocation(new Point(newWidth - 27 - moveX, - 8));
                }
                if (recordMe != null) {
                    recordMe.setPreferredLocation(new Point(newWidth - 27 - moveX, 11));
                }
                if (problem != null) {
                    problem.setPreferredLocation(new Point(newWidth - 27 - moveX, 12));
                }
                getPreferredBounds();
            } else {
                // When there is room to the right, the widget's own preferred size grows so that
                // the widened background is inside its bounds.
                setPreferredSize(new Dimension(newWidth, boxHeight));
            }
        }
    }
}
