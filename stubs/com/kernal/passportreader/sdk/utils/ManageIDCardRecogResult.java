// Stand-in for the outside library Kernal passport/ID OCR SDK (class ManageIDCardRecogResult): a
// small working replacement written from this app's callers.
package com.kernal.passportreader.sdk.utils;

import kernal.idcard.android.ResultMessage;

/**
 * Turns a recognition result into text for logs and notices.
 */
public final class ManageIDCardRecogResult {

    private ManageIDCardRecogResult() {
    }

    /**
     * One line "name:text" per recognised field, in the document type's order, e.g.
     * "姓名:张三\n性别:男\n"; a field without a name gives ":text". Empty for a null result or one
     * without texts.
     */
    public static String managerSucessRecogResult(ResultMessage resultMessage) {
        StringBuilder text = new StringBuilder();
        if (resultMessage == null || resultMessage.GetRecogResult == null) {
            return "";
        }
        String[] names = resultMessage.GetFieldName;
        String[] values = resultMessage.GetRecogResult;
        for (int i = 0; i < values.length; i++) {
            String name = names != null && i < names.length && names[i] != null ? names[i] : "";
            text.append(name).append(':').append(values[i] != null ? values[i] : "").append('\n');
        }
        return text.toString();
    }
}
