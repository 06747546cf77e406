package com.tonicartos.superslim;

import android.view.ViewGroup;

/**
 * Stand-in for the grid section layout of the SuperSLIM library (com.tonicartos.superslim). It
 * holds only the members the app calls: the section kind id and the grid row layout params.
 */
public class GridSLM {

    public static final int ID = 2;

    /**
     * Row layout params of a grid section: the sectioned-list params plus a column width.
     */
    public static class LayoutParams extends LayoutManager.LayoutParams {

        private int columnWidth = -1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                columnWidth = ((LayoutParams) source).columnWidth;
            }
        }

        /**
         * Converts any view's layout params (null gives match-parent width, wrap-content height).
         */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new LayoutParams(other);
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}
