/*
 * Accepts a directory entry only when its name exactly and case-sensitively equals the name of the
 * File given at construction. The directory argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class FileNameMatcher implements FilenameFilter
{
    private File fsElement;

    FileNameMatcher(File fsElement)
    {
        this.fsElement = fsElement;
    }

    public final boolean accept(File dir, String name)
    {
        return name.equals(this.fsElement.getName());
    }
}
