package com.zendetra.landlordmanage.view.TreeView.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc 树节点: one row of the tree, made from a data object's @TreeNodeId, @TreeNodePid,
 * @TreeNodeLabel and @TreeNodeOrgCode fields.
 */
public class Node
{
    private String id;
    /** 父节点ID; a node whose parent is not in the data is a root. */
    private String pId;
    private String name;
    private String orgCode;

    /** 展开状态 */
    private boolean isExpand = false;

    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(String id, String pId, String name, String orgCode)
    {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.orgCode = orgCode;
    }

    public String getId()
    {
        return id;
    }

    public String getpId()
    {
        return pId;
    }

    public String getName()
    {
        return name;
    }

    public String getOrgCode()
    {
        return orgCode;
    }

    public boolean isExpand()
    {
        return isExpand;
    }

    /**
     * Collapsing a node also collapses everything under it, so it opens again one level at a
     * time.
     */
    public void setExpand(boolean isExpand)
    {
        this.isExpand = isExpand;
        if (!isExpand)
        {
            for (Node node : children)
            {
                node.setExpand(false);
            }
        }
    }

    public Node getParent()
    {
        return parent;
    }

    public void setParent(Node parent)
    {
        this.parent = parent;
    }

    public List<Node> getChildren()
    {
        return children;
    }

    public boolean isRoot()
    {
        return parent == null;
    }

    /** 叶子节点: a node without children (an organisation that holds cameras). */
    public boolean isLeaf()
    {
        return children.isEmpty();
    }

    /** 层级: 0 for a root, one more per ancestor. */
    public int getLevel()
    {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /** True when every ancestor is expanded, so the node is shown. */
    public boolean isParentExpand()
    {
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }
}
