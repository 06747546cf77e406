package cn.alvarel.alvarel2bv3.indicator;

import java.io.Serializable;

/**
 * One page of a tabbed pager: the module id it loads, its tab title, and a count shown beside the
 * title when above zero.
 */
public class PageModel implements Serializable {

    private int modele_id;
    private String title;
    private int count;

    public PageModel(int modele_id, String title) {
        this.modele_id = modele_id;
        this.title = title;
    }

    public int getModele_id() {
        return modele_id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
