/*
 * Builds a tree of named nodes from parent–child name pairs, with nodes that have never been named
 * as a child hanging under a synthetic root. A name-to-node map makes each name resolve to one
 * shared node, and addRelation fills that map and moves nodes off the root.
 */
package org.alrania.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Build a tree to find how a set of named items reference each other.
 */
public final class BuildTree<T> {
    private final TreeItem<T> m_root;
    private final Map<String,TreeItem<T>> m_map;

    public BuildTree () {
        m_root = new TreeItem<T>("_ROOT_");
        m_map = new HashMap<String,TreeItem<T>>();
    }

    public TreeItem<T> getRoot () {return m_root;} 

    /**
     * Returns the child node, or null when current is null or empty; in that case only the parent
     * is ensured. For example, addRelation("a","b") then addRelation("x","a") gives root → x → a →
     * b, because the second call finds a already known and detaches it from the root.
     */
    public TreeItem<T> addRelation (String parent, String current) {
        TreeItem<T> p = m_map.get(parent);
        TreeItem<T> c = null;
        if (p == null ) {
            p = new TreeItem<T>(parent);
            m_map.put(parent, p);
            m_root.addChild(p);
        }
        if (current != null && current.length() > 0) {
            c = m_map.get(current);
            if (c == null) {
                c = new TreeItem<T>(current);
                m_map.put(current, c);
                p.addChild(c);
            } else {
                // A node reached through several parents is linked under each of them, so the
                // result can share subtrees.
                if (!p.hasChild(c)) {
                    p.addChild(c);
                }
                // Since it has a parent, it is not root
                if (m_root.hasChild(c)) {
                    m_root.removeChild(c);
                }
            }
        }
        return c;
    }
    public void print (String s) {
        if (null == m_root) {
            System.out.println("nothing in the tree");
            return;
        }
        System.out.println(s);
        System.out.println("BuildTree:");
        m_root.print("");
    }
    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder();
        sb.append(m_map.toString());
        sb.append("\n");
        sb.append(m_root.toString(""));
        return sb.toString();
    }
}
