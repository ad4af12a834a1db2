package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 附件/图片信息.
 * Either a file already stored on the file server (id set, url and thumbnailPath are paths relative
 * to Constant.getHTTP_FILE_URL()) or a local picture picked on the device (no id, url is the local
 * file path, as AlbumHelper builds it).
 */
public class FileDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //文件ID, blank for a local picture not yet uploaded
    private String id;
    //服务器相对路径, or the local file path when id is blank
    private String url;
    //缩略图相对路径, may be blank (the adapters then fall back to url)
    private String thumbnailPath;
    //所属对象ID (e.g. the camera or check item the picture belongs to)
    private String exampleId;
    //文件类型, a FileTypeEnums key, e.g. 01 房间图片
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getExampleId() {
        return exampleId;
    }

    public void setExampleId(String exampleId) {
        this.exampleId = exampleId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
