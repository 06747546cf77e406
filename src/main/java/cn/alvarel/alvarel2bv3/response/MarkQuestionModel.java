/*
 * Data for one marking screen: top-level counters and flags, plus a three-level question tree of
 * ListBean, then ChildBeanX, then ChildBean. Flags such as is_read, exist_last and exist_next are
 * ints, not booleans, so callers compare them with numbers. Scores at every level are Strings, so
 * any arithmetic on them needs a parse by the caller. ChildBeanX is the only level that carries
 * client-side state (selected and mode) next to the received values.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** A marking task (marking_new/task): the student, the counts marked, previous/next flags and the questions with their sub-questions. */
public class MarkQuestionModel {

    /**
     * The student whose answers are being marked. It is an int, so an absent value reads as 0.
     */
    private int student_id;
    /**
     * is_read and have_read are both int counters or flags with no checks. The class comment calls
     * them counts marked, and nothing here keeps them in step.
     */
    private int is_read;
    private int have_read;
    /**
     * exist_last and exist_next are int flags for whether a previous or next task exists. Nothing
     * here maps them to booleans, so a caller tests them against a number.
     */
    private int exist_last;
    private int exist_next;
    /**
     * Top-level questions. This list is null until set, and the code here does not check whether
     * it is empty.
     */
    private List<ListBean> list;

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getHave_read() {
        return have_read;
    }

    public void setHave_read(int have_read) {
        this.have_read = have_read;
    }

    public int getExist_last() {
        return exist_last;
    }

    public void setExist_last(int exist_last) {
        this.exist_last = exist_last;
    }

    public int getExist_next() {
        return exist_next;
    }

    public void setExist_next(int exist_next) {
        this.exist_next = exist_next;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /** A question; the one with select 1 is the one to mark. Scores are text, e.g. "8" or "3.5". */
    public static class ListBean {

        /**
         * select is a plain int. Nothing here ensures that exactly one question in the list has
         * select 1, so a caller that looks for it must handle none being found, or more than one.
         */
        private int id;
        private String name;
        private int select;
        private int question_type;
        /**
         * is_choose and optional_number are kept as plain ints with no checks or links to other
         * fields.
         */
        private int is_choose;
        private int optional_number;
        /**
         * score and student_score are text. Integer.parseInt("3.5") throws NumberFormatException,
         * so a value like the one in the class comment needs a decimal parse such as
         * Double.parseDouble, which gives 3.5.
         */
        private String score;
        private String student_score;
        /**
         * Sub-questions of this question. This list is null until set.
         */
        private List<ChildBeanX> child;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSelect() {
            return select;
        }

        public void setSelect(int select) {
            this.select = select;
        }

        public int getQuestion_type() {
            return question_type;
        }

        public void setQuestion_type(int question_type) {
            this.question_type = question_type;
        }

        public int getIs_choose() {
            return is_choose;
        }

        public void setIs_choose(int is_choose) {
            this.is_choose = is_choose;
        }

        public int getOptional_number() {
            return optional_number;
        }

        public void setOptional_number(int optional_number) {
            this.optional_number = optional_number;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getStudent_score() {
            return student_score;
        }

        public void setStudent_score(String student_score) {
            this.student_score = student_score;
        }

        public List<ChildBeanX> getChild() {
            return child;
        }

        public void setChild(List<ChildBeanX> child) {
            this.child = child;
        }

        /** A sub-question; sid orders the flattened list, mode is the mark chosen (right, wrong, partial). */
        public static class ChildBeanX {

            private int id;
            /**
             * Nothing in this class assigns sid. Whoever flattens the tree must set it for each
             * sub-question, or every sub-question keeps 0 and the order is lost.
             */
            private int sid;
            private String name;
            /**
             * Text scores, like those of the parent question, so the same decimal parsing rule
             * applies.
             */
            private String score;
            private String student_score;
            /**
             * Starts false and exists only on this level. It is client-side state, not a received
             * value.
             */
            private boolean selected;
            /**
             * int defaulting to 0. The class comment names three marks, but nothing here fixes
             * which number stands for which, so use the constants that the marking code uses.
             */
            private int mode;
            /**
             * Third level of the tree. It may be null when a sub-question has no parts of its own.
             */
            private List<ChildBean> child;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getSid() {
                return sid;
            }

            public void setSid(int sid) {
                this.sid = sid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getStudent_score() {
                return student_score;
            }

            public void setStudent_score(String student_score) {
                this.student_score = student_score;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public int getMode() {
                return mode;
            }

            public void setMode(int mode) {
                this.mode = mode;
            }

            public List<ChildBean> getChild() {
                return child;
            }

            public void setChild(List<ChildBean> child) {
                this.child = child;
            }

            /** A sub-question of a sub-question. */
            public static class ChildBean {

                /**
                 * Same shape as ChildBeanX, minus sid, selected, mode and a child list. The tree
                 * therefore stops at this level, and marks are not tracked here.
                 */
                private int id;
                private String name;
                private String score;
                private String student_score;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getScore() {
                    return score;
                }

                public void setScore(String score) {
                    this.score = score;
                }

                public String getStudent_score() {
                    return student_score;
                }

                public void setStudent_score(String student_score) {
                    this.student_score = student_score;
                }
            }
        }
    }
}
