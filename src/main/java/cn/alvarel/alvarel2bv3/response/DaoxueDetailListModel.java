package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The questions a guided-learning lesson gave to a class, by uuid. */
public class DaoxueDetailListModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** One question reference. */
    public static class ListEntity {

        private String uuid;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
