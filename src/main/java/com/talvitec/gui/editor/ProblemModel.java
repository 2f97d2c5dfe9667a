/*
 * Backs the problem table with two columns, Position and Description, and one Problem per engine
 * error in list order. setProblems rebuilds every row, resolving each error path in the given
 * Document and marking a row as a warning only when its kind equals "warning", then tells
 * listeners that all data changed.
 */
package com.talvitec.gui.editor;

import com.talvitec.model.core2.Document;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import unnamed.Problem;
import unnamed.EngineError;

/**
 * Table model with one Problem row per error, in the order given.
 */
public class ProblemModel extends AbstractTableModel {
  
  private String[] columnNames;
  private Problem[] rows;

  
  public ProblemModel() {
    columnNames = new String[] {"Position", "Description"};
    rows = new Problem[0];
  }
  
  public final void setProblems(Vector errors, Document prog) {
    rows = new Problem[errors.size()];
    int i = 0;
    for (Object o : errors) {
      EngineError e = (EngineError)o;
      // A path that does not resolve still gives a row, holding whatever resolve returned.
      rows[i++] = new Problem(prog.resolve(e.path), e.message, e.kind.equals("warning"));
    }
    fireTableDataChanged();
  }

  public final int getColumnCount() {
    return columnNames.length;
  }
  
  public final int getRowCount() { 
    return rows.length;
  }
  
  /**
   * Every column gets the same Problem object; the column renderers pick what to show.
   */
  public final Object getValueAt(int row, int col) {  
    return rows[row];
  }

  public final String getColumnName(int col) {
    return columnNames[col];
  }
}
