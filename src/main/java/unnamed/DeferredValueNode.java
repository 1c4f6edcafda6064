/*
 * Holds a tree node value that starts as a plain String and is promoted to a DataMap on first
 * map-style access. While the value is a String, only the key equal to the node's own name
 * resolves to it. ensureMutable moves the string into a new DataMap under the node's name, and
 * after that lookups go to the FileNode superclass. The node reports no children and a size of
 * zero, and copy clones the DataMap when one is present.
 */
package unnamed;

import java.util.List;

/**
 * A FileNode that contains a deferred String value that may contain String or DataMap depending on usage
 */

public abstract class DeferredValueNode extends FileNode {
    public Object value;

    /**
     * Example: a node named "title" with value "x" becomes the DataMap {title: "x"}, while a null
     * value gives an empty map. Once the value is a DataMap, further calls do nothing.
     */
    public final void ensureMutable() {
        if (!isMap()) {
            Object temp = value;
            value = new DataMap();
            if (temp != null) {
                ((DataMap) value).put(getName(), String.class.cast(temp));
            }
        }
    }

    @Override
    public FileNode put(String key, String value) {
        // Writing the node's own key while the value is still a String replaces the string without
        // promoting it; any other key promotes first.
        if ((!isMap()) && (key.equals(getName()))) {
            this.value = value;
        } else {
            ensureMutable();
            super.put(key, value);
        }
        return this;
    }

    @Override
    public void setText(String text) {
    }

    /**
     * Reads through getValueFor, so it works in both the String and the DataMap state.
     */
    public String getText() {
        return getValueFor(getName());
    }

    @Override
    public DeferredValueNode copy(FileNode newParent) {
        DeferredValueNode newValue = (DeferredValueNode) super.copy(newParent);
        if (isMap()) {
            newValue.value = DataMap.class.cast(value).clone();
        }
        return newValue;
    }

    @Override
    public String getValueFor(String paneId) {
        if (!isMap()) {
            // Any key other than the node's name yields an empty string, not null.
            return (getName().equals(paneId)) ? String.class.cast(value) : "";
        }
        return super.getValueFor(paneId);
    }

    @Override
    public final DataMap getMap() {
        ensureMutable();
        return (DataMap) value;
    }

    @Override
    public String getPath() {
        // Has no path segment of its own; it returns the parent's path, or an empty string when
        // there is no parent.
        return (hasParent()) ? getParent().getPath() : "";
    }

    @Override
    public boolean hasKey(String key) {
        // hasKey and getString promote the node to a map as a side effect, even though they only
        // read.
        ensureMutable();
        return super.hasKey(key);
    }

    @Override
    public FileNode asNode() {
        return this;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public final boolean isMap() {
        return value instanceof DataMap;
    }

    @Override
    public String getString(String key) {
        ensureMutable();
        return super.getString(key);
    }

    @Override
    public List<FileNode> getChildren() {
        return FileNode.EMPTY_NODES;
    }
}
