/*
 * Accepts regular files whose name ends in lowercase ".m4a"; the match is case-sensitive, so
 * "a.M4A" is rejected.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

public final class M4aFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".m4a");
    }
}
