/*
 * Runs the reports screen. The constructor builds a ReportsPanel with a TreeViewJRViewer in its
 * centre and offers three report generators. The user picks a root individual and which fact types
 * to include, and the controller runs report generation, PDF or RTF export and printing off the
 * event thread. Calls share three fields: root, set by setRootPerson or selectIndividual;
 * factTypes, loaded lazily and merged on each generate; and jp, the last generated print. The
 * export methods read jp and beforeViewChanges clears it. Print-button state is pushed to the
 * AppController looked up in Config.controllers.
 */
package uk.co.milerix.controllers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.reports.AbstractReport;
import uk.co.milerix.reports.FamilyReportGenerator;
import uk.co.milerix.reports.IndividualReportGenerator;
import uk.co.milerix.reports.NarrativeReportGenerator;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.ExportPDFTask;
import uk.co.milerix.tasks.ExportRTFTask;
import uk.co.milerix.tasks.GenerateReportTask;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.ReportsPanel;
import uk.co.milerix.views.TreeViewJRViewer;
import uk.co.milerix.views.dialogs.IncludeReportFactTypeDialog;
import uk.co.milerix.views.dialogs.SelectIndividualDialog;

/**
 * This is the controller for the ReportsPanel
 *
 */
public class ReportController implements ViewListener {
	
	private static final Logger logger = Logger.getLogger(ReportController.class.getName());
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static ReportController instance = null;
	private ReportsPanel view;
	private TreeViewJRViewer reportViewer;
	/**
	 * Last generated report. It is written when a GenerateReportTask finishes, read by exportPDF
	 * and exportRTF, and set to null by beforeViewChanges.
	 */
	private JasperPrint jp;
	/**
	 * Individual the report is built around, passed to GenerateReportTask.
	 */
	private Individual root;
	/**
	 * Fact types with a per-type selected flag; null until initFactTypes first runs, and replaced
	 * wholesale when the include dialog is saved.
	 */
	private List<FactType> factTypes;

	/**
	 * The null check and the creation share the class lock, so two threads calling at once still
	 * get one controller.
	 */
	public static ReportController getInstance() {
		synchronized (ReportController.class) {
			if (instance == null) {
				instance = new ReportController();
			}
		}
		return instance;
	}

	/**
	 * The viewer starts with no report, and the list order (individual, family, narrative) is the
	 * order offered in the panel. Each generator object is reused across runs, so options set on
	 * it in generate persist until overwritten.
	 */
	public ReportController() {
		view = new ReportsPanel(this);
		reportViewer = new TreeViewJRViewer(null, this);
		view.getContainerPanel().add(reportViewer, BorderLayout.CENTER);
		final AbstractReport individualReport = new IndividualReportGenerator();
		final AbstractReport familyReport = new FamilyReportGenerator();
		final AbstractReport narrativeReport = new NarrativeReportGenerator();
		view.setReportList(Arrays.asList(individualReport, familyReport,narrativeReport));
	}

	public JPanel getView() {
		return view;
	}

	/**
	 * Loading null empties the viewer before the root person is refreshed from the tree view.
	 */
	public void index() {
		view.initFocus();
		reportViewer.loadReport(null);
		setRootPerson();
	}

	public void onViewReady() {
	}

	public void onReportLoaded() {
		((AppController) Config.controllers.get("AppController")).setPrintButtonEnabled(true);
	}

	public void onReportUnloaded() {
		((AppController) Config.controllers.get("AppController")).setPrintButtonEnabled(false);
	}

	public void setRootPerson() {
		// Deferred with invokeLater, so root is assigned on the event thread only after pending
		// events run; a generate triggered before then still uses the previous root.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
				root = treeViewTabController.getCurrentId();
				view.setSelectedPerson(root);
			}
		});
	}

	/**
	 * An empty individual list shows a message and returns before any dialog is built.
	 */
	public void selectIndividual() {
		AppController appController = (AppController) Config.controllers.get("AppController");
		List<Individual> list = appController.getIndividuals();
		if (list.size() < 1) {
			String message = "Sorry, there is no individual in this tree.";
			JOptionPane.showMessageDialog(null, message, "Try again", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		JFrame mainFrame = Config.app.getMainFrame();

		SelectIndividualDialog dialog = new SelectIndividualDialog(mainFrame, true);

		dialog.setTitle("Select An Individual");
		dialog.setLocationRelativeTo(mainFrame);
		dialog.fillTable(list);
		dialog.setType(6);
		Main.getApplication().show(dialog);

		// The selection is read after show returns; if no row is selected, root and the panel keep
		// their previous person.
		if (dialog.isTableRowSelected()) {
			root = dialog.getSelectedIndividual();

			view.setSelectedPerson(root);
		}

		dialog.destroy();
		dialog.dispose();
	}

	/**
	 * Returns at once if AppController.canExecute is false. Otherwise it merges fact types, copies
	 * every option from the panel onto the chosen generator, and starts a background
	 * GenerateReportTask for root.
	 */
	public void generate() {
		AppController appController = (AppController) Config.controllers.get("AppController");
		if (!appController.canExecute())
			return;
		initFactTypes();
		view.getReportTitle();

		// The selected entry is one of the AbstractReport objects given to setReportList in the
		// constructor, hence the cast.
		AbstractReport report = (AbstractReport) view.getSelectedReportName();

		String type = view.getSelectedReportType();

		int generation = view.getSelectedReportGeneration();

		boolean includeMedia = view.shouldIncludeMedia();

		boolean includeNotes = view.shouldIncludeNotes();

		boolean includeAddresses = view.shouldIncludeAddresses();

		int dateFormat = view.getDateDisplayFormat();

		report.setType(type);

		report.setGeneration(generation);

		report.setIncludeMedia(includeMedia);

		report.setIncludeNotes(includeNotes);

		report.setIncludeAddresses(includeAddresses);

		report.setDateFormat(dateFormat);

		// Builds the ids of unselected fact types. For example, types 1, 2 and 3 with only 2
		// unticked give {2}.
		Set<Integer> excludedFactType = new HashSet<Integer>();
		for (FactType factType : factTypes) {
			if (!factType.getSelected())
				excludedFactType.add(factType.getId());
		}
		report.setExcludedFactTypes(excludedFactType);

		GenerateReportTask task = new GenerateReportTask(Main.getInstance(), root, report);
		task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

			@Override
			public void finished(TaskEvent<Void> event) {
				GenerateReportTask task = (GenerateReportTask) event.getSource();
				jp = task.getJasperPrint();
				if(task.isLoaded()) {
					if (jp != null) {
						reportViewer.loadReport(jp);
						view.enableToolBar(true);
						onReportLoaded();
					}
				}
				task.clear();
			}
		});
		// StatusBlocker holds user input while the task runs.
		task.setInputBlocker(new StatusBlocker(task));

		ApplicationContext ctx = Config.app.getContext();
		ctx.getTaskService().execute(task);
	}

	/**
	 * Gated by canExecute like generate. The task gets this controller as its target, and on
	 * completion an error dialog appears only if nothing was exported and the message is
	 * non-empty, so an empty message stays silent.
	 */
	public void exportAsPDF() {

		AppController appController = (AppController) Config.controllers.get("AppController");
		if (!appController.canExecute())
			return;

		ExportPDFTask task = new ExportPDFTask(Main.getInstance(), this);
		task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

			@Override
			public void finished(TaskEvent<Void> event) {
				ExportPDFTask task = (ExportPDFTask) event.getSource();
				if (!task.isExported() && !task.getMessage().isEmpty())
					JOptionPane.showMessageDialog(null, task.getMessage(), "Try again", JOptionPane.ERROR_MESSAGE);
				task.clear();
			}
		});
		task.setInputBlocker(new StatusBlocker(task));

		ApplicationContext ctx = Config.app.getContext();
		ctx.getTaskService().execute(task);
	}

	@Override
	public void exportPDF(File file) {
		// Writes jp to file as PDF through a byte output stream. Export errors are logged and
		// passed to NetworkUtils.reportError rather than thrown, so a caller cannot detect failure
		// from this method.
		final JRPdfExporter exporter = new JRPdfExporter();

		exporter.setExporterInput(new SimpleExporterInput(jp));

		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));
		try {
			exporter.exportReport();
		} catch (final Exception ex) {
			logger.log(Level.SEVERE, "exception while exporting pdf file", ex);
			NetworkUtils.reportError(ex, false);
		}
	}

	/**
	 * Same task-and-listener flow as exportAsPDF, but it does not check canExecute first.
	 */
	public void exportAsRTF() {

		ExportRTFTask task = new ExportRTFTask(Main.getInstance(), this);
		task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

			@Override
			public void finished(TaskEvent<Void> event) {
				ExportRTFTask task = (ExportRTFTask) event.getSource();
				if (!task.isExported() && !task.getMessage().isEmpty())
					JOptionPane.showMessageDialog(null, task.getMessage(), "Try again", JOptionPane.ERROR_MESSAGE);
				task.clear();
			}
		});
		task.setInputBlocker(new StatusBlocker(task));

		ApplicationContext ctx = Config.app.getContext();
		ctx.getTaskService().execute(task);
	}

	public void exportRTF(File file) {
		final JRRtfExporter exporter = new JRRtfExporter();

		exporter.setExporterInput(new SimpleExporterInput(jp));

		// RTF is written through a character writer, unlike the byte stream used for PDF.
		exporter.setExporterOutput(new SimpleWriterExporterOutput(file));
		try {
			exporter.exportReport();
		} catch (final Exception ex) {
			logger.log(Level.SEVERE, "exception while exporting rtf file", ex);
			NetworkUtils.reportError(ex, false);
		}
	}

	/**
	 * Disables the toolbar and print button, drops jp and empties the viewer before the view is
	 * switched. Any exception here is ignored so the switch continues.
	 */
	public void beforeViewChanges() {
		try {
			view.enableToolBar(false);
			onReportUnloaded();
			jp = null;
			reportViewer.clear();
		} catch (final Exception ex) {

		}
	}

	public void onSyncChanged() {
		setRootPerson();
	}

	/**
	 * A positive divider location puts the show/hide button in its true state; 0 or less puts it
	 * in its false state.
	 */
	public void onDividerDragged(Integer location) {
		if (location > 0)
			view.toggleShowAndHideButton(true);
		else
			view.toggleShowAndHideButton(false);
	}

	/**
	 * Printing runs on a new thread so the caller returns at once. The print button is disabled
	 * for the duration and re-enabled in finally, whether printing succeeds or fails.
	 */
	public void print() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					((AppController) Config.controllers.get("AppController")).setPrintButtonEnabled(false);
					reportViewer.print();
				} catch (final Exception ex) {
					logger.log(Level.SEVERE, "failed to print this report", ex);
					NetworkUtils.reportError(ex, false);
				} finally {
					((AppController) Config.controllers.get("AppController")).setPrintButtonEnabled(true);
				}
			}
		});
		thread.start();
	}

	public void onCanvasColourChanged(Color color) {
		setCanvasColour(color);
	}

	public void setCanvasColour(Color color) {
		reportViewer.setCanvasBackground(color);
	}

	/**
	 * The first call loads every record and marks each selected. Later calls add only records
	 * whose id is not yet held, also selected, so earlier user choices survive. For example, held
	 * ids {1,2} and stored {1,2,5} add only 5. On SQLException the list is left as it was.
	 */
	private List<FactType> initFactTypes() {

		try {
			if (factTypes == null) {
				FactTypeDao factTypeDao = FactTypeDao.getInstance();
				factTypes = factTypeDao.getFactTypeRecords();
				for (FactType factType : factTypes) {
					factType.setSelected(new Boolean(true));
				}
			} else {
				FactTypeDao factTypeDao = FactTypeDao.getInstance();
				for (FactType factType : factTypeDao.getFactTypeRecords()) {
					boolean isDefined = false;
					for (FactType original : factTypes) {
						if (factType.getId() == original.getId()) {
							isDefined = true;
							break;
						}
					}
					if (!isDefined) {
						factType.setSelected(new Boolean(true));
						factTypes.add(factType);
					}
				}
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "sql exception occurred", ex);
			NetworkUtils.reportError(ex, true);
		}
		return factTypes;
	}

	/**
	 * Calls addResiFactType first and aborts without a dialog if that fails. It then merges fact
	 * types and edits them in the dialog, adopting the dialog's list only when it reports saved.
	 */
	public void launchIncludeFactTypeDialog() {
		FactTypeDao factTypeDao = FactTypeDao.getInstance();
		try {
			factTypeDao.addResiFactType();
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "sql exception occurred", ex);
			NetworkUtils.reportError(ex, true);
			return;
		}
		initFactTypes();

		JFrame mainFrame = Config.app.getMainFrame();

		IncludeReportFactTypeDialog dialog = new IncludeReportFactTypeDialog(mainFrame, true);

		dialog.setTitle("Include Fact Type Data");
		dialog.setLocationRelativeTo(mainFrame);
		dialog.setModelData(factTypes);

		Main.getApplication().show(dialog);

		if (dialog.isSaved())
			factTypes = dialog.getModelData();

		dialog.dispose();
	}
}
