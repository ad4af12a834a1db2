/*
 * Supplies the rows of the tree list: the base adapter builds, orders and filters the nodes and
 * indents each row, while getConvertView only fills the label text.
 */
package com.zendetra.landlordmanage.view.TreeView.Bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;

import java.util.List;

/**
 * Desc 树形列表: each row (item_text_image) shows the node's label, after "▶ " for a closed node
 * with children, "▼ " for an open one and nothing for a leaf.
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T>
{
    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalAccessException
    {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A null convertView is a new row; a reused row already keeps its ViewHolder as tag, so
        // findViewById runs once per row.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_text_image, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null label shows as empty text: a leaf then shows "" and a closed parent "▶ ".
        String name = node.getName() != null ? node.getName() : "";
        if (node.isLeaf())
        {
            viewHolder.label.setText(name);
        } else
        {
            // expandOrCollapse flips isExpand before notifyDataSetChanged, so redrawn rows show
            // the new arrow.
            viewHolder.label.setText((node.isExpand() ? "▼ " : "▶ ") + name);
        }
        return convertView;
    }

    private final class ViewHolder
    {
        TextView label;
    }
}
