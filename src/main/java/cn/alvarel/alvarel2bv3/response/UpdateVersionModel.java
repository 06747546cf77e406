/*
 * Carries the server's description of the newest release as four plain fields, with getters,
 * setters and a readable toString; nothing here compares versions or starts a download.
 */
package cn.alvarel.alvarel2bv3.response;

/** The latest app version: version code, version name, download URL and whether the update is mandatory (1). */
public class UpdateVersionModel {

    private int number;
    private String version;
    private String url;
    /**
     * An int rather than a boolean; when left unset it holds 0, not 1.
     */
    private int mandatory;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMandatory() {
        return mandatory;
    }

    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public String toString() {
        // Values are joined as they are, so a null version or url prints as the text null.
        return "UpdateVersionModel{" +
                "number=" + number +
                ", version=" + version +
                ", url=" + url +
                ", mandatory=" + mandatory +
                "}";
    }
}
