/*
 * Stores a report table as a border width and a list of rows, each row an ordered list of
 * ReportColumn cells. It maps to and from a dom4j TABLE element with ROW children holding COLUMN
 * children. Most accessors go through getRowColumns, which appends an empty row when asked for the
 * index just past the last one. That lets adding a column to row size() create the row. getElement
 * and getAllRenderProperties walk rows and cells in order.
 */
package com.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ReportTable extends ReportRenderElement {

    private int border = 1;
    
    /**
     * @supplierCardinality 1
     * @link aggregation 
     */
    private List<List<ReportColumn>> rows;

    public static final String NODENAME = "TABLE";
    public static final String ROWNODENAME = "ROW";
    public static final String BORDERATTRIBUTE = "BORDER";
    
    public ReportTable() {
        super();
        rows = new ArrayList<List<ReportColumn>>();
    }
    
    /**
     * A null node gives an empty table with border 1. A non-numeric BORDER attribute makes
     * Integer.parseInt throw NumberFormatException.
     */
    public ReportTable(Node tableNode) throws ReportException {
        super();
        rows = new ArrayList<List<ReportColumn>>();
        if(tableNode==null)
            return;
        String newBorder = tableNode.valueOf("@"+BORDERATTRIBUTE);
        if(newBorder!=null && !newBorder.isEmpty())
            border = Integer.parseInt(newBorder);
        Node rowNode;
        Iterator rowIter = tableNode.selectNodes(ROWNODENAME).iterator();
        List cols;
        Iterator colIter;
        Node colNode;
        ReportColumn col;
        // row tracks the index of the row just added by addNewRow, so each ROW's COLUMN cells land
        // in their own row; for example, the second ROW's cells go to index 1.
        int row = 0;
        while(rowIter.hasNext()) {
            rowNode = (Node) rowIter.next();
            addNewRow();
            cols = rowNode.selectNodes("COLUMN");
            colIter = cols.iterator();
            while(colIter.hasNext()) {
                colNode = (Node) colIter.next();
                col = new ReportColumn(colNode);
                addColumn(row, col);
            }
            row++;
        }
    }

    public int getBorder() { return border; }
    
    public void setBorder(int newBorder) { border = newBorder; }
    
    public void addColumn(int row, ReportColumn newCol) {
        List<ReportColumn> cols = getRowColumns(row);
        cols.add(newCol);
    }
    
    /**
     * rows.size() is one past the last row, so this starts a new row holding just newCol.
     */
    public void addNewRowColumn(ReportColumn newCol) {
        addColumn(rows.size(), newCol);
    }
    
    public void addNewRow() {
        rows.add(new ArrayList());
    }
    
    /**
     * col may range from 0 to the row's current size, and later cells shift right.
     */
    public void addColumn(int row, int col, ReportColumn newCol) {
        List<ReportColumn> cols = getRowColumns(row);
        cols.add(col, newCol);
    }
    
    public List<List<ReportColumn>> getRows() {
        return rows;
    }
    
    /**
     * Only row equal to size creates a row; larger indices throw IndexOutOfBoundsException. With 2
     * rows, row 2 appends and returns a third empty row, while row 3 throws.
     */
    public List<ReportColumn> getRowColumns(int row) {
        if(row==rows.size())
            addNewRow();
        return rows.get(row);
    }
    
    public ReportColumn getRowColumn(int row, int col) {
        List cols = getRowColumns(row);
        return (ReportColumn) cols.get(col);
    }
    
    public void removeRowColumn(int row, int col) {
        List cols = getRowColumns(row);
        cols.remove(col);
    }
    
    public void setRowColumn(int row, int col, ReportColumn newCol) {
        List<ReportColumn> cols = getRowColumns(row);
        cols.set(col, newCol);
    }
    
    public void swapRowColumns(int row, int col1, int col2) {
        List cols = getRowColumns(row);
        // Both cells are read before either is set, so neither is lost in the swap; col1 equal to
        // col2 leaves the row unchanged.
        ReportColumn first = (ReportColumn) cols.get(col1);
        ReportColumn second = (ReportColumn) cols.get(col2);
        setRowColumn(row, col1, second);
        setRowColumn(row, col2, first);
    }
    
    @Override
    public Element getElement() {
        Element tableElm = DocumentHelper.createElement(NODENAME);
        // BORDER is always written, even at its default of 1.
        tableElm.addAttribute(BORDERATTRIBUTE,Integer.toString(border));
        Iterator rowIter = rows.iterator();
        Iterator colIter;
        Element rowElm;
        while(rowIter.hasNext()) {
            rowElm = DocumentHelper.createElement(ROWNODENAME);
            colIter = ((List) rowIter.next()).iterator();
            while(colIter.hasNext())
                rowElm.add(((ReportColumn) colIter.next()).getElement());
            tableElm.add(rowElm);
        }
        return tableElm;
    }
    
    @Override
    public Collection<String> getAllRenderProperties() {
        Collection<String> props = new LinkedHashSet<String>(); //don't allow duplicates, maintain order
        Iterator<ReportColumn> iter;
        // i stays below the row count, so getRowColumns never appends a row here.
        for(int i=0; i<getRows().size(); i++) {
            iter = getRowColumns(i).iterator();
            while(iter.hasNext())
                props.addAll(iter.next().getAllRenderProperties());
        }
        return props;
    }

}
