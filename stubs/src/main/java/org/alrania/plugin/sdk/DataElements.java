// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk;

import java.util.Properties;

/**
 * The job's data elements, each a property of that name.
 */
public final class DataElements {

    private final Properties job;

    public DataElements(Properties job) {
        this.job = job;
    }

    /** @return null when no element has that name */
    public DataElement get(String name, DataType type) {
        String text = job.getProperty(name);
        if (text == null) {
            return null;
        }
        return new DataElement(type == DataType.BOOLEAN ? Boolean.valueOf(text) : text);
    }
}
