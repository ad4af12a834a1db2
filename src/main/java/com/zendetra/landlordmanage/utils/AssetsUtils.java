/*
 * Reads a file from the app's assets into a byte array and returns null when it cannot be opened
 * or read.
 */
package com.zendetra.landlordmanage.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {
    public static byte[] getAssertsFile(Context context /*应用上下文环境*/, String resPath /*assets目录下的文件路径*/) {
        byte[] ret = null;

        AssetManager assetsManager = context.getAssets();

        try {
            //打开assets中的文件流，如果返回NULL的话，则没有该文件存在
            InputStream in = assetsManager.open(resPath);
            if (in == null) {
                return null;
            }

            BufferedInputStream bis = null;
            try {
                //把文件内容读入内存
                bis = new BufferedInputStream(in);
                // The array is sized from available() before reading, so an empty asset gives a
                // zero-length array rather than null.
                int contentLength = bis.available();
                ret = new byte[contentLength];
                bis.read(ret);
            } catch (IOException e) {
                return null;
            } finally {
                //关闭已经打开的InputStream流
                if (bis != null) {
                    try {
                        // Errors while closing are ignored. Closing the buffered stream also
                        // closes the wrapped asset stream.
                        bis.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return ret;
    }
}
