// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk;

import java.io.File;

public final class InputFile {

    private final File file;

    public InputFile(File file) {
        this.file = file.getAbsoluteFile();
    }

    /** @return the absolute file */
    public File getFile() {
        return file;
    }
}
