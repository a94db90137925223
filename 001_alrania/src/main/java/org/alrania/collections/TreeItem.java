/*
 * Tree node holding a name, a list of attached data items and an ordered list of child nodes.
 * Package-private methods let the builder link and unlink children, while outside code reads the
 * name, the data and a copied child list, and can append data.
 */
package org.alrania.collections;

import java.util.ArrayList;
import java.util.List;

public final class TreeItem<T> {
    private final String m_name;
    private final List<T> m_obj;
    private final List<TreeItem<T>> m_children;
    TreeItem (String s) {
        m_children = new ArrayList<TreeItem<T>>();
        m_obj = new ArrayList<T>();
        m_name = s;
    }

    /**
     * Compares by reference, not by name, so two distinct nodes with the same name count as
     * different children.
     */
    boolean hasChild (TreeItem<T> c) {
        for (TreeItem<T> t : m_children) {
            if (t == c) return true;
        }
        return false;
    }
    
    void addChild (TreeItem<T> c) {
        m_children.add(c);
    }

    public String getName () {return m_name;}

    public List<T> getData () {return m_obj;}

    public List<TreeItem<T>> getChildren() {return new ArrayList<TreeItem<T>>(m_children);}

    /**
     * TreeItem keeps Object's equals, so this removes the first entry that is this exact node and
     * reports whether one was found.
     */
    boolean removeChild (TreeItem<T> c) {
        return m_children.remove(c);
    }

    public void add (T t) {
        m_obj.add(t);
    }
    /**
     * Each level down adds four spaces to the prefix, so depth shows as indentation.
     */
    public void print (String s) {
        System.out.println(s + m_name);
        s = s+"    ";
        for (TreeItem<T> i : m_children) {
            i.print(s);
        }
    }
    @Override
    public String toString () {
        return m_name;
    }
    /**
     * Builds the same layout as print, but indents one space per level and returns the text.
     */
    public String toString (String s) {
        StringBuilder sb = new StringBuilder(s).append(m_name).append("\n");
        s = s + " ";
        for (TreeItem<T> i : m_children) {
            sb.append(i.toString(s));
        }
        return sb.toString();
    }
}
