/*
 * Stand-in for the NetBeans MIDP component library (org.netbeans.microedition),
 * which no registry serves: only what KogdaNamaz calls.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a SimpleTableModel as a grid, with the column names as a header row
 * when there are any.
 */
public class TableItem extends CustomItem {

    private static final int PADDING = 2;

    private SimpleTableModel model;
    private final Font font = Font.getDefaultFont();

    public TableItem(Display display, String label) {
        super(label);
    }

    public void setModel(SimpleTableModel model) {
        if (this.model != null) {
            this.model.item = null;
        }
        this.model = model;
        if (model != null) {
            model.item = this;
        }
        modelChanged();
    }

    void modelChanged() {
        invalidate();
        repaint();
    }

    private int firstRow() {
        return model.hasHeader() ? -1 : 0;
    }

    private String cell(int col, int row) {
        return row < 0 ? model.getColumnName(col) : model.getValue(col, row);
    }

    private int columnWidth(int col) {
        int result = 0;
        for (int row = firstRow(); row < model.getRowCount(); row++) {
            String s = cell(col, row);
            result = Math.max(result, s == null ? 0 : font.stringWidth(s));
        }
        return result + 2 * PADDING;
    }

    private int rowHeight() {
        return font.getHeight() + 2 * PADDING;
    }

    protected int getMinContentWidth() {
        return getPrefContentWidth(-1);
    }

    protected int getMinContentHeight() {
        return getPrefContentHeight(-1);
    }

    protected int getPrefContentWidth(int height) {
        int result = 1;
        for (int col = 0; model != null && col < model.getColumnCount(); col++) {
            result += columnWidth(col);
        }
        return result;
    }

    protected int getPrefContentHeight(int width) {
        return model == null ? 1 : (model.getRowCount() - firstRow()) * rowHeight() + 1;
    }

    /**
     * Only drawing is done here: no traverse or key handling is overridden, so no cell cursor or
     * selection exists, unlike the NetBeans TableItem, which lets the user move a highlighted cell
     * through the table.
     */
    protected void paint(Graphics g, int w, int h) {
        if (model == null) {
            return;
        }
        g.setFont(font);
        int rows = model.getRowCount() - firstRow();
        int x = 0;
        for (int col = 0; col < model.getColumnCount(); col++) {
            int cw = columnWidth(col);
            for (int row = firstRow(); row < model.getRowCount(); row++) {
                int y = (row - firstRow()) * rowHeight();
                g.setColor(row < 0 ? 0xDDDDDD : 0xFFFFFF);
                g.fillRect(x, y, cw, rowHeight());
                g.setColor(0x000000);
                String s = cell(col, row);
                if (s != null) {
                    g.drawString(s, x + PADDING, y + PADDING, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.drawLine(x, 0, x, rows * rowHeight());
            x += cw;
        }
        for (int row = 0; row <= rows; row++) {
            g.drawLine(0, row * rowHeight(), x, row * rowHeight());
        }
        g.drawLine(x, 0, x, rows * rowHeight());
    }
}
