// Stand-in for the card-reader vendor's photo decoder (class com.telvetor.invswlt): the ID card
// photo is stored in a vendor-compressed format that cannot be rebuilt here, so this plain
// replacement reports "no photo" and termb takes its no-photo path.
package com.telvetor;

/**
 * 身份证照片解码 (stand-in).
 */
public class invswlt {

	/**
	 * Would decode the card's compressed photo block into a 102 x 126 24-bit BMP file image
	 * (38862 bytes). This stand-in cannot decode it and always returns null, meaning no photo.
	 *
	 * @param wlt the photo block read from the card
	 * @return null
	 */
	public static byte[] Wlt2Bmp(byte[] wlt) {
		return null;
	}
}
