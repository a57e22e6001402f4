/*
 * Tree node for the permission list, holding display fields, a parent link, a child list and
 * checked/expanded flags. Depth and ancestry are computed by walking parent links upward, so a
 * node's level follows setParent. The adapter reads level, expanded and arrowHidden to lay out and
 * toggle rows.
 */
package com.drarilia.lingtong.customtreeview;

import java.util.ArrayList;
import java.util.List;

public class PomissionBean {
    public String uuid;
    public String orgId;
    public String name;
    public String type;
    public String hasChildren;
    public boolean arrowHidden = false;


    /**
     * Starts empty rather than null, which isLeaf and add rely on; setChildren can replace it.
     */
    private List<PomissionBean> children = new ArrayList<>();
    private PomissionBean parent;

    private int icon = -1;

    private boolean isChecked = false;

    private boolean isExpanded = false;

    private boolean hasCheckBox = true;

    public PomissionBean() {
    }

    public PomissionBean(String uuid, String orgId, String name, String type, PomissionBean parent, boolean arrowHidden) {
        this.uuid = uuid;
        this.orgId = orgId;
        this.name = name;
        this.type = type;
        this.parent = parent;
        // The last argument becomes arrowHidden, which the adapter treats as a row with no arrow that
        // reports onClickItem instead of expanding.
        this.arrowHidden = arrowHidden;
    }

    public void setParent(PomissionBean parent) {
        this.parent = parent;
    }

    public PomissionBean getParent() {
        return this.parent;
    }

    public boolean isRoot() {
        return parent == null ? true : false;
    }

    public List<PomissionBean> getChildren() {
        return children;
    }

    public void setChildren(List<PomissionBean> children) {
        this.children = children;
    }

    public void add(PomissionBean node) {
        // contains uses equals, which this class does not override, so only the same instance
        // counts as a duplicate.
        if (!children.contains(node)) {
            children.add(node);
        }
    }

    public void clear() {
        children.clear();
    }

    public void remove(PomissionBean node) {
        if (children.contains(node)) {
            children.remove(node);
        }
    }

    public void remove(int location) {
        children.remove(location);
    }

    public int getLevel() {
        // A root is 0, its child 1, and a grandchild 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public boolean hasCheckBox() {
        return hasCheckBox;
    }

    /**
     * 是否是叶子节点
     */
    public boolean isLeaf() {
        return children.size() < 1 ? true : false;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    /**
     * For a root this reports its own state; for any other node it is true when some ancestor is
     * collapsed, checking the parent first and then recursing upward.
     */
    public boolean isParentCollapsed() {
        if (parent == null) {
            return !isExpanded;
        }
        if (!parent.isExpanded()) {
            return true;
        }
        return parent.isParentCollapsed();
    }

    public boolean isParent(PomissionBean node) {
        // Walks the whole parent chain, so this is true for any ancestor of this node, not only
        // the direct parent.
        if (parent == null) {
            return false;
        }
        if (node.equals(parent)) {
            return true;
        }
        return parent.isParent(node);
    }
}
