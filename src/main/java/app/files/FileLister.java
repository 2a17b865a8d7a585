/*
 * Exposes FileWalker.listFiles as a public static call, passing the folder, glob, depth limit and
 * visitor adapter through unchanged.
 */
package app.files;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public final class FileLister extends FileWalker {
    public static List listFiles(Path folder, String glob, int maxDepth, Object fileVisitorAdapter) throws IOException {
        return FileWalker.listFiles(folder, glob, maxDepth, fileVisitorAdapter);
    }
}
