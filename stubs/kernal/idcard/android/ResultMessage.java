// Stand-in for the outside library Kernal passport/ID OCR SDK (class ResultMessage): a small working
// replacement written from this app's callers. It is only the data holder the recognition screens
// hand back (as the Serializable extra "resultMessage", passed on as "ocr_hz", "ocr_qz", "ocr_fd");
// whoever runs a recognition fills it with what that run supplies.
package kernal.idcard.android;

import java.io.Serializable;

/**
 * The fields read from one document. {@link #GetFieldName}[i] names the field whose text is
 * {@link #GetRecogResult}[i]; the order is the one of the recognised document type. For a passport
 * the callers read index 0 (passport type, e.g. "P"), 12 (the issuing country's code, e.g. "CHN")
 * among others; for a visa 0 (visa type), 4 (sex, 男 / 女), 5 (birthday, yyyy-MM-dd), 6 (valid
 * until, yyyy-MM-dd), 8 / 9 (surname / given name), 12 (country code), 13 (visa number) and 14
 * (passport number); for an ID card 1 (name), 2 (sex, 男 / 女) and 6 (ID number). Both arrays are
 * null until filled.
 */
public class ResultMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Names of the recognised fields, in the document type's order. */
    public String[] GetFieldName;

    /** Recognised text of each field, index for index with {@link #GetFieldName}. */
    public String[] GetRecogResult;

    public ResultMessage() {
    }
}
