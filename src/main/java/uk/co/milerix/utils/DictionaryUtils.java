package uk.co.milerix.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import uk.co.milerix.application.config.Config;

/*
 * The user's own spell-check words (the Dictionary tab of the preferences),
 * kept one word a line in customWords.txt in the program's settings folder.
 */
public class DictionaryUtils
{

    private static final Logger logger = Logger.getLogger(DictionaryUtils.class.getName());

    private static final String CUSTOM_WORDS_FILE_NAME = "customWords.txt";

    /**
     * Method getCustomWords()
     * @return the user's own words, empty if there are none yet
     */
    public static List<String> getCustomWords()
    {
        List<String> words = new ArrayList<String>();
        File directory = Config.getApplicationDirectory();
        File file = directory == null ? null : new File(directory, CUSTOM_WORDS_FILE_NAME);
        if (file == null || !file.isFile())
        {
            return words;
        }
        try
        {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            {
                if (!line.trim().isEmpty())
                {
                    words.add(line.trim());
                }
            }
        }
        catch (IOException ex)
        {
            logger.log(Level.WARNING, "failed to read the custom words", ex);
        }
        return words;
    }

    /**
     * Method saveCustomWords()
     * Writes the user's own words with the words added and removed in the
     * preferences (a word added and removed again counts once each way).
     * @param addedWords the words added
     * @param removedWords the words removed
     */
    public static void saveCustomWords(List<String> addedWords, List<String> removedWords)
    {
        File directory = Config.getApplicationDirectory();
        if (directory == null || (addedWords.isEmpty() && removedWords.isEmpty()))
        {
            return;
        }
        List<String> words = getCustomWords();
        words.addAll(addedWords);
        for (String word : removedWords)
        {
            words.remove(word);
        }
        try
        {
            directory.mkdirs();
            Files.write(new File(directory, CUSTOM_WORDS_FILE_NAME).toPath(), words, StandardCharsets.UTF_8);
        }
        catch (IOException ex)
        {
            logger.log(Level.WARNING, "failed to save the custom words", ex);
        }
    }
}
