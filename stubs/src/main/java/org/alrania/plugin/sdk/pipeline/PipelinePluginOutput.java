// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk.pipeline;

import org.alrania.plugin.sdk.OutputFiles;

public final class PipelinePluginOutput {

    private final OutputFiles outputFiles = new OutputFiles();

    public OutputFiles getOutputFiles() {
        return outputFiles;
    }
}
