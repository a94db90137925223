// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk.pipeline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Logger;

import org.alrania.plugin.sdk.InputFile;

public abstract class PipelinePlugin {

    private static final String INPUT_FILES = "InputFiles";

    public abstract PluginResult run(PipelinePluginInput input, PipelinePluginOutput output,
            PipelinePluginContext context) throws Exception;

    protected Logger getLogger(PipelinePluginContext context, String name) {
        return Logger.getLogger(name);
    }

    /**
     * Does the host's part: reads the job as properties from standard input, each a data element,
     * except InputFiles, the input paths separated by the path separator; runs the plug-in and
     * prints each output file with its input, then the result. On an exception it prints the
     * message and exits with status 1.
     */
    public final void run() {
        try {
            Properties job = new Properties();
            job.load(System.in);
            List<InputFile> inputs = new ArrayList<InputFile>();
            for (String path : Objects.toString(job.remove(INPUT_FILES), "").split(File.pathSeparator)) {
                if (!path.isEmpty()) {
                    inputs.add(new InputFile(new File(path)));
                }
            }
            PipelinePluginOutput output = new PipelinePluginOutput();
            PluginResult result = run(new PipelinePluginInput(inputs), output, new PipelinePluginContext(job));
            for (Map.Entry<File, InputFile> file : output.getOutputFiles().getFiles().entrySet()) {
                System.out.println(file.getKey() + " <- " + file.getValue().getFile());
            }
            System.out.println(result);
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
