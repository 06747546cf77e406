/*
 * Per-question answer statistics are held in plain getter/setter beans with no logic of their own.
 * The outer list has one ListEntity per question. Each entry pairs class-level and grade-level
 * totals with SelectEntity rows that break those totals down by option. Callers work out any rate
 * or share from the raw counts.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.ArrayList;
import java.util.List;

/** Per-question answer statistics of a guided-learning lesson for the class and the grade. */
public class DaoxueStatisticsNumberModel {

    /**
     * Null until set or filled; unlike select below, it has no empty-list default, so check it
     * before iterating.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A question: right and answered counts in class and grade, and the counts per option (select). */
    public static class ListEntity {

        /**
         * These are primitive ints, so a missing count reads as 0. A rate such as 12 right of 30
         * answered (40%) divides right by use, so a use count of 0 must be handled before
         * dividing.
         */
        private int class_right_count;
        private int class_use_count;
        private int grade_right_count;
        private int grade_use_count;
        /**
         * Starts as an empty ArrayList, so getSelect returns an empty list rather than null unless
         * setSelect is given null.
         */
        private List<SelectEntity> select = new ArrayList<>();

        public int getClass_right_count() {
            return class_right_count;
        }

        public void setClass_right_count(int class_right_count) {
            this.class_right_count = class_right_count;
        }

        public int getClass_use_count() {
            return class_use_count;
        }

        public void setClass_use_count(int class_use_count) {
            this.class_use_count = class_use_count;
        }

        public int getGrade_right_count() {
            return grade_right_count;
        }

        public void setGrade_right_count(int grade_right_count) {
            this.grade_right_count = grade_right_count;
        }

        public int getGrade_use_count() {
            return grade_use_count;
        }

        public void setGrade_use_count(int grade_use_count) {
            this.grade_use_count = grade_use_count;
        }

        public List<SelectEntity> getSelect() {
            return select;
        }

        public void setSelect(List<SelectEntity> select) {
            this.select = select;
        }

        /** An option (or right/wrong row): how many in class and grade chose it; is_right marks the right option. */
        public static class SelectEntity {

            private String option;
            private int class_count;
            private int grade_count;
            private int is_right;

            /**
             * The empty constructor lets the bean be created blank and filled through the setters.
             */
            public SelectEntity() {
            }

            /**
             * Builds a row directly. For example, new SelectEntity("A", 5, 40, 1) is option A,
             * chosen by 5 in the class and 40 in the grade, and flagged right.
             */
            public SelectEntity(String option, int class_count, int grade_count, int is_right) {
                this.option = option;
                this.class_count = class_count;
                this.grade_count = grade_count;
                this.is_right = is_right;
            }

            public String getOption() {
                return option;
            }

            public void setOption(String option) {
                this.option = option;
            }

            public int getClass_count() {
                return class_count;
            }

            public void setClass_count(int class_count) {
                this.class_count = class_count;
            }

            public int getGrade_count() {
                return grade_count;
            }

            public void setGrade_count(int grade_count) {
                this.grade_count = grade_count;
            }

            public int getIs_right() {
                return is_right;
            }

            public void setIs_right(int is_right) {
                this.is_right = is_right;
            }
        }
    }
}
