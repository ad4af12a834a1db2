package com.telvetor;

/**
 * 居民身份证信息: one second-generation ID card as read by {@link termb}.
 * <p>
 * The text fields are filled by {@link invsUtil#IdCardByte2String(byte[], int, boolean)} from the
 * card's fixed-width UCS-2 text block, already decoded and with the card's space padding removed;
 * they are never null (an unreadable field is ""). termb fills id / id1 with the card serial number
 * after a successful read.
 */
public class invsIdCard {

	/** 姓名 */
	public String name = "";
	/** 性别: "男" / "女" (the card's code when it is not a known one) */
	public String sex = "";
	/** 民族: e.g. "汉" (the card's two-digit code when it is not a known one) */
	public String nation = "";
	/** 出生日期, yyyyMMdd */
	public String birth = "";
	/** 住址 */
	public String address = "";
	/** 公民身份号码 */
	public String idNo = "";
	/** 签发机关 */
	public String police = "";
	/** 有效期起始日期, yyyyMMdd */
	public String start = "";
	/** 有效期截止日期, yyyyMMdd or "长期" */
	public String end = "";

	/** 照片: the card's vendor-compressed photo block (normally 1024 bytes), empty when absent */
	public byte[] wlt = new byte[0];

	/** true when the read returned fingerprint data */
	public boolean bFinger = false;
	/** 指纹: at least 1024 bytes when bFinger is true (shorter data is zero-padded), else empty */
	public byte[] finger = new byte[0];

	/** 卡序列号 (8 bytes), set by termb; null until then */
	public byte[] id = null;
	/** 卡序列号 as 16 hex digits, set by termb */
	public String id1 = "";
}
