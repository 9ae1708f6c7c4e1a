/*
 * Lists local files as named sources and opens them by path for the Tika reading in the base
 * class. getSources expands each location: a folder recursively, anything else as a glob in its
 * parent folder. Each file is checked against the modification time filter through isPassedOver. A
 * TreeMap keeps the sources in name order, so documents come out sorted by name, and a later file
 * with the same name replaces an earlier one.
 */
package com.a9.cloudsearch.fs;

import com.a9.cloudsearch.csimport.CSImportDataSourceConfigImplBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Local files: each location is a file, a folder whose files are all read, or a file name with
 * wildcards (* and ?) in an existing folder.
 */
public class FSSourceConfig extends CSImportDataSourceConfigImplBase {
    private final String[] locations;

    public FSSourceConfig(String[] locations) {
        this.locations = locations;
    }

    /**
     * A file in a folder is named by its path in that folder, any other file by its file name.
     */
    public Map<String, String> getSources() throws IOException {
        Map<String, String> sources = new TreeMap<String, String>();
        for (String location : locations) {
            Path path = Paths.get(location);
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    // Casting the method reference to Iterable lets a plain for loop walk the
                    // stream, where addSource may throw IOException; a forEach lambda could not.
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        // A folder "docs" holding docs/sub/a.txt names that file "sub/a.txt", with
                        // the platform separator.
                        addSource(sources, path.relativize(file).toString(), file);
                    }
                }
            } else {
                // A bare pattern such as "*.csv" has no parent, so it is matched in the current
                // folder.
                Path folder = path.getParent() == null ? Paths.get(".") : path.getParent();
                int count = 0;
                if (Files.isDirectory(folder)) {
                    // The file-name part serves as a glob pattern, so a plain name matches only
                    // itself.
                    try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, path.getFileName().toString())) {
                        for (Path file : files) {
                            if (Files.isRegularFile(file)) {
                                addSource(sources, file.getFileName().toString(), file);
                                count++;
                            }
                        }
                    }
                }
                // count includes files that the time filter passes over, so a location whose files
                // are all filtered out does not throw. Folder locations never throw here, even
                // when empty.
                if (count == 0) {
                    throw new IllegalArgumentException("No file matches the source " + location);
                }
            }
        }
        return sources;
    }

    private void addSource(Map<String, String> sources, String name, Path file) throws IOException {
        // The path string is the location that openSource receives later.
        if (!isPassedOver(file.toString(), Files.getLastModifiedTime(file).toMillis())) {
            sources.put(name, file.toString());
        }
    }

    protected InputStream openSource(String location) throws IOException {
        return new FileInputStream(location);
    }
}
