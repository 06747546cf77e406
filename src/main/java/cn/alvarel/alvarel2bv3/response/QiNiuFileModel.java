/*
 * Mutable record of one file headed for remote storage: its local path, the url made after upload,
 * success and connection flags, a source number and an image category, plus several fields marked
 * deprecated. The three-argument constructor fills only path, type and url, and everything else
 * starts at Java defaults. toString prints path, type, url, isuploaded and successed only.
 */
package cn.alvarel.alvarel2bv3.response;

import cn.alvarel.alvarel2bv3.utils.Utils;

public class QiNiuFileModel {


    @Deprecated
    private String fileSize; //文件大小
    @Deprecated
    private boolean isuploaded;
    private String path; //文件路径
    @Deprecated
    private Utils.TYPE type; //文件类型
    private String url; //上传后生成的url
    /**
     * Defaults to false, and no constructor sets it, so only setSuccessed marks the upload as
     * done.
     */
    private boolean successed;
    @Deprecated
    private int playtime; //视频时长
    @Deprecated
    private String fileHZ;
    /**
     * Read through isHasConnected and written through setHasConnected; false until set.
     */
    private boolean isHasConnected;
    /**
     * Defaults to 0 and is only stored and returned here.
     */
    private int from;
    private String originalPath; //转存七牛之前的地址
    private int lianImgType; //图片类别

    public boolean isuploaded() {
        return isuploaded;
    }

    public void setIsuploaded(boolean isuploaded) {
        this.isuploaded = isuploaded;
    }

    public int getLianImgType() {
        return lianImgType;
    }

    public void setLianImgType(int lianImgType) {
        this.lianImgType = lianImgType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }


    public String getFileHZ() {
        return fileHZ;
    }

    public void setFileHZ(String fileHZ) {
        this.fileHZ = fileHZ;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }


    public boolean isHasConnected() {
        return isHasConnected;
    }

    public void setHasConnected(boolean hasConnected) {
        isHasConnected = hasConnected;
    }

    public QiNiuFileModel() {
    }

    /**
     * Leaves successed and isHasConnected false, from and lianImgType at 0, and originalPath null.
     */
    public QiNiuFileModel(String path, Utils.TYPE type, String url) {
        this.path = path;
        this.type = type;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Utils.TYPE getType() {
        return type;
    }

    public void setType(Utils.TYPE type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Leaves out fileSize, playtime, fileHZ, from, originalPath, lianImgType and
        // isHasConnected, so log lines show only these five fields.
        return "QiNiuFileModel{" +
                "path='" + path + '\'' +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", isuploaded=" + isuploaded +
                ", successed=" + successed +
                '}';
    }

    public boolean isSuccessed() {
        return successed;
    }

    public void setSuccessed(boolean successed) {
        this.successed = successed;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
