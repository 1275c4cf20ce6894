// Stands in for the EAC agent's file utilities (copy, backup, rollback, directory listing), done on
// this machine.
package standin.eac;

import com.midadex.eac.client.FilePathType;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The file work of the utilities. Every host is this machine.
 */
final class FileWork {

    private static final String STAMP_FORMAT = "yyyy_MM_dd.HH_mm_ss";
    private static final Pattern STAMP = Pattern.compile("\\d{4}_\\d{2}_\\d{2}\\.\\d{2}_\\d{2}_\\d{2}(_\\d+)?");

    private FileWork() {
    }

    /**
     * Copies a file, a directory (recursive only) or the matches of a wildcard in the last path
     * segment (written "\*" or "*") into the destination directory, which is made if missing.
     * A wildcard without matches copies nothing.
     * @return how many entries were copied
     */
    static int copy(String sourcePath, String destinationPath, boolean recursive) throws IOException {
        String src = trimEnd(sourcePath.replace("\\*", "*").replace("\\?", "?"));
        File dest = new File(destinationPath);
        int slash = src.lastIndexOf('/');
        String last = src.substring(slash + 1);
        List<File> sources = new ArrayList<File>();
        if (last.contains("*") || last.contains("?")) {
            File dir = new File(slash < 0 ? "." : slash == 0 ? "/" : src.substring(0, slash));
            if (!dir.isDirectory()) {
                throw new IOException("No such directory: " + dir);
            }
            PathMatcher glob = FileSystems.getDefault().getPathMatcher("glob:" + last);
            File[] children = dir.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                if (glob.matches(child.toPath().getFileName()) && (recursive || child.isFile())) {
                    sources.add(child);
                }
            }
        } else {
            File file = new File(src);
            if (!file.exists()) {
                throw new IOException("No such file or directory: " + file);
            }
            if (file.isDirectory() && !recursive) {
                throw new IOException(file + " is a directory and the copy is not recursive");
            }
            sources.add(file);
        }
        Files.createDirectories(dest.toPath());
        for (File source : sources) {
            copyTree(source.toPath(), new File(dest, source.getName()).toPath());
        }
        return sources.size();
    }

    /**
     * Archives a directory to a timestamped sibling (by rename, then an empty directory is made
     * again, or by copy) and deletes the oldest archives beyond numBackups. A missing directory is
     * left alone.
     * @return what was done
     */
    static String backup(String dirName, int numBackups, boolean move) throws IOException {
        File dir = new File(trimEnd(dirName));
        if (!dir.isDirectory()) {
            return "nothing to archive: " + dir + " does not exist";
        }
        String stamp = new SimpleDateFormat(STAMP_FORMAT).format(new Date());
        File archive = new File(dir.getPath() + "." + stamp);
        for (int i = 1; archive.exists(); i++) {
            archive = new File(dir.getPath() + "." + stamp + "_" + i);
        }
        if (move) {
            Files.move(dir.toPath(), archive.toPath());
            Files.createDirectories(dir.toPath());
        } else {
            copyTree(dir.toPath(), archive.toPath());
        }
        List<File> archives = archives(dir);
        StringBuilder ret = new StringBuilder((move ? "moved " : "copied ") + dir + " to " + archive.getName());
        while (numBackups > 0 && archives.size() > numBackups) {
            File oldest = archives.remove(0);
            delete(oldest.toPath());
            ret.append(", deleted ").append(oldest.getName());
        }
        return ret.toString();
    }

    /**
     * Moves a directory aside to "&lt;dir&gt;.unwanted" (replacing an older one) and puts its
     * newest archive in its place.
     * @return what was done
     */
    static String rollback(String dirName) throws IOException {
        File dir = new File(trimEnd(dirName));
        List<File> archives = archives(dir);
        if (archives.isEmpty()) {
            throw new IOException("No archive of " + dir + " to roll back to");
        }
        File newest = archives.get(archives.size() - 1);
        File unwanted = new File(dir.getPath() + ".unwanted");
        if (dir.exists()) {
            delete(unwanted.toPath());
            Files.move(dir.toPath(), unwanted.toPath());
        }
        Files.move(newest.toPath(), dir.toPath());
        return "restored " + dir + " from " + newest.getName();
    }

    /**
     * @return one entry per child of the directory (none if it does not exist)
     */
    static FilePathType[] list(String dirName) {
        File[] children = new File(dirName).listFiles();
        if (children == null) {
            return new FilePathType[0];
        }
        Arrays.sort(children);
        FilePathType[] ret = new FilePathType[children.length];
        for (int i = 0; i < children.length; i++) {
            ret[i] = new FilePathType();
            ret[i].setPath(children[i].getAbsolutePath());
            ret[i].setDirectory(children[i].isDirectory());
        }
        return ret;
    }

    /** The archives of a directory, oldest first. */
    private static List<File> archives(File dir) {
        List<File> ret = new ArrayList<File>();
        File parent = dir.getAbsoluteFile().getParentFile();
        String prefix = dir.getName() + ".";
        File[] siblings = parent == null ? null : parent.listFiles();
        if (siblings != null) {
            for (File sibling : siblings) {
                String name = sibling.getName();
                if (name.startsWith(prefix) && STAMP.matcher(name.substring(prefix.length())).matches()) {
                    ret.add(sibling);
                }
            }
        }
        ret.sort((a, b) -> stampKey(a, prefix).compareTo(stampKey(b, prefix)));
        return ret;
    }

    /** Sorts "…_ss" before "…_ss_1" before "…_ss_10". */
    private static String stampKey(File archive, String prefix) {
        String stamp = archive.getName().substring(prefix.length());
        int extra = stamp.length() > 19 ? Integer.parseInt(stamp.substring(20)) : 0;
        return stamp.substring(0, 19) + String.format("%06d", extra);
    }

    private static String trimEnd(String path) {
        String ret = path;
        while (ret.length() > 1 && (ret.endsWith("/") || ret.endsWith("\\"))) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void delete(Path path) throws IOException {
        if (!Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        if (Files.isDirectory(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            File[] children = path.toFile().listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child.toPath());
                }
            }
        }
        Files.delete(path);
    }
}
