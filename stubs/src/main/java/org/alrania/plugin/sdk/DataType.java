// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk;

public enum DataType {
    STRING, BOOLEAN
}
