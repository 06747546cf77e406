package cn.alvarel.alvarel2bv3.response;

/** An uploaded file as the upload endpoint answers it: the stored URL. */
public class UploadFileModel {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "UploadFileModel{" +
                "url=" + url +
                "}";
    }
}
