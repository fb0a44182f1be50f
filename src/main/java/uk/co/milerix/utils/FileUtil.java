package uk.co.milerix.utils;

import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.imgscalr.Scalr;

/*
 * File helpers: reading images (scaled down on the way in), tiled backgrounds,
 * and the zip archives of backups.
 */
public class FileUtil
{

    private static final Logger logger = Logger.getLogger(FileUtil.class.getName());

    /**
     * Method isImage(File file)
     * @return true if the file is an image the program can read
     */
    public static boolean isImage(File file)
    {
        if (!file.isFile())
        {
            return false;
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(file))
        {
            return in != null && ImageIO.getImageReaders(in).hasNext();
        }
        catch (IOException ex)
        {
            logger.log(Level.WARNING, "failed to read " + file, ex);
            return false;
        }
    }

    /**
     * Method getImage(File file, Dimension size)
     * Reads an image; when size is given, a larger image is read subsampled and
     * scaled down to fit into size.
     * @return the image, null if the file cannot be read as one
     */
    public static BufferedImage getImage(File file, Dimension size)
    {
        try (ImageInputStream in = ImageIO.createImageInputStream(file))
        {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext())
            {
                return null;
            }
            ImageReader reader = readers.next();
            try
            {
                reader.setInput(in, true, true);
                ImageReadParam param = reader.getDefaultReadParam();
                if (size != null)
                {
                    // skip pixels while reading so that a large image does not fill the memory
                    int step = Math.min(reader.getWidth(0) / size.width, reader.getHeight(0) / size.height);
                    if (step > 1)
                    {
                        param.setSourceSubsampling(step, step, 0, 0);
                    }
                }
                BufferedImage image = reader.read(0, param);
                if (size != null && (image.getWidth() > size.width || image.getHeight() > size.height))
                {
                    image = Scalr.resize(image, Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC, size.width, size.height, Scalr.OP_ANTIALIAS);
                }
                return image;
            }
            finally
            {
                reader.dispose();
            }
        }
        catch (IOException | RuntimeException ex)
        {
            logger.log(Level.WARNING, "failed to read the image " + file, ex);
            return null;
        }
    }

    /** A paint that repeats the image over the whole area. */
    public static Paint getTiledPaint(BufferedImage image)
    {
        return new TexturePaint(image, new Rectangle(0, 0, image.getWidth(), image.getHeight()));
    }

    /**
     * Method zipDir(String dir, String zipFile)
     * Writes everything in the folder dir, with paths relative to it, into the archive zipFile.
     */
    public static void zipDir(String dir, String zipFile) throws IOException
    {
        final Path root = new File(dir).toPath();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile)); Stream<Path> paths = Files.walk(root))
        {
            for (Path path : (Iterable<Path>) paths.sorted()::iterator)
            {
                if (path.equals(root))
                {
                    continue;
                }
                String name = root.relativize(path).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(path))
                {
                    out.putNextEntry(new ZipEntry(name + "/"));
                }
                else
                {
                    out.putNextEntry(new ZipEntry(name));
                    Files.copy(path, out);
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Method unzipFileIntoDirectory(String zipFile, String dir)
     * Extracts the archive into the folder dir (created if needed); entries that
     * would land outside dir are refused.
     * @return true if the whole archive was extracted
     */
    public static boolean unzipFileIntoDirectory(String zipFile, String dir)
    {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile)))
        {
            File base = new File(dir).getCanonicalFile();
            base.mkdirs();
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null)
            {
                File target = new File(base, entry.getName()).getCanonicalFile();
                if (!target.toPath().startsWith(base.toPath()))
                {
                    throw new IOException("Invalid entry in the archive: " + entry.getName());
                }
                if (entry.isDirectory())
                {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target))
                {
                    int count;
                    while ((count = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, count);
                    }
                }
            }
            return true;
        }
        catch (IOException ex)
        {
            logger.log(Level.SEVERE, "failed to unzip " + zipFile, ex);
            return false;
        }
    }
}
