// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk.pipeline;

public enum PluginResult {
    SUCCESS
}
