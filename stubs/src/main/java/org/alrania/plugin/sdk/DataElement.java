// Stand-in for the pipeline host's plug-in SDK: the host program is not part of this project.
package org.alrania.plugin.sdk;

public final class DataElement {

    private final Object value;

    public DataElement(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
