/*
 * File chooser filter that accepts every folder, so the user can still navigate, and any file
 * whose extension, as returned by Utils.getExtension, equals one of the given extensions ignoring
 * case.
 */
package uk.co.milerix.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/*
 * File chooser filter that shows folders and the files with the given extensions.
 */
public class GenericFileFilter extends FileFilter
{

    private final String[] extensions;
    private final String description;

    public GenericFileFilter(String[] extensions, String description)
    {
        this.extensions = extensions;
        this.description = description;
    }

    @Override
    public boolean accept(File file)
    {
        if (file.isDirectory())
        {
            return true;
        }
        String extension = Utils.getExtension(file);
        // A file with no extension is rejected.
        if (extension != null)
        {
            for (String allowed : extensions)
            {
                if (allowed.equalsIgnoreCase(extension))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getDescription()
    {
        return description;
    }
}
