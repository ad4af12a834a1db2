package com.zendetra.landlordmanage.view.TreeView.Bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc 树形ListView的adapter: turns data objects into a tree of {@link Node}s through their
 * annotated fields and shows the visible nodes (those whose ancestors are all expanded) in the
 * ListView. A click on a node with children opens or closes it; every click is also reported to
 * the {@link OnTreeNodeClickListener}.
 *
 * @param <T> the data type; its id, pid, label and org code fields carry @TreeNodeId,
 *            @TreeNodePid, @TreeNodeLabel and @TreeNodeOrgCode (values read as text)
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter
{
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ListView mTree;

    /** 所有节点, parents before their children */
    protected List<Node> mAllNodes = new ArrayList<Node>();
    /** 显示的节点 */
    protected List<Node> mNodes = new ArrayList<Node>();

    private int defaultExpandLevel;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /** 点击树节点的回调 */
    public interface OnTreeNodeClickListener
    {
        void onClick(Node node, int position);
    }

    /**
     * @param defaultExpandLevel nodes above this level start expanded (0: only roots are shown)
     * @throws IllegalAccessException when an annotated field cannot be read
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalAccessException
    {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mTree = mTree;
        this.defaultExpandLevel = defaultExpandLevel;
        buildNodes(datas);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null)
                {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener)
    {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * Replaces the tree with one made from datas and shows it.
     *
     * @throws IllegalAccessException when an annotated field cannot be read
     */
    public void setDatas(List<T> datas) throws IllegalAccessException
    {
        buildNodes(datas);
        notifyDataSetChanged();
    }

    /** 展开或关闭 the node at position (a leaf stays as it is). */
    public void expandOrCollapse(int position)
    {
        Node node = mNodes.get(position);
        if (node != null && !node.isLeaf())
        {
            node.setExpand(!node.isExpand());
            mNodes = visibleNodes(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // 设置内边距: each level indents by 30px more.
        convertView.setPadding(node.getLevel() * 30 + 20, convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        return convertView;
    }

    /** The row of node (convertView is an earlier row of this adapter to reuse, or null). */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    private void buildNodes(List<T> datas) throws IllegalAccessException
    {
        mAllNodes = sortedNodes(datas, defaultExpandLevel);
        mNodes = visibleNodes(mAllNodes);
    }

    /** The nodes of datas linked to their parents, ordered depth-first (each parent before its children). */
    private static <T> List<Node> sortedNodes(List<T> datas, int defaultExpandLevel) throws IllegalAccessException
    {
        List<Node> nodes = new ArrayList<Node>();
        Map<String, Node> byId = new HashMap<String, Node>();
        if (datas != null)
        {
            for (T data : datas)
            {
                if (data == null)
                {
                    continue;
                }
                Node node = new Node(fieldText(data, TreeNodeId.class), fieldText(data, TreeNodePid.class),
                        fieldText(data, TreeNodeLabel.class), fieldText(data, TreeNodeOrgCode.class));
                nodes.add(node);
                if (node.getId() != null)
                {
                    byId.put(node.getId(), node);
                }
            }
        }
        for (Node node : nodes)
        {
            Node parent = node.getpId() != null ? byId.get(node.getpId()) : null;
            // A node naming itself as parent is taken as a root.
            if (parent != null && parent != node)
            {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes)
        {
            if (node.isRoot())
            {
                addNode(result, node, defaultExpandLevel);
            }
        }
        return result;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel)
    {
        if (result.contains(node))
        {
            return;
        }
        result.add(node);
        if (node.getLevel() < defaultExpandLevel)
        {
            node.setExpand(true);
        }
        for (Node child : node.getChildren())
        {
            addNode(result, child, defaultExpandLevel);
        }
    }

    private static List<Node> visibleNodes(List<Node> nodes)
    {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes)
        {
            if (node.isParentExpand())
            {
                result.add(node);
            }
        }
        return result;
    }

    /** The value of data's field carrying the annotation, as text (null when absent or null). */
    private static String fieldText(Object data, Class<? extends Annotation> annotation) throws IllegalAccessException
    {
        for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Field field : c.getDeclaredFields())
            {
                if (field.getAnnotation(annotation) != null)
                {
                    field.setAccessible(true);
                    Object value = field.get(data);
                    return value != null ? value.toString() : null;
                }
            }
        }
        return null;
    }
}
