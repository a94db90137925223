// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk.pipeline;

import java.util.Properties;

import org.alrania.plugin.sdk.DataElements;

public final class PipelinePluginContext {

    private final DataElements dataElements;

    public PipelinePluginContext(Properties job) {
        dataElements = new DataElements(job);
    }

    public DataElements getDataElements() {
        return dataElements;
    }
}
