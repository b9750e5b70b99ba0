/*
 * Stand-in for the NetBeans MIDP component library (org.netbeans.microedition),
 * which no registry serves: only what KogdaNamaz calls, and what TableItem reads.
 */
package org.netbeans.microedition.lcdui;

/**
 * A table of strings, values[row][col], with optional column names. A change
 * shows at once on the TableItem that shows the model.
 */
public class SimpleTableModel {

    private String[][] values;
    private String[] columnNames;
    TableItem item;

    public SimpleTableModel(String[][] values, String[] columnNames) {
        this.values = values;
        this.columnNames = columnNames;
    }

    public void setValue(int col, int row, String value) {
        values[row][col] = value;
        changed();
    }

    public void setValues(String[][] values) {
        this.values = values;
        changed();
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
        changed();
    }

    public String getValue(int col, int row) {
        return col < values[row].length ? values[row][col] : null;
    }

    /** Returns the column's name, or null where the model has no header row. */
    public String getColumnName(int col) {
        return hasHeader() && col < columnNames.length ? columnNames[col] : null;
    }

    boolean hasHeader() {
        return columnNames != null && columnNames.length > 0;
    }

    public int getRowCount() {
        return values.length;
    }

    public int getColumnCount() {
        int result = hasHeader() ? columnNames.length : 0;
        for (int i = 0; i < values.length; i++) {
            result = Math.max(result, values[i].length);
        }
        return result;
    }

    private void changed() {
        if (item != null) {
            item.modelChanged();
        }
    }
}
