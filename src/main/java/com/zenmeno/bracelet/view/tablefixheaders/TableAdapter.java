/*
 * Contract a two-dimensional grid adapter fulfils: row and column counts, a recyclable view per
 * cell, per-column widths, per-row heights, view types and data-change observers.
 */
package com.zenmeno.bracelet.view.tablefixheaders;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
  int IGNORE_ITEM_VIEW_TYPE = -1;

  void registerDataSetObserver(DataSetObserver observer);

  void unregisterDataSetObserver(DataSetObserver observer);

  int getRowCount();

  int getColumnCount();

  View getView(int row, int column, View convertView, ViewGroup parent);

  int getWidth(int column);

  int getHeight(int row);

  int getItemViewType(int row, int column);

  int getViewTypeCount();
}
