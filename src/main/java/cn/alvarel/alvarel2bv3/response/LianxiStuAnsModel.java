package cn.alvarel.alvarel2bv3.response;

/** Holder of the marking tags of a student's exercise answer. */
public class LianxiStuAnsModel {

    /** Holder of the per-question marks. */
    public static class SubjectEntity {

        /** A question number and its mark colour (0 right, 1 wrong, 2 half wrong, 3 corrected). */
        public static class ErrorEntity {

            private String number;
            private int color;

            public ErrorEntity(String number, int color) {
                this.number = number;
                this.color = color;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }
        }
    }
}
