// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk.pipeline;

import java.util.List;

import org.alrania.plugin.sdk.InputFile;
import org.alrania.plugin.sdk.InputFiles;

public final class PipelinePluginInput {

    private final InputFiles inputFiles;

    public PipelinePluginInput(List<InputFile> files) {
        inputFiles = new InputFiles(files);
    }

    public InputFiles getInputFiles() {
        return inputFiles;
    }
}
