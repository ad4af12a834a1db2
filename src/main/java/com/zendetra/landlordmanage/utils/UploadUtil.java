package com.zendetra.landlordmanage.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件上传: posts one file to an upload address that needs no signed form fields.
 */
public class UploadUtil {

    /**
     * Posts file as the multipart part "file" to url and returns the answer's body (JSON such as
     * {"status":"200","result":"…"}).
     *
     * @throws IOException when file is null or missing, or the address cannot be reached
     */
    public static String uploadFile(File file, String url) throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("no file to upload: " + file);
        }
        return HttpUtil.uploadFile(url, null, file);
    }
}
