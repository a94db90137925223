// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk;

import java.util.List;

public final class InputFiles {

    private final List<InputFile> files;

    public InputFiles(List<InputFile> files) {
        this.files = files;
    }

    public List<InputFile> getFiles() {
        return files;
    }
}
