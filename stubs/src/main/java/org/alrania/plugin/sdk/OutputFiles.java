// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The files a plug-in hands back, each with the input file it came from.
 */
public final class OutputFiles {

    private final Map<File, InputFile> files = new LinkedHashMap<File, InputFile>();

    public void add(File output, InputFile input) {
        files.put(output, input);
    }

    /** @return the output files in the order they were added, each with its input */
    public Map<File, InputFile> getFiles() {
        return files;
    }
}
