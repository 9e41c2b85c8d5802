package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Checks that a FileNameMatcher built from a File in another directory accepts only the entry with
 * exactly that name, so a longer name, the same name in other case and a different name are all
 * refused.
 */
public class FileNameMatcherTest
{
    @Test
    public void listsOnlyTheEntryWithThatName() throws Exception
    {
        File dir = Files.createTempDirectory("match").toFile();
        for (String name : new String[] {"a.txt", "a.txt.bak", "A.TXT", "b.txt"})
        {
            new File(dir, name).createNewFile();
        }
        assertArrayEquals(new String[] {"a.txt"}, dir.list(new FileNameMatcher(new File("elsewhere", "a.txt"))));
    }
}
