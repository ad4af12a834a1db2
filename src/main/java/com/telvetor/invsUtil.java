package com.telvetor;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Byte and text helpers for the ID-card reader ({@link termb}).
 * <p>
 * A card read reply carries, in this order: the length of the text block, the length of the photo
 * block and, for the "with fingerprint" read, the length of the fingerprint block (each two bytes,
 * high byte first), directly followed by the blocks themselves. termb passes the position of the
 * text block (14 without fingerprint, 16 with), so the lengths sit just in front of it.
 * <p>
 * The text block (normally 256 bytes) holds fixed-width UCS-2 (UTF-16LE) fields padded with
 * spaces: 姓名 30 bytes, 性别 2, 民族 4, 出生 16, 住址 70, 公民身份号码 36, 签发机关 30,
 * 有效期起始 16, 有效期截止 16, then 36 reserved bytes. 性别 and 民族 hold codes (GB/T 2261.1,
 * GB 3304), which are turned into their names here.
 */
public class invsUtil {

	/** Field widths of the text block, in bytes, in card order. */
	private static final int LEN_NAME = 30;
	private static final int LEN_SEX = 2;
	private static final int LEN_NATION = 4;
	private static final int LEN_BIRTH = 16;
	private static final int LEN_ADDRESS = 70;
	private static final int LEN_IDNO = 36;
	private static final int LEN_POLICE = 30;
	private static final int LEN_START = 16;
	private static final int LEN_END = 16;

	/** Size the fingerprint block is padded to (termb copies 1024 bytes of it). */
	private static final int FINGER_SIZE = 1024;

	private static final Charset UCS2 = Charset.forName("UTF-16LE");

	/** 民族代码 01..56 (GB 3304), index = code - 1. */
	private static final String[] NATIONS = {
			"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
			"满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳",
			"佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土",
			"达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米",
			"塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
			"独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

	/**
	 * Parses a card read reply into an {@link invsIdCard}.
	 *
	 * @param data    the reply bytes
	 * @param iPos    position of the text block in data (the block lengths are read from just before
	 *                it)
	 * @param bFinger true for the read that also returns fingerprint data (one more length field)
	 * @return the card; never null. Blocks missing from a short or malformed reply are left empty.
	 */
	public static invsIdCard IdCardByte2String(byte[] data, int iPos, boolean bFinger) {
		invsIdCard card = new invsIdCard();
		if (data == null || iPos < 0 || iPos > data.length) {
			return card;
		}

		int lenPos = iPos - (bFinger ? 6 : 4);
		int textLen = readLen(data, lenPos);
		int wltLen = readLen(data, lenPos + 2);
		int fingerLen = bFinger ? readLen(data, lenPos + 4) : 0;

		int pos = iPos;
		textLen = clamp(textLen, data.length - pos);
		if (textLen > 0) {
			int p = pos;
			int end = pos + textLen;
			card.name = ucs2Field(data, p, LEN_NAME, end);
			p += LEN_NAME;
			card.sex = sexName(ucs2Field(data, p, LEN_SEX, end));
			p += LEN_SEX;
			card.nation = nationName(ucs2Field(data, p, LEN_NATION, end));
			p += LEN_NATION;
			card.birth = ucs2Field(data, p, LEN_BIRTH, end);
			p += LEN_BIRTH;
			card.address = ucs2Field(data, p, LEN_ADDRESS, end);
			p += LEN_ADDRESS;
			card.idNo = ucs2Field(data, p, LEN_IDNO, end);
			p += LEN_IDNO;
			card.police = ucs2Field(data, p, LEN_POLICE, end);
			p += LEN_POLICE;
			card.start = ucs2Field(data, p, LEN_START, end);
			p += LEN_START;
			card.end = ucs2Field(data, p, LEN_END, end);
		}
		pos += textLen;

		wltLen = clamp(wltLen, data.length - pos);
		card.wlt = new byte[wltLen];
		System.arraycopy(data, pos, card.wlt, 0, wltLen);
		pos += wltLen;

		fingerLen = clamp(fingerLen, data.length - pos);
		if (fingerLen > 0) {
			card.finger = new byte[Math.max(fingerLen, FINGER_SIZE)];
			System.arraycopy(data, pos, card.finger, 0, fingerLen);
			card.bFinger = true;
		}
		return card;
	}

	/**
	 * Prepares card text for GBK output: removes NUL and other control characters (keeping line
	 * breaks and tabs) and replaces every character GBK cannot encode (some rare name characters)
	 * with '?', a surrogate pair counting as one character.
	 *
	 * @return the cleaned text; "" for null
	 */
	public static String Ucs22Gbk(String sText) {
		if (sText == null) {
			return "";
		}
		CharsetEncoder gbk = Charset.forName("GBK").newEncoder();
		StringBuilder sb = new StringBuilder(sText.length());
		int i = 0;
		while (i < sText.length()) {
			int cp = sText.codePointAt(i);
			int n = Character.charCount(cp);
			if (Character.isISOControl(cp) && cp != '\n' && cp != '\r' && cp != '\t') {
				// dropped
			} else if (gbk.canEncode(sText.substring(i, i + n))) {
				sb.append(sText, i, i + n);
			} else {
				sb.append('?');
			}
			i += n;
		}
		return sb.toString();
	}

	/**
	 * Upper-case hex text of len bytes of src starting at iPos, two digits per byte, no separators
	 * ({0x01, 0xAB} gives "01AB"). The range is clipped to the array; null gives "".
	 */
	public static String bytesToHexString(byte[] src, int iPos, int len) {
		if (src == null || iPos < 0 || len <= 0 || iPos >= src.length) {
			return "";
		}
		int end = Math.min(src.length, iPos + len);
		char[] digits = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder((end - iPos) * 2);
		for (int i = iPos; i < end; i++) {
			int v = src[i] & 0xFF;
			sb.append(digits[v >> 4]).append(digits[v & 0x0F]);
		}
		return sb.toString();
	}

	/** Two-byte length, high byte first; 0 when the position is outside data. */
	private static int readLen(byte[] data, int pos) {
		if (pos < 0 || pos + 1 >= data.length) {
			return 0;
		}
		return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
	}

	private static int clamp(int len, int available) {
		if (len < 0 || available <= 0) {
			return 0;
		}
		return Math.min(len, available);
	}

	/**
	 * Decodes one UTF-16LE field of len bytes at pos (not reading at or past limit), cut at the
	 * first NUL and trimmed of the space padding.
	 */
	private static String ucs2Field(byte[] data, int pos, int len, int limit) {
		int n = Math.min(len, limit - pos);
		n -= n % 2;
		if (n <= 0) {
			return "";
		}
		String s = new String(data, pos, n, UCS2);
		int nul = s.indexOf('\u0000');
		if (nul >= 0) {
			s = s.substring(0, nul);
		}
		return s.trim();
	}

	/** 性别代码 -> 名称 (GB/T 2261.1); unknown codes are returned as they are. */
	private static String sexName(String code) {
		if ("1".equals(code)) return "男";
		if ("2".equals(code)) return "女";
		if ("0".equals(code)) return "未知";
		if ("9".equals(code)) return "未说明";
		return code;
	}

	/** 民族代码 -> 名称 (GB 3304); unknown codes are returned as they are. */
	private static String nationName(String code) {
		try {
			int n = Integer.parseInt(code);
			if (n >= 1 && n <= NATIONS.length) return NATIONS[n - 1];
			if (n == 97) return "其他";
			if (n == 98) return "外国血统中国籍人士";
		} catch (NumberFormatException e) {
			// not a numeric code
		}
		return code;
	}
}
