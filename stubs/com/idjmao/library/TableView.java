// Stand-in for the outside library TableView (class com.idjmao.library.TableView): a small working
// replacement written from this app's callers (the statistics tables).
package com.idjmao.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of text cells with thin borders: an optional header row and the content rows, one
 * horizontal line of cells per row. It is filled in steps and drawn by
 * {@link #refreshTable(int, int)}:
 * <pre>
 * table.removeAllViews(); table.cleanData();
 * table.setHeader(headers);              // optional, not drawn in merge-title mode
 * table.setMergeTitle(false);
 * table.setWidth(cellWidth);             // px per column, 0 = default width
 * table.setUnderLinePosition("0123");    // columns drawn underlined (the clickable ones)
 * table.addRowContent(cells);            // once per row
 * table.refreshTable(0, 0);
 * </pre>
 * A tap on a cell calls {@link OnTableItemClickListener#itemClickListener(String, int, int)} with
 * the cell's text, its row (-1 for the header, 0.. for the content rows in {@link #data}) and its
 * column (0..).
 */
public class TableView extends LinearLayout {

    /** Gets the taps on the cells. */
    public interface OnTableItemClickListener {
        void itemClickListener(String content, int row, int column);
    }

    /** The content rows added since the last {@link #cleanData()}, in order (the header not included). */
    public List<String[]> data = new ArrayList<String[]>();

    private String[] header;
    private boolean mergeTitle;
    private int cellWidth;
    private String underLinePosition = "";
    private OnTableItemClickListener onTableItemClickListener;

    private final int borderWidth;
    private final int cellHeight;
    private final int defaultCellWidth;
    private final int cellPadding;
    private int borderColor = Color.parseColor("#DDDDDD");
    private int cellColor = Color.WHITE;
    private int headerColor = Color.parseColor("#F2F2F2");
    private int textColor = Color.parseColor("#333333");
    private int underLineTextColor = Color.parseColor("#1E88E5");
    private float textSizeSp = 14;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        borderWidth = Math.max(1, dp(1));
        cellHeight = dp(40);
        defaultCellWidth = dp(90);
        cellPadding = dp(4);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** The header row (column titles); null for none. Kept until {@link #cleanData()}. */
    public void setHeader(String... header) {
        this.header = header;
    }

    /**
     * True when the column titles are drawn outside the table (merged titles above it): the header
     * row is then left out.
     */
    public void setMergeTitle(boolean mergeTitle) {
        this.mergeTitle = mergeTitle;
    }

    /** Width in pixels of every column; 0 or less gives the default width. */
    public void setWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    /**
     * The columns whose content cells are drawn underlined, as a string of column digits (e.g.
     * "0135"); null or "" for none.
     */
    public void setUnderLinePosition(String underLinePosition) {
        this.underLinePosition = underLinePosition == null ? "" : underLinePosition;
    }

    /** Adds a content row (null cells show empty). */
    public void addRowContent(String... row) {
        data.add(row == null ? new String[0] : row);
    }

    /** Forgets the rows and the header (the drawn cells stay until the next refresh or removeAllViews). */
    public void cleanData() {
        data.clear();
        header = null;
    }

    public void setOnTableItemClickListener(OnTableItemClickListener onTableItemClickListener) {
        this.onTableItemClickListener = onTableItemClickListener;
    }

    /**
     * Draws the table from the header and rows. With firstColumnWidth above 0 the first column is
     * that wide and the others otherColumnWidth (the two-column tables that fill the screen);
     * otherwise every column gets the width of {@link #setWidth(int)}.
     */
    public void refreshTable(int firstColumnWidth, int otherColumnWidth) {
        removeAllViews();
        setBackgroundColor(borderColor);
        // The cells draw their left and top borders; the table adds the right and bottom ones.
        setPadding(0, 0, borderWidth, borderWidth);
        if (header != null && !mergeTitle) {
            addView(createRow(header, -1, firstColumnWidth, otherColumnWidth));
        }
        for (int i = 0; i < data.size(); i++) {
            addView(createRow(data.get(i), i, firstColumnWidth, otherColumnWidth));
        }
    }

    private LinearLayout createRow(String[] cells, final int row, int firstColumnWidth, int otherColumnWidth) {
        LinearLayout rowView = new LinearLayout(getContext());
        rowView.setOrientation(HORIZONTAL);
        for (int column = 0; column < cells.length; column++) {
            int width;
            if (firstColumnWidth > 0) {
                width = column == 0 ? firstColumnWidth : otherColumnWidth;
            } else {
                width = cellWidth > 0 ? cellWidth : defaultCellWidth;
            }
            final String content = cells[column] == null ? "" : cells[column];
            TextView cell = new TextView(getContext());
            cell.setText(content);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            cell.setMinHeight(cellHeight);
            cell.setPadding(cellPadding + borderWidth, cellPadding + borderWidth, cellPadding, cellPadding);
            cell.setBackground(cellBackground(row == -1 ? headerColor : cellColor));
            boolean underLine = row != -1 && underLinePosition.contains(String.valueOf(column));
            if (underLine) {
                cell.setTextColor(underLineTextColor);
                cell.setPaintFlags(cell.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                cell.setTextColor(textColor);
            }
            final int columnIndex = column;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTableItemClickListener != null) {
                        onTableItemClickListener.itemClickListener(content, row, columnIndex);
                    }
                }
            });
            rowView.addView(cell, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        }
        return rowView;
    }

    /** The cell's colour with a border line on its left and top. */
    private Drawable cellBackground(int color) {
        LayerDrawable background = new LayerDrawable(new Drawable[]{new ColorDrawable(borderColor), new ColorDrawable(color)});
        background.setLayerInset(1, borderWidth, borderWidth, 0, 0);
        return background;
    }
}
