// Stand-in for the outside library Kernal passport/ID OCR SDK (class CardOcrRecogConfigure): a
// small working replacement written from this app's callers. It holds the settings of the next
// recognition, which the recognition screen (CardsCameraActivity) reads when it starts.
package kernal.idcard.camera;

import android.content.Context;

import com.kernal.passportreader.sdk.utils.DefaultPicSavePath;

import java.util.Locale;

/**
 * The settings of the next recognition, one shared instance ({@link #getInstance()}); each setter
 * returns it, so a caller chains them before starting the recognition screen. The document type
 * is nMainId (as in {@link IdCardType}: 2 ID card, 12 visa, 13 passport) with subtype nSubID. The
 * save flags tell which pictures the screen saves under the save path. The other settings only
 * steer the real camera and recogniser; the stand-in records them.
 */
public class CardOcrRecogConfigure {

    private static final CardOcrRecogConfigure INSTANCE = new CardOcrRecogConfigure();

    private Locale language = Locale.getDefault();
    private int nMainId = 2;
    private int nSubID;
    private int flag;
    private int nCropType;
    private boolean saveFullPic;
    private boolean saveCut;
    private boolean saveHeadPic;
    private boolean openGetThaiFeatureFuction;
    private boolean openIDCopyFuction;
    private boolean thaiCodeJpgPath;
    private boolean setIDCardRejectType;
    private DefaultPicSavePath savePath;

    private CardOcrRecogConfigure() {
    }

    public static CardOcrRecogConfigure getInstance() {
        return INSTANCE;
    }

    /** Takes the language of the screen's texts from the context's current locale. */
    public CardOcrRecogConfigure initLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        language = locale != null ? locale : Locale.getDefault();
        return this;
    }

    /** The document type to recognise (see the class comment). */
    public CardOcrRecogConfigure setnMainId(int nMainId) {
        this.nMainId = nMainId;
        return this;
    }

    /** The subtype of the document type, 0 for any. */
    public CardOcrRecogConfigure setnSubID(int nSubID) {
        this.nSubID = nSubID;
        return this;
    }

    /** The real SDK's recognition mode (recorded only). */
    public CardOcrRecogConfigure setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    /** How the real SDK crops the document (recorded only). */
    public CardOcrRecogConfigure setnCropType(int nCropType) {
        this.nCropType = nCropType;
        return this;
    }

    /** Whether the picture of the whole document is saved. */
    public CardOcrRecogConfigure setSaveFullPic(boolean saveFullPic) {
        this.saveFullPic = saveFullPic;
        return this;
    }

    /** Whether the cut document is saved. */
    public CardOcrRecogConfigure setSaveCut(boolean saveCut) {
        this.saveCut = saveCut;
        return this;
    }

    /** Whether the portrait cut from the document is saved. */
    public CardOcrRecogConfigure setSaveHeadPic(boolean saveHeadPic) {
        this.saveHeadPic = saveHeadPic;
        return this;
    }

    /** Whether the real SDK reads the features of Thai ID cards (recorded only). */
    public CardOcrRecogConfigure setOpenGetThaiFeatureFuction(boolean open) {
        this.openGetThaiFeatureFuction = open;
        return this;
    }

    /** Whether the real SDK accepts photocopies (recorded only). */
    public CardOcrRecogConfigure setOpenIDCopyFuction(boolean open) {
        this.openIDCopyFuction = open;
        return this;
    }

    /** Whether the real SDK saves the code picture of Thai ID cards (recorded only). */
    public CardOcrRecogConfigure setThaiCodeJpgPath(boolean thaiCodeJpgPath) {
        this.thaiCodeJpgPath = thaiCodeJpgPath;
        return this;
    }

    /** Whether the real SDK rejects documents of another type than nMainId (recorded only). */
    public CardOcrRecogConfigure setSetIDCardRejectType(boolean reject) {
        this.setIDCardRejectType = reject;
        return this;
    }

    /** Where the pictures are saved; without one the screen saves none. */
    public CardOcrRecogConfigure setSavePath(DefaultPicSavePath savePath) {
        this.savePath = savePath;
        return this;
    }

    public Locale getLanguage() {
        return language;
    }

    public int getnMainId() {
        return nMainId;
    }

    public int getnSubID() {
        return nSubID;
    }

    public boolean isSaveFullPic() {
        return saveFullPic;
    }

    public boolean isSaveCut() {
        return saveCut;
    }

    public boolean isSaveHeadPic() {
        return saveHeadPic;
    }

    public DefaultPicSavePath getSavePath() {
        return savePath;
    }
}
