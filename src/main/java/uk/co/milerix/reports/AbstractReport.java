/*
 * Holds shared report settings and builds the pieces a report needs for one individual: a
 * birth–death date line, numbered citation superscripts and a portrait image file. Citation
 * numbering state lives in the citations list and citationMap. generate resets that state, so it
 * should run before getDate or getFactCitationSuperscript for each new individual, or numbers
 * carry over from the previous run. Image lookup tries the individual's own image, then linked
 * media, then bundled default pictures. Default pictures are copied from the classpath into the
 * application directory when they are absent there.
 */
package uk.co.milerix.reports;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.io.FileUtils;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Source;
import uk.co.milerix.reports.models.Citation;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.NetworkUtils;

public class AbstractReport {

    private static final Logger logger = Logger.getLogger(AbstractReport.class.getName());

    private String type;
    private int generation;
    protected int dateFormat;
    protected boolean includeNotes = true;
    protected boolean includeMedia = true;
    protected boolean includeAddresses = true;
    protected Set<Integer> excludedFactTypes;
    /**
     * Ordered citation entries; an entry's position plus one equals the number stored for its fact
     * in citationMap.
     */
    protected List<Citation> citations;
    /**
     * Maps a fact to its citation number, so the same fact asked for twice gets the same
     * superscript without another database query.
     */
    protected Map<Fact, Integer> citationMap;
    /**
     * Opaque light grey used only for the trial banner text colour.
     */
    protected Color textColour = new Color(180, 180, 180, 255);
    
    /**
     * Creates or empties both citation collections so numbering restarts at 1 for this individual.
     */
    public JasperPrint generate(Individual individual) {
        
        if(citationMap == null)
        {
            citationMap = new HashMap<>();
        }
        else{
            citationMap.clear();
        }
        
        if(citations == null)
        {
            citations = new ArrayList<>();
        }
        else
        {
            citations.clear();
        }
        
        return null;
    }

    public String getFreeTrialText() {
        AppController appController = (AppController) Config.controllers.get("AppController");
        // With alpha 255 the hex string has eight digits, e.g. "ffb4b4b4"; dropping the first two
        // leaves the RGB part "b4b4b4" for the forecolor attribute.
        String c = Integer.toHexString(textColour.getRGB());
        c = c.substring(2, c.length());
        // Without a trial licence the result is an empty string, so callers can always append it.
        return appController.hasTrialLicence() ? 
                "<style size=\"20\" forecolor=\"#" + c + "\">" + 
                "Generated using TreeView Free Edition" + "\n" + 
                "Please purchase a license to remove this message" + 
                "</style>" : "";
    }
    
    /**
     * Returns superscript markup with the fact's citation number, or an empty string when the fact
     * is null or has no usable source. On first use it registers a new numbered citation whose
     * details are the joined source titles.
     */
    public String getFactCitationSuperscript(Fact fact) {
        String factCitation = "";
        
        if(fact == null){
            return factCitation;
        }
        
        // A freshly created map cannot hold the fact, so that branch falls through to the query.
        if (citationMap ==null){
            citationMap = new HashMap<>();
        }
        else if(citationMap.containsKey(fact))
        {
            factCitation = "<sup>" + citationMap.get(fact) + "</sup><sub> </sub>";
            return factCitation;
        }
        
        try {
            // Fetches citations linked to this fact id under type "f"; each citation's source is
            // then loaded one by one.
            List<uk.co.milerix.entities.Citation> cs = CitationDao.getInstance().getRecordsByTypeId("f", fact.getId());
            for(uk.co.milerix.entities.Citation c : cs)
            {
                int sourceId = c.getSourceId();
                Source source = SourceDao.getInstance().getRecordById(sourceId);
                // Citations whose source record is missing are skipped rather than producing an
                // empty title.
                if(source == null)
                {
                    continue;
                }
                
                // Titles are joined with semicolons, e.g. sources "Census" and "Parish Register"
                // give "Census;Parish Register".
                if(!factCitation.isEmpty())
                    factCitation += ";";
                factCitation += source.getTitle().trim();
            }
        }
        catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
        
        if(!factCitation.isEmpty())
        {
            if(citations == null)
            {
                citations = new ArrayList<>();
            }
            
            // The next number follows the list size, e.g. with two citations already recorded this
            // fact becomes "3." in the list and "<sup>3</sup>" in the text.
            int size = citations.size() + 1;
            Citation citation = new Citation();
            citation.setId(Integer.toString(size) + ".");
            citation.setDetails(factCitation);
            citations.add(citation);
            citationMap.put(fact, size);
            factCitation = "<sup>" + size + "</sup><sub> </sub>";
        }
        return factCitation;
    }
    
    /**
     * Builds "birth - death", each side followed by its citation superscript; a missing fact gives
     * an empty side, so with neither fact the result is " - ". Each call may add entries to the
     * citation list.
     */
    public String getDate(Individual individual) {
        Fact birth = individual.getBirth();
        Fact death = individual.getDeath();
        
        // show birth date or an empty string otherwise
        String birthStr = birth != null ? birth.getRecognisedDate() == 1 ? birth.getChartFormattedDate(dateFormat) : birth.getStringDate() : "";
        birthStr = birthStr + getFactCitationSuperscript(birth);
        // show death date or an empty string otherwise
        String deathStr = death != null ? death.getRecognisedDate() == 1 ? death.getChartFormattedDate(dateFormat) : death.getStringDate() : "";
        deathStr = deathStr + getFactCitationSuperscript(death);
        
        return birthStr + " - " + deathStr;
        
    }

    /**
     * Returns the individual's image file if it exists, otherwise a default picture chosen by sex;
     * a null individual gets the unknown picture.
     */
    protected File getImage(Individual individual) {
        // retrieve picture
        String imagePath = individual != null ? individual.getImage() : "";
        File file = null;
        // Media links are consulted only when no image is set on the individual, and only the
        // first linked item is used.
        if (individual != null && individual.getImage().isEmpty()) {
            MediaDao mediaDao = MediaDao.getInstance();
            List<Media> media = null;
            try {
                media = mediaDao.getLinkRecordsByTypeId("i", individual.getId());
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }
            
            if (media != null && !media.isEmpty()) {
                file = new File(media.get(0).getAddress());
                // The thumbnail replaces the path when the media file is missing or is an image.
                if(!file.exists() || FileUtil.isImage(file))
                    imagePath = media.get(0).getThumbAddress();
            }
        }        

        // A set path that does not exist on disk falls back to the unknown picture, not to the
        // sex-based one.
        if (individual != null && !imagePath.isEmpty()) {
            file = new File(imagePath);
            if (file.exists()) {
                return file;
            } else {
                file = getImageFile("unknown");
            }
        } else if (individual != null && "F".equals(individual.getSex())) {
            file = getImageFile("female");
        } else if (individual != null && "M".equals(individual.getSex())) {
            file = getImageFile("male");
        } else {
            file = getImageFile("unknown");
        }
        
        return file;
    }

    /**
     * Maps "female" and "male" to their PNGs and any other type to unknown.jpg under the
     * application's images folder. Returns null only when there is no application directory.
     */
    public File getImageFile(String type) {
        File file = Config.getApplicationDirectory();
        
        if(file == null)
            return null;
        
        String appImagePath = file.getAbsolutePath() + File.separator + "images" + File.separator;
        String imagePath;

        if (type.equals("unknown")) {
            appImagePath += "unknown.jpg";            
            imagePath = "unknown.jpg";
        } else if (type.equals("female")) {
            appImagePath += "female.png";
            imagePath = "female.png";
        } else if (type.equals("male")) {
            appImagePath += "male.png";
            imagePath = "male.png";
        } else {
            appImagePath += "unknown.jpg";
            imagePath = "unknown.jpg";
        }

        File img = new File(appImagePath);
        if (img.exists()) {
            return img;
        } else // copy to user image location to use in charts
        {
            // A missing picture is copied from the bundled resources. If the resource is absent or
            // the copy fails, the returned File points to a path that may not exist.
            try {
                URL url = getClass().getClassLoader().getResource("uk/co/milerix/views/resources/treeviews/" + imagePath);
                if (url != null) {
                    FileUtils.copyURLToFile(url, img);
                }
            } catch (IOException ex) {
                logger.log(Level.WARNING, "failed to copy image to the path", ex);
                NetworkUtils.reportError(ex, false);
            }
        }

        return new File(appImagePath);
        
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getGeneration() {
        return generation;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public boolean isIncludeNotes() {
        return includeNotes;
    }

    public void setIncludeNotes(boolean includeNotes) {
        this.includeNotes = includeNotes;
    }

    public boolean isIncludeMedia() {
        return includeMedia;
    }

    public void setIncludeMedia(boolean includeMedia) {
        this.includeMedia = includeMedia;
    }

    public boolean isIncludeAddresses() {
        return includeAddresses;
    }

    public void setIncludeAddresses(boolean includeAddresses) {
        this.includeAddresses = includeAddresses;
    }
    
    /**
     * Creates an empty set on first access so callers can add to it directly. After the setter
     * stores null, the next call creates a fresh set.
     */
    public Set<Integer> getExcludedFactTypes() {
        if (excludedFactTypes == null) {
            excludedFactTypes = new HashSet<>();
        }
        return excludedFactTypes;
    }

    public void setExcludedFactTypes(Set<Integer> excludedFactTypes) {
        this.excludedFactTypes = excludedFactTypes;
    }
    
}
