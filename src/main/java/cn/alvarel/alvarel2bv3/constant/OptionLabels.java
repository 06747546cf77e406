package cn.alvarel.alvarel2bv3.constant;

/**
 * Labels of the answer options of a choice question, in order: option i is LETTERS[i]. A question
 * has at most six options.
 */
public class OptionLabels {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F"};

    private OptionLabels() {
    }
}
