/*
 * Writes a GEDCOM export file in the background: it configures a GedcomWriter with the options and
 * individuals given to the constructor, then calls write with the target file and character set.
 * The task registers itself as the writer's listener, so propertyChange copies the writer's
 * progress into this task's progress while writing. When the run ends, isExported and getMessage
 * report whether the write completed and give a user-facing outcome.
 */
package uk.co.milerix.tasks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

import uk.co.milerix.entities.Individual;
import uk.co.milerix.gedcom.GedcomWriter;

public class ExportGedcomTask extends ProjectTask implements PropertyChangeListener {

    private static final Logger logger = Logger.getLogger(ExportGedcomTask.class.getName());

    /**
     * Outcome text returned by getMessage; it is null until the run ends or the task is cancelled.
     */
    private String message;

    /**
     * These flags go straight to the writer's setters; when isallIndividualsRadioButton is true,
     * the individuals list is never passed on.
     */
    private boolean isallIndividualsRadioButton;
    private boolean ismultimediaCheckBox;
    private boolean isincludePrivateFactsCheckBox;
    private boolean isincludePrivateNotesCheckBox;
    private boolean isprivatiseLivingPeopleCheckBox;
    private File file;
    private String characterSet;
    private List<Individual> individuals;

    private GedcomWriter gedcomWriter;
    /**
     * Becomes true only after write returns normally and progress has been set to 100.
     */
    private boolean exported = false;

    @Override
    protected void cancelled() {
        message = "The export is cancelled.";
    }

    public ExportGedcomTask(
                    Application app,
                    boolean isallIndividualsRadioButton,
                    boolean ismultimediaCheckBox,
                    boolean isincludePrivateFactsCheckBox,
                    boolean isincludePrivateNotesCheckBox,
                    boolean isprivatiseLivingPeopleCheckBox,
                    File file,
                    String characterSet,
                    List<Individual> individuals
    ) {
        super(app);
        setUserCanCancel(false);

        this.characterSet = characterSet;
        this.file = file;

        this.isallIndividualsRadioButton = isallIndividualsRadioButton;
        this.ismultimediaCheckBox = ismultimediaCheckBox;
        this.isincludePrivateFactsCheckBox = isincludePrivateFactsCheckBox;
        this.isincludePrivateNotesCheckBox = isincludePrivateNotesCheckBox;
        this.isprivatiseLivingPeopleCheckBox = isprivatiseLivingPeopleCheckBox;

        this.individuals = individuals;
    }

    @Override
    public Void doInBackground() {

        showBlockingDialog();
        setMessage("Start Writing GEDCOM File.");
        setProgress(0);

        try {
            setMessage("Writing GEDCOM file...");

            gedcomWriter = new GedcomWriter();
            // The listener is added before write, so progress events fired during writing reach
            // propertyChange, and gedcomWriter is already assigned when they arrive.
            gedcomWriter.addPropertyChangeListener(this);
            // check whether to write all or some of the selected individuals
            if (!isallIndividualsRadioButton) {
                gedcomWriter.setSelectedIndividuals(individuals);
            }
            gedcomWriter.setIncludeMultimediaLinks(ismultimediaCheckBox);
            gedcomWriter.setIncludePrivateFacts(isincludePrivateFactsCheckBox);
            gedcomWriter.setIncludePrivateNotes(isincludePrivateNotesCheckBox);
            gedcomWriter.setSetIndividualPrivate(isprivatiseLivingPeopleCheckBox);
            // A SQLException shows an error dialog and is then rethrown, so the outer catch sets
            // the failure message and exported stays false.
            try {
                gedcomWriter.write(file, characterSet);

            } catch (SQLException e) {
                JOptionPane.showMessageDialog(null
                        , "Sorry, system error occurred while exporting a GEDCOM file."
                        , "Try again"
                        , JOptionPane.ERROR_MESSAGE);
                throw e;
            }

            // Progress is forced to 100 after write, whatever the writer last reported.
            setProgress(100);
            exported = true;
            message = "The Export was successful";

        } catch (Exception ex) {
            // Any failure, including the rethrown SQLException, ends here with exported still
            // false.
            message = "Failed to Export this GEDCOM file.";
            logger.log(Level.WARNING, "failed to Export gedcom properly", ex);
        }
        return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Every event from the writer, whatever its property name, copies the writer's current
        // progress into this task.
        setProgress(gedcomWriter.getProgress());
    }

    public boolean isExported() {
        return exported;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
