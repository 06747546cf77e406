package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** One student's answers to a guiding lesson set to the class (guiding_new/guiding/statistics/student). */
public class DaoxueStuDajuanModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * A question: its number, type (1 choice, 2 true/false with "0" = false), the student's answer,
     * the right answer and whether the student's answer is right (1) or not (0).
     */
    public static class ListEntity {

        private int number;
        private int type;
        private String answer;
        private String right_answer;
        private int is_right;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getRight_answer() {
            return right_answer;
        }

        public void setRight_answer(String right_answer) {
            this.right_answer = right_answer;
        }

        public int getIs_right() {
            return is_right;
        }

        public void setIs_right(int is_right) {
            this.is_right = is_right;
        }
    }
}
