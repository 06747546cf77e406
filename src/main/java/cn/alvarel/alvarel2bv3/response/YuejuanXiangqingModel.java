/*
 * Models a paper's marking progress as a tree of parts. Each part has its own counts and markers,
 * a flat list of questions, and a question_group holding groups of optional questions. Every level
 * repeats the same pair of counts, count and marking_count, next to a list of the teachers marking
 * it. The part, question and group levels each use a separate marker class of identical shape, so
 * a marker object from one level cannot go into another level's list without copying. The classes
 * carry data only and enforce no relation between levels.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** Marking progress of an exam paper (marking_new/question_detail): per subject part, its questions or question groups with counts and markers. */
public class YuejuanXiangqingModel {

    /**
     * No initial value is assigned, so this reads null until a list is set.
     */
    private List<SubjectEntity> subject;

    public List<SubjectEntity> getSubject() {
        return subject;
    }

    public void setSubject(List<SubjectEntity> subject) {
        this.subject = subject;
    }

    /** A part of the paper: type (3/4 with groups), mode (1 marked as a whole), counts, markers, questions and groups. */
    public static class SubjectEntity {

        private String name;
        /**
         * item and question_group are both fields of every part, and nothing here ties type to
         * which of them is filled, so each should be null-checked before use.
         */
        private int type;
        /**
         * An int whose only described value is 1; any other value, including the unset 0, falls
         * outside that case.
         */
        private int mode;
        private int is_addition;
        /**
         * count and marking_count are plain ints with no enforced relation. A progress ratio must
         * be worked out by the reader: 30 / 40 in int arithmetic gives 0, so the division needs a
         * cast to double, which gives 0.75, and a check for a count of 0.
         */
        private int count;
        private int marking_count;
        /**
         * Typed with this part's own MarkingTeacherEntity class, not the same-shaped classes of
         * the question or group level.
         */
        private List<MarkingTeacherEntity> marking_teacher;
        private List<ItemEntityXX> item;
        /**
         * A single object, not a list; the groups themselves sit one level down, in its group
         * list.
         */
        private QuestionGroupEntity question_group;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getIs_addition() {
            return is_addition;
        }

        public void setIs_addition(int is_addition) {
            this.is_addition = is_addition;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getMarking_count() {
            return marking_count;
        }

        public void setMarking_count(int marking_count) {
            this.marking_count = marking_count;
        }

        public List<MarkingTeacherEntity> getMarking_teacher() {
            return marking_teacher;
        }

        public void setMarking_teacher(List<MarkingTeacherEntity> marking_teacher) {
            this.marking_teacher = marking_teacher;
        }

        public List<ItemEntityXX> getItem() {
            return item;
        }

        public void setItem(List<ItemEntityXX> item) {
            this.item = item;
        }

        public QuestionGroupEntity getQuestion_group() {
            return question_group;
        }

        public void setQuestion_group(QuestionGroupEntity question_group) {
            this.question_group = question_group;
        }

        /** A marking teacher. */
        public static class MarkingTeacherEntity {

            private String name;
            private String avatar;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }

        /** A question: number, optional flag, counts and its markers. */
        public static class ItemEntityXX {

            private int id;
            /**
             * A String, so question numbers compare as text: "10" sorts before "2" unless parsed
             * first.
             */
            private String number;
            /**
             * An int used as a flag rather than a boolean; when unset it reads 0.
             */
            private int is_choose;
            private int count;
            private int marking_count;
            /**
             * Resolves to ItemEntityXX's own nested MarkingTeacherEntityX, a different type from
             * the class of the same name inside GroupEntity.
             */
            private List<MarkingTeacherEntityX> marking_teacher;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public int getIs_choose() {
                return is_choose;
            }

            public void setIs_choose(int is_choose) {
                this.is_choose = is_choose;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getMarking_count() {
                return marking_count;
            }

            public void setMarking_count(int marking_count) {
                this.marking_count = marking_count;
            }

            public List<MarkingTeacherEntityX> getMarking_teacher() {
                return marking_teacher;
            }

            public void setMarking_teacher(List<MarkingTeacherEntityX> marking_teacher) {
                this.marking_teacher = marking_teacher;
            }

            /** A marking teacher. */
            public static class MarkingTeacherEntityX {

                private String name;
                private String avatar;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }
            }
        }

        /** The question groups of the part. */
        public static class QuestionGroupEntity {

            /**
             * Reads null until set, so code that walks the groups must treat a missing list
             * separately from an empty one.
             */
            private List<GroupEntity> group;

            public List<GroupEntity> getGroup() {
                return group;
            }

            public void setGroup(List<GroupEntity> group) {
                this.group = group;
            }

            /** A group of optional questions (select 1 marks the chosen ones), with counts and markers. */
            public static class GroupEntity {

                /**
                 * These counts cover the whole group rather than single questions, because the
                 * group's item entries carry no counts of their own.
                 */
                private int count;
                private int marking_count;
                private List<ItemEntityX> item;
                /**
                 * Inside GroupEntity this name resolves to GroupEntity's nested
                 * MarkingTeacherEntityX, not the one under ItemEntityXX, so the two lists hold
                 * different types.
                 */
                private List<MarkingTeacherEntityX> marking_teacher;

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                public int getMarking_count() {
                    return marking_count;
                }

                public void setMarking_count(int marking_count) {
                    this.marking_count = marking_count;
                }

                public List<ItemEntityX> getItem() {
                    return item;
                }

                public void setItem(List<ItemEntityX> item) {
                    this.item = item;
                }

                public List<MarkingTeacherEntityX> getMarking_teacher() {
                    return marking_teacher;
                }

                public void setMarking_teacher(List<MarkingTeacherEntityX> marking_teacher) {
                    this.marking_teacher = marking_teacher;
                }

                /** A question of the group. */
                public static class ItemEntityX {

                    private int id;
                    /**
                     * A String like the question number above, with the same text ordering.
                     */
                    private String number;
                    /**
                     * Reads 0 when unset, so a question with no select value looks the same as one
                     * not chosen.
                     */
                    private int select;

                    public int getId() {
                        return id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public String getNumber() {
                        return number;
                    }

                    public void setNumber(String number) {
                        this.number = number;
                    }

                    public int getSelect() {
                        return select;
                    }

                    public void setSelect(int select) {
                        this.select = select;
                    }
                }

                /** A marking teacher. */
                public static class MarkingTeacherEntityX {

                    /**
                     * Has the same two fields as the part-level and question-level marker classes,
                     * so converting between them means copying name and avatar field by field.
                     */
                    private String name;
                    private String avatar;

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public String getAvatar() {
                        return avatar;
                    }

                    public void setAvatar(String avatar) {
                        this.avatar = avatar;
                    }
                }
            }
        }
    }
}
