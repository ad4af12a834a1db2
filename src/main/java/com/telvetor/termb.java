/*
 * Drives an identity-card reader over two transports: a USB reader reached with control transfers,
 * and an NFC-B tag reached through Android's NfcB. On USB, SendData/RecvData carry raw reports.
 * SendCmdData and RecvCmdResult wrap them in frames of AA AA AA 96 69, a length, the command and
 * an XOR checksum, and SendCmd pairs the two. Every USB reply lands in the shared m_szData buffer,
 * with its status byte at index 9 and its payload from index 10. The direct reads ask the reader
 * for the card record itself. ExtReadCard, NfcReadCard and NfcReadCard1 instead relay the card's
 * answers and file contents to a socket server and take the parsed record back from it. Results
 * are kept in mCard and mCardId so a read whose serial matches can return early, and USB commands
 * need the connection opened by InitComm, returning 0 without it.
 */
package com.telvetor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class termb {

	/**
	 * Last card record parsed by invsUtil.IdCardByte2String. Together with mCardId it decides the
	 * early return for a repeated card, and GetFingerData reads from it, so it must be non-null
	 * there.
	 */
	public invsIdCard mCard = null;
	
	
	/**
	 * Open USB connection, null when closed; SendData and RecvData catch the exception a null
	 * connection causes and report failure.
	 */
	private UsbDeviceConnection myDeviceConnection = null;
	
	/**
	 * Scratch buffer for one 64-byte report, which RecvData then appends to the caller's buffer.
	 */
	private byte[] mTmp = new byte[64];
	private static final String ACTION_USB_PERMISSION = "com.guoteng.USB_PERMISSION";
	
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mTagFilters;
    private String[][] mTechLists;
    private NfcB mNfcb;
	
	private String m_sSamId = "";
	/**
	 * Reply timeout in milliseconds for the main reader commands, measured against
	 * SystemClock.uptimeMillis in RecvCmdResult; the Ext card and file commands pass 100 instead.
	 */
	private final long TIMEOUT = 1100;
	
	/**
	 * Receive buffer for the latest framed reply: bytes 0-4 header, 5-6 big-endian length, 9
	 * status, payload from 10, checksum last. Its 2500 bytes bound how long a reply can be.
	 */
	private byte[] m_szData = new byte[2500];
	/**
	 * Value of the last reply's length field, set by RecvCmdResult and used by ExtTransCmd as its
	 * copy length.
	 */
	int m_iDataLen = 0;
	/**
	 * Staging area for ExtTransCmd; only the first 42 bytes can ever be sent because SendCmdData
	 * caps a frame at 50 bytes.
	 */
	byte [] m_szCmd = new byte [3000];
	/**
	 * Serial of the card behind mCard; both close paths zero it.
	 */
	byte[] mCardId = new byte[8];
	/**
	 * 53-byte block filled in order by ExtFindCardCmd (bytes 0-11), ExtSelCardCmd (byte 12) and
	 * ExtReadCardIDCmd (bytes 13-52).
	 */
	private byte[] mCardData = new byte[53];
	/**
	 * Server address and port used by the server-assisted reads; ExtSetSvr replaces these
	 * defaults.
	 */
	private String m_sSvrIp = "127.0.0.1";
	private int m_iSvrPort = 3333;
	/**
	 * Two-byte 90 00 payload sent to the server as an acknowledgement and in the closing 0xbb
	 * message.
	 */
	private byte[] OkByte = new byte[]{(byte)0x90,(byte)0x00};
	/**
	 * Packet buffer shared by ReadCardFile and NfcReadCardFile: 4 header bytes, up to 255 data
	 * bytes, then 90 00.
	 */
	byte[] filedata = new byte[1024];
	private byte[] mSamCheckData = new byte[55];
	/**
	 * Serial of the card being read now, compared with mCardId to spot a repeat.
	 */
	byte[] CardSn = new byte[8];
	
	/**
	 * Returns 1 when a supported reader is opened, interface 0 is claimed and its SAM ID is read;
	 * -3 when the SAM ID read fails; -1 otherwise. Starting with CloseComm drops any earlier
	 * connection and clears mCardId.
	 */
	public int InitComm(Context context) {
		try {
			CloseComm();
			UsbManager myUsbManager;
			myUsbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = myUsbManager.getDeviceList();
	        if (deviceList.size() != 0) {
	            UsbDevice myUsbDevice = null;
	            
	            // If several matching devices are attached, the last one iterated is used.
	            Iterator < UsbDevice > iterator = deviceList.values().iterator();
	            while (iterator.hasNext()) {
	                UsbDevice usbDevice = iterator.next();
	
	            	if (usbDevice.getVendorId() == 0x10C4 && usbDevice.getProductId() == 0x8468)
	            	{
	            		myUsbDevice = usbDevice;
	            	} 
	            	
	            	if (usbDevice.getVendorId() == 0x10C4 && usbDevice.getProductId() == 0xB426)
	            	{
	            		myUsbDevice = usbDevice;
	            	} 
	            }
	            if (myUsbDevice != null) {
	        		// requestPermission only shows the system prompt and answers later by
	        		// broadcast. A first call without permission therefore fails the check below
	        		// and returns -1, while a call made after the user accepts goes on.
	        		if (!myUsbManager.hasPermission(myUsbDevice))
	        		{

	                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
	            		myUsbManager.requestPermission(myUsbDevice, mPermissionIntent);
	        		}

	        		if (!myUsbManager.hasPermission(myUsbDevice))
	        		{
	        			return -1;
	        		}
	            	
	            	myDeviceConnection = myUsbManager.openDevice(myUsbDevice);
	            	if (myDeviceConnection == null) return -1;
	            	UsbInterface muinterface =  myUsbDevice.getInterface(0);
	            	if (muinterface == null) { CloseComm(); return -1; }
	                // Passing true detaches any kernel driver from the interface so the control
	                // transfers reach the reader.
	                if(myDeviceConnection.claimInterface(muinterface, true)) 
	                {	                    
	                	// Reading the SAM ID both proves the reader answers and fills m_sSamId,
	                	// which ReadCard(Context, boolean) inspects.
	                	m_sSamId = ReadSamidCmd();	
	                	if (m_sSamId == "")
	                	{
	                		CloseComm();
	                		return -3;
	                	}
	                	return 1;
	                }
	            }
	        }
		} catch (Exception e) {
			// Any exception from the USB calls lands here, and the connection is closed below.
			SystemClock.sleep(10);
		}
		CloseComm();
		return -1;
	}
	
	/**
	 * Sends one output report with an HID-class SET_REPORT request (type 0x21, request 0x09, value
	 * 0x0200). Returns true only when all iLenght bytes go out within 100 ms; a null connection
	 * throws inside the try and gives false.
	 */
	private boolean SendData(byte[] szData, int iLenght)
	{
		
		boolean bRet = false;
		
		try {
			bRet = (myDeviceConnection.controlTransfer(0x21, 0x09, 
					(2 << 8 | (byte)0), 0 , szData, iLenght, 100) == iLenght);
		}catch(Exception e) {}

		return bRet;
	}
	/**
	 * Polls one input report with an HID-class GET_REPORT request (type 0xA1, request 0x01, value
	 * 0x0100), always asking for 64 bytes, and appends what arrived at szData[iPos]. A negative
	 * transfer result makes the copy throw, so failures come back as -2.
	 */
	private int RecvData(byte[] szData, int iPos, int iLength)
	{
		int iRet = 0;

		try {
			iRet = myDeviceConnection.controlTransfer(0xA1, 0x01, 
					(1 << 8 | (byte)0), 0 , mTmp, 64, 100);
			System.arraycopy(mTmp, 0, szData, iPos, iRet);
		}catch(Exception e) {iRet = -2;}

		return iRet;
	}

	/**
	 * XORs iDataLen bytes starting at szData[iLenght]; a zero length gives 0. Example: bytes 00 03
	 * 12 FF give 0xEE.
	 */
	private byte ChkSum(byte[] szData, int iLenght, int iDataLen)
	{
		byte cCheckSum = 0;
		if (iDataLen == 0)
		{
			cCheckSum = 0;
		}
		else
		{
			for (int i = 0; i < iDataLen; i++)
			{
				cCheckSum ^= szData[i + iLenght];
			}
		}
		return cCheckSum;
	}
	/**
	 * Frames a command as AA AA AA 96 69, a big-endian length equal to iDataLen+1, the command
	 * bytes and a checksum. Example: command 12 FF becomes AA AA AA 96 69 00 03 12 FF EE, a
	 * 10-byte frame. A frame longer than 50 bytes (iDataLen above 42) is not sent, and the method
	 * returns false.
	 */
	private boolean SendCmdData(byte[] szCmd, int iDataLen)
	{
		boolean bRet = false;

		byte[] szData = new byte[50];
		szData[0] = (byte)0xAA;
		szData[1] = (byte)0xAA;
		szData[2] = (byte)0xAA;
		szData[3] = (byte)0x96;
		szData[4] = (byte)0x69;


		if (7 + iDataLen + 1 <= szData.length)
		{
			szData[5] = (byte)(((iDataLen + 1) >> 8) & 0xFF);
			szData[6] = (byte)((iDataLen + 1) & 0xFF);
			System.arraycopy(szCmd, 0, szData, 7, iDataLen);
			// The checksum covers iDataLen + 2 bytes from index 5, that is both length bytes and
			// the command, and is written right after the command.
			szData[7 + iDataLen] = ChkSum(szData, 5, 1 + iDataLen + 1);	
			bRet = SendData(szData, 7 + iDataLen + 1);
		}


		return bRet;
	}



	/**
	 * Monotonic millisecond clock, so timeouts are not disturbed by changes to the wall clock.
	 */
	long GetTickCount()
	{
		return SystemClock.uptimeMillis();
	}



	// Collects a framed reply (AA AA AA 96 69, length, payload, checksum) and returns its status byte, 0 on timeout or bad checksum
	private int RecvCmdResult(long iTimeOut)
	{
		byte cStatus = 0;
		byte[] head = new byte[]{(byte)0xAA,(byte)0xAA,(byte)0xAA,(byte)0x96,(byte)0x69};
		int iHeadPos = 0;
		boolean bHeadFound = false;
		int iLenght = 0;
		// Clearing the buffer keeps bytes of an earlier reply from being read as this reply's
		// status or payload.
		Arrays.fill(m_szData,(byte)0x00);
		m_iDataLen = 0;

		long lTickCount = GetTickCount();

		while (GetTickCount() - lTickCount < iTimeOut)
		{
			// Each pass appends one report at iHeadPos, which counts all bytes gathered so far.
			int iPackLen = RecvData(m_szData, iHeadPos, m_szData.length - iHeadPos);

			if (iPackLen == 0 || iPackLen < 0)
			{
				continue;
			}

			iHeadPos += iPackLen;

			// Matching waits until at least the five header bytes are present.
			if (iHeadPos < head.length)
			{
				continue;
			}

			if (!bHeadFound)
			{
				int i;
				for (i = 0; i < head.length; i++)
				{
					if (m_szData[i] != head[i])
					{
						break;
					}
				}
				// A wrong header discards everything gathered and pauses 50 ms before polling
				// again, so a reply must start at the first byte of a report.
				if (i != head.length)
				{
					iHeadPos = 0;
					SystemClock.sleep(50);
					continue;
				}
				else
				{
					bHeadFound = true;
				}
			}

			// The length is parsed once more than seven bytes are held. It counts the bytes after
			// the length field, checksum included.
			if (iLenght == 0 && iHeadPos > 7)
			{
				iLenght = (m_szData[5] & 0xFF) << 8;
				iLenght += m_szData[6] & 0xFF;
				m_iDataLen = iLenght;
			}

			// The reply is complete once 7 + length bytes are held. Example: length 0x000B needs
			// bytes 0-17, with the checksum at index 17 covering bytes 5-16.
			if (iHeadPos - 7 >= iLenght)
			{
				byte cCheckSum = ChkSum(m_szData, 5, iLenght + 2 - 1);

				if (cCheckSum == m_szData[5 + 1 + iLenght])
				{
					// A checksum mismatch leaves cStatus at 0, the same value a timeout returns.
					cStatus = m_szData[6 + 1 + 2];
				}

				return cStatus & 0xFF;
			}
		}

		return 0;
	}



	/**
	 * Sends a framed command, sleeps iDelay ms so the reader can work, then waits up to timeout ms
	 * for the reply. Returns the reply status, where 0x90 means success throughout this class, or
	 * 0 when the frame was not sent or no valid reply came.
	 */
	private int SendCmd(byte[] szCmd, int iDataLen, int iDelay, long timeout)
	{
		int iRet = 0;
		if (SendCmdData(szCmd, iDataLen))
		{
			if (iDelay > 0)SystemClock.sleep(iDelay);
			iRet = RecvCmdResult(timeout);

		}
		return iRet;
	}



	
	/**
	 * Formats 16 bytes from iPos as five little-endian unsigned numbers joined by '-': two 16-bit
	 * values, then three 32-bit values. Example: bytes 05 00 01 00 ... give a string starting
	 * "5-1-". Using long keeps 32-bit values above 0x7FFFFFFF positive.
	 */
	private String SamID_Caculate(byte[] szSamID, int iPos)
	{

		String sSamId = "";
		long sam = (((long)(szSamID[iPos + 0] & 0xFF)) + ((long)(szSamID[iPos + 1] & 0xFF) << 8));
		sSamId = Long.toString(sam);
		sSamId += "-";
		sam = (((long)(szSamID[iPos + 2] & 0xFF)) + ((long)(szSamID[iPos + 3] & 0xFF) << 8));
		sSamId += Long.toString(sam);
		sSamId += "-";
		sam = (((long)(szSamID[iPos + 4] & 0xFF)) + 
				((long)(szSamID[iPos + 5] & 0xFF) << 8) + 
				((long)(szSamID[iPos + 6] & 0xFF) << 16) +
				((long)(szSamID[iPos + 7] & 0xFF) << 24));
		sSamId += Long.toString(sam);
		sSamId += "-";

		sam = (((long)(szSamID[iPos + 8] & 0xFF)) + 
				((long)(szSamID[iPos + 9] & 0xFF) << 8) + 
				((long)(szSamID[iPos + 10] & 0xFF) << 16) +
				((long)(szSamID[iPos + 11] & 0xFF) << 24));
		sSamId += Long.toString(sam);
		sSamId += "-";
		sam = (((long)(szSamID[iPos + 12] & 0xFF)) + 
				((long)(szSamID[iPos + 13] & 0xFF) << 8) + 
				((long)(szSamID[iPos + 14] & 0xFF) << 16) +
				((long)(szSamID[iPos + 15] & 0xFF) << 24));
		sSamId += Long.toString(sam);

		return sSamId;

		
	}

	/**
	 * Command C3 01; on status 0x90 copies 16 payload bytes into szGetDevId, which must hold at
	 * least 16.
	 */
	int ExtGetDevIdCmd(byte[] szGetDevId)
	{
		int iRet;

		byte[] data = new byte[2];
		data[0] = (byte)0xC3;
		data[1] = (byte)0x01;

		iRet = SendCmd(data, 2, 150, TIMEOUT);
		if (iRet == 0x90)
		{
			System.arraycopy(m_szData, 10, szGetDevId, 0, 16);
		}
		return iRet;
	}
	
	/**
	 * Command C3 01 is not used here: this sends 12 FF with a 150 ms pause before polling. It
	 * returns "" on any non-0x90 status, otherwise the formatted SAM ID, which is also stored in
	 * m_sSamId.
	 */
	public String ReadSamidCmd()
	{
		String szResult = "";
		
		byte[] data = new byte[2];
		data[0] = (byte)0x12;
		data[1] = (byte)0xFF;
		int iRet = SendCmd(data, 2, 150, TIMEOUT);
		if (iRet != 0x90) return szResult;
		m_sSamId = SamID_Caculate(m_szData, 10);
		
		szResult = m_sSamId;
		return szResult;
	}
	
	/**
	 * Command 20 01; returns the raw reply status.
	 */
	public int FindCardCmd()
	{
		byte[] data = new byte[2];
		data[0] = (byte)0x20;
		data[1] = (byte)0x01;

		return 	SendCmd(data, 2, 100, TIMEOUT);
	}
	/**
	 * Command 20 02; returns the raw reply status.
	 */
	public int SelCardCmd()
	{
		byte[] data = new byte[2];
		data[0] = (byte)0x20;
		data[1] = (byte)0x02;

		return 	SendCmd(data, 2, 100, TIMEOUT);
	}

	/**
	 * Runs find, then select, and ignores both statuses, so a failure shows up only in the read
	 * command that follows.
	 */
	public void Authenticate()
	{
		FindCardCmd();
		SelCardCmd();
	}
	/**
	 * Zeroes mCardId as well as closing the connection. Callers that want to keep the serial copy
	 * it back after this call, as the repeat-card branches do.
	 */
	public void CloseComm()
	{
		BytesFill(mCardId, 0);
		if (myDeviceConnection != null)
		{
			try {
				myDeviceConnection.close();
			}catch(Exception e) {}
		}
		myDeviceConnection = null;
	}

	/**
	 * Returns the SAM ID string's bytes in the platform default charset, or null when the read
	 * fails.
	 */
	public byte[] ReadSamId()
	{
		String szSamId = ReadSamidCmd();
		if (szSamId == "") return null;
		return szSamId.getBytes(); 
	}

	/**
	 * Sends iCmd, iBlk and data as one command with no pause. data may hold at most 40 bytes,
	 * because 42 command bytes is the longest frame SendCmdData sends; anything longer returns 0.
	 * On 0x90, pck gets m_iDataLen bytes from the payload offset; otherwise it gets the two bytes
	 * at indexes 7 and 8.
	 */
	public int ExtTransCmd(int iCmd, int iBlk, byte[] data, byte[]pck)
	{
		m_szCmd[0] = (byte)iCmd;
		m_szCmd[1] = (byte)iBlk;
		if (data != null) System.arraycopy(data, 0, m_szCmd, 2, data.length);
		int res = SendCmd(m_szCmd, (data == null ? 0 : data.length) + 2, 0, TIMEOUT);
		if (pck != null)
		{
			if (res == 0x90)
			{
				System.arraycopy(m_szData, 10, pck, 0, m_iDataLen);
			}
			else
			{
				System.arraycopy(m_szData, 7, pck, 0, 2);
			}
		}
		return res;
	}

	/**
	 * Command 52 08; on 0x90 copies the 8-byte card serial from the payload into Id.
	 */
	public int ReadCardId(byte[] Id)
	{
		byte[] data = new byte[2];
		data[0] = (byte)0x52;
		data[1] = (byte)0x08;
		
		int iRet = SendCmd(data, 2, 100, TIMEOUT);
		if (iRet == 0x90)
		{
			System.arraycopy(m_szData, 10, Id, 0, 8);
		}
		
		return iRet;
	}
	/**
	 * Command A0 03, with the record parsed from offset 14 of the reply. Returns 1 when both the
	 * text and a 38862-byte bitmap were produced, 0x41 when only the text was, or the raw non-0x90
	 * status. szTxt gets the GBK bytes of the pipe-joined fields and must be large enough for
	 * them; szBmp must hold 38862 bytes.
	 */
	public int ReadCard(byte[] szTxt, byte[] szWlt, byte[] szBmp)
	{
		Arrays.fill(szTxt,(byte)0x00);
		Arrays.fill(szWlt,(byte)0x00);
		Arrays.fill(szBmp,(byte)0x00);

		byte[] data = new byte[2];
		data[0] = (byte)0xA0;
		data[1] = (byte)0x03;

		int iCmd = SendCmd(data, 2, 100, TIMEOUT);

		if (iCmd == 0x90)
		{

			mCard = invsUtil.IdCardByte2String(m_szData, 14, false);

			String sTmp = mCard.name + "|" + mCard.sex + "|" + mCard.nation + "|" + mCard.birth + "|"
					+ mCard.address + "|" + mCard.idNo + "|" + mCard.police + "|" + mCard.start + "-"
					+ mCard.end;

			sTmp = invsUtil.Ucs22Gbk(sTmp);
			try {
				// Setting 0x41 before the conversion means every early return inside this block
				// reports text-only success.
				iCmd = 0x41;
				System.arraycopy(sTmp.getBytes("GBK"), 0, szTxt, 0, sTmp.getBytes("GBK").length);
				byte[] szBitmap = invswlt.Wlt2Bmp(mCard.wlt);

				if (szBitmap == null || szBitmap.length != 38862)
				{
					return iCmd;
				}
				iCmd = 1;
				System.arraycopy(szBitmap, 0, szBmp, 0, szBitmap.length);

			}catch(UnsupportedEncodingException e){
				return iCmd;
			}
		}
		return iCmd;
	}



	/**
	 * Same as ReadCard, but with command A0 05 and the record parsed from offset 16 with the
	 * extended flag set. The GBK conversion is checked before the bitmap is built, so an encoding
	 * failure skips the bitmap.
	 */
	public int ReadCardExt(byte[] szTxt, byte[] szWlt, byte[] szBmp)
	{
		Arrays.fill(szTxt,(byte)0x00);
		Arrays.fill(szWlt,(byte)0x00);
		Arrays.fill(szBmp,(byte)0x00);

		byte[] data = new byte[2];
		data[0] = (byte)0xA0;
		data[1] = (byte)0x05;

		int iCmd = SendCmd(data, 2, 100, TIMEOUT);

		if (iCmd == 0x90)
		{

			mCard = invsUtil.IdCardByte2String(m_szData, 16, true);

			String sTmp = mCard.name + "|" + mCard.sex + "|" + mCard.nation + "|" + mCard.birth + "|"
					+ mCard.address + "|" + mCard.idNo + "|" + mCard.police + "|" + mCard.start + "-"
					+ mCard.end;

			sTmp = invsUtil.Ucs22Gbk(sTmp);
			try {
				iCmd = 0x41;
				System.arraycopy(sTmp.getBytes("GBK"), 0, szTxt, 0, sTmp.getBytes("GBK").length);
			}catch(UnsupportedEncodingException e){
				return iCmd;
			}
			byte[] szBitmap = invswlt.Wlt2Bmp(mCard.wlt);

			if (szBitmap == null || szBitmap.length != 38862)
			{
				return iCmd;
			}
			iCmd = 1;
			System.arraycopy(szBitmap, 0, szBmp, 0, szBitmap.length);
		}
		return iCmd;
	}
	
	/**
	 * Opens the reader and accepts it only when the SAM ID starts with "5-". It then reads the
	 * serial and either keeps the cached record or re-reads the card with A0 03, or A0 05 when
	 * bCard is set. Returns 0 on success, -1 when opening fails or the SAM prefix differs, -11 for
	 * an unexpected serial status and -13 when the record read fails. On the re-read success path
	 * the connection stays open.
	 */
	public int ReadCard(Context context, boolean bCard)
	{
		int iRet = -1;
		if (InitComm(context) == 1)
		{
			// Given the format SamID_Caculate produces, this prefix means the first 16-bit field
			// equals 5. iRet stays -1 on this branch.
			if (!m_sSamId.substring(0, 2).equals("5-")) 
			{			
				CloseComm();
			}
			else
			{ 
				int iSnRet = ReadCardId(CardSn);
				// Statuses 0 (no valid reply) and 0x21 still fall through to a full read; any
				// other non-0x90 status aborts.
				if (iSnRet != 0 && iSnRet != 0x21 && iSnRet != -1 && iSnRet != 0x90)
				{
					CloseComm();
					iRet = -11;
				}
				else if (iSnRet == 0x90 && BytesEqual(CardSn, mCardId) && (mCard != null))
				{
					// same card as last read, keep the cached data
					CloseComm();
					// CloseComm has just zeroed mCardId, so the serial is copied back to keep the
					// cache key.
					System.arraycopy(CardSn, 0, mCardId, 0, CardSn.length);
					iRet = 0;
				}
				else
				{
					Authenticate();
					byte[] data = new byte[2];
					data[0] = (byte)0xA0;
					// The record starts at reply offset 14 for A0 03 and 16 for A0 05, as in
					// ReadCard and ReadCardExt.
					int iPos = 14;
					data[1] = (byte)0x03;
					if (bCard)
					{
						data[1] = (byte)0x05;
						iPos = 16;
					}
					if (SendCmd(data, 2, 100, TIMEOUT) != 0x90)
					{
						CloseComm();
						iRet = -13;
					}
					else
					{
						System.arraycopy(CardSn, 0, mCardId, 0, CardSn.length);
						mCard = invsUtil.IdCardByte2String(m_szData, iPos, bCard);
						// mCard.id is the mCardId array itself, so later writes to mCardId,
						// including zeroing on close, show through it.
						mCard.id = mCardId;
						mCard.id1 = invsUtil.bytesToHexString(mCardId, 0, 8);
						iRet = 0;
					}
				}
			}
		}

		return iRet;
	}
	
	
	/**
	 * Copies 1024 bytes of fingerprint data and returns 1024 when the cached record has them, else
	 * returns 0. mCard must already be set by a read, and szFinger must hold 1024 bytes.
	 */
	public int GetFingerData(byte[] szFinger)
	{
		int iRet = 0;
		
		if (mCard.bFinger) 
		{
			System.arraycopy(mCard.finger, 0, szFinger, 0, 1024);
			iRet = 1024;
		}
		
		return iRet;
	}
	
	/**
	 * Sends command 30 03 and returns only its status.
	 */
	public int ReadApp(byte[] szTxt)
	{
		byte[] data = new byte[2];
		data[0] = (byte)0x30;
		data[1] = (byte)0x03;
		
		
		int iRet = SendCmd(data, 2, 100, TIMEOUT);
		
		return iRet;
	}
	
	/**
	 * Command C4 01 with a 5 ms pause and a 100 ms timeout; stores 12 payload bytes at
	 * mCardData[0..11].
	 */
	private int ExtFindCardCmd()
	{
		byte[] data = new byte[2];
		data[0] = (byte)0xC4;
		data[1] = (byte)0x01;
		int iRet = SendCmd(data, 2, 5, 100);
		if (iRet == 0x90)
		{
			System.arraycopy(m_szData, 10, mCardData, 0, 12);
		}
		return iRet;
	}
	/**
	 * Command C5 01; stores one payload byte at mCardData[12], so it must follow ExtFindCardCmd.
	 */
	private int ExtSelCardCmd()
	{
		byte[] data = new byte[2];
		data[0] = (byte)0xC5;
		data[1] = (byte)0x01;
		int iRet = SendCmd(data, 2, 5, 100);
		if (iRet == 0x90)
		{
			System.arraycopy(m_szData, 10, mCardData, 12, 1);
		}
		return iRet;
	}

	/**
	 * Command C6 01; stores 32 bytes from reply offset 18 at mCardData[13..44] and 8 bytes from
	 * offset 10 at [45..52]. It then fills data with 30 01 (30 10 when card is set) followed by
	 * all 53 bytes, so data needs 55 bytes. Example: the reply's bytes 10-17 end up at
	 * data[47..54].
	 */
	private int ExtReadCardIDCmd(byte[] data, boolean card)
	{
		byte[] envip = new byte[2];
		envip[0] = (byte)0xC6;
		envip[1] = (byte)0x01;
		int iRet = SendCmd(envip, 2, 15, 100);
		if (iRet == 0x90)
		{
			System.arraycopy(m_szData, 18, mCardData, 13, 32);
			System.arraycopy(m_szData, 10, mCardData, 45, 8);
			data[0] = (byte)0x30;
			data[1] = (byte)0x01;
			if (card)data[1] = (byte)0x10;
			System.arraycopy(mCardData, 0, data, 2, 53);
		}
		return iRet;
	}


	/**
	 * Command C7 01 followed by the first 10 bytes of key. On 0x90 the 16-byte payload goes to
	 * keyab, which ExtReadCard forwards to the server.
	 */
	private int ExtValidKeyACmd(byte[] key, byte[] keyab)
	{
		byte[] data = new byte[2 + 10];
		data[0] = (byte)0xC7;
		data[1] = (byte)0x01;
		System.arraycopy(key, 0, data, 2, 10);

		int iRet = SendCmd(data, 12, 25, 100);
		if (iRet == 0x90)
		{
			System.arraycopy(m_szData, 10, keyab, 0, 16);
		}
		return iRet;
	}

	/**
	 * Command C8 01 followed by the first 10 bytes of data; returns only the status.
	 */
	private int ExtValidKeyBCmd(byte[] data)
	{
		byte[] Keyb = new byte[2 + 10];
		Keyb[0] = (byte)0xC8;
		Keyb[1] = (byte)0x01;
		System.arraycopy(data, 0, Keyb, 2, 10);
		int iRet = SendCmd(Keyb, 12, 15, 100);

		return iRet;
	}

	/**
	 * Command C9, the type byte and the big-endian file ID. Example: iType 1 and file 0x6011 give
	 * C9 01 60 11.
	 */
	private int ExtSelFileCmd(int iType, int iFileID)
	{
		byte[] data = new byte[4];
		data[0] = (byte)0xC9;
		data[1] = (byte)iType;
		data[2] = (byte)((iFileID >> 8) & 0xFF);
		data[3] = (byte)(iFileID & 0xFF);
		int iRet = SendCmd(data, 4, 15, 100);

		return iRet;
	}
	/**
	 * Command CA, type, big-endian offset and a one-byte length. PACKLEN comes from one unsigned
	 * byte, so iLength never exceeds 255 here. On 0x90 the data lands at filedata[4], leaving room
	 * for the packet header.
	 */
	private int ExtReadFileCmd(int iType, int iOffset, int iLength, byte[] filedata)
	{
		byte[] data = new byte[2 + 3];
		data[0] = (byte)0xCA;
		data[1] = (byte)iType;
		data[2] = (byte)((iOffset >> 8) & 0xFF);
		data[3] = (byte)(iOffset & 0xFF);
		data[4] = (byte)iLength;
		int iRet = SendCmd(data, 2 + 3, 15, 100);
		if (iRet == 0x90)
		{
			System.arraycopy(m_szData, 10, filedata, 4, iLength);
		}
		return iRet;
	}
	/**
	 * Sets the server used by ExtReadCard, NfcReadCard and NfcReadCard1; the values are stored as
	 * given.
	 */
	public void ExtSetSvr(String sIp, int iPort)
	{
		m_sSvrIp = sIp;
		m_iSvrPort = iPort;
	}


	/**
	 * Big-endian split: 0x01020304 gives 01 02 03 04.
	 */
	public byte[] int2byte4(int res) {
		byte[] targets = new byte[4];

		targets[0] = (byte) ((res >> 24) & 0xFF);
		targets[1] = (byte) ((res >> 16) & 0xFF);
		targets[2] = (byte) ((res >> 8) & 0xFF);
		targets[3] = (byte) (res & 0xFF);
		return targets;
	}

	/**
	 * Big-endian low 16 bits: 0x1234 gives 12 34, and higher bits are dropped.
	 */
	public byte[] int2byte2(int res) {
		byte[] targets = new byte[2];

		targets[0] = (byte) ((res >> 8) & 0xFF);
		targets[1] = (byte) (res & 0xFF);
		return targets;
	}

	/**
	 * Reads only res[0] and res[1] as a little-endian unsigned 16-bit value: {0x34, 0x12} gives
	 * 0x1234.
	 */
	public int byte2int4(byte[] res) {

		int targets = (res[1] & 0xff) << 8
				| (res[0] & 0xff);
		return targets;
	}

	/**
	 * Reads res[0..3] as a little-endian 32-bit value: {04, 03, 02, 01} gives 0x01020304. The
	 * masks stop each byte from sign-extending.
	 */
	public int byte2int2(byte[] res) {

		int targets = (res[3] << 24) & 0xFF000000 | (res[2] << 16) & 0x00FF0000 | (res[1] << 8) & 0x0000FF00
				| (res[0] << 0) & 0x000000FF;
		return targets;
	}
	/**
	 * Sends command 0xbb with 90 00 to the server, closes the socket, then the USB connection.
	 * Every exit of ExtReadCard after the socket opens passes through here, success included.
	 */
	private void ClearComm(int hSock)
	{
		invssock.sendSockCmd(hSock, 0xbb, OkByte, 2, 10);
		invssock.closeCmd(hSock);
		CloseComm();
	}
	// Reads a card file in packets of PACKLEN bytes and forwards each packet to the server
	private int ReadCardFile(int hSock, int iFileId, int iLen, int PACKLEN)
	{
		// Error codes encode the file as -((fileId - 0x6000) * 10 + k): k is 1 for a select
		// failure, 2 for a read failure or unusable packet size, 3 for a send failure. Example:
		// file 0x6011 gives -171, -172 or -173, and file 0x6021 gives -331 to -333.
		if (PACKLEN <= 0)
		{
			return -((iFileId - 0x6000) * 10 + 2);
		}
		if (0x90 == ExtSelFileCmd(1, iFileId))
		{
			// Bytes 0-1 of every packet carry the file ID.
			filedata[0] = (byte) ((iFileId >> 8) & 0xFF);
			filedata[1] = (byte) (iFileId & 0xFF);
			filedata[2] = 0;
		}
		else
		{
			return -((iFileId - 0x6000) * 10 + 1);
		}

		int iReadLen = 0;
		int iPackLen = 0;
		int iPackIndex = 0;


		while (iLen - iReadLen > 0)
		{
			// Example: 214 bytes with PACKLEN 100 go out as packets of 100, 100 and 14 bytes. They
			// are read from offsets 0, 100 and 200 and carry indexes 0, 1 and 2.
			if (iLen - iReadLen > PACKLEN)
			{
				iPackLen = PACKLEN;
			}
			else
			{
				iPackLen = iLen - iReadLen;
			}

			if (0x90 == ExtReadFileCmd(1, iReadLen, iPackLen, filedata))
			{
				// Packet layout is file ID (2 bytes), index, length, data, then 90 00, so iPackLen
				// + 6 bytes are sent as command 0xd4.
				filedata[2] = (byte)iPackIndex;
				filedata[3] = (byte)iPackLen;
				filedata[iPackLen + 4] = (byte)0x90;
				filedata[iPackLen + 5] = 0;
				if (1 != invssock.sendSockCmd(hSock, 0xd4, filedata, iPackLen + 6, 20))
				{
					return -((iFileId - 0x6000) * 10 + 3);
				}

				iReadLen += iPackLen;
				iPackIndex++;

				{
					if (iReadLen >= iLen)
					{
						break;
					}
				}
			}
			else
			{
				return -((iFileId - 0x6000) * 10 + 2);
			}
		}
		return 0;
	}
	/**
	 * Server-assisted USB read. Returns 0 on success or a cached repeat; -1 when the reader cannot
	 * be opened; -11 to -13 for device ID, find, select or card-ID failures; -14 when the server
	 * cannot be reached; -17 to -25 for the exchange steps; or the ReadCardFile codes. The three
	 * Ext card commands must run in order, because together they build the block sent to the
	 * server.
	 */
	public int ExtReadCard(Context context, boolean card)
	{
		int iRet = 0;
		int ret = InitComm(context);
		if (ret != 1)
		{
			iRet= -1;
		}
		else
		{

			byte[] bDevId = new byte[16];
			// Only the status of the device-ID read is checked.
			if (0x90 != ExtGetDevIdCmd(bDevId))
			{
				CloseComm();
				iRet= (-11);
			}
			else if (0x90 != ExtFindCardCmd())
			{
				CloseComm();
				iRet= (-11);
			}
			else if (0x90 != ExtSelCardCmd())
			{
				CloseComm();
				iRet= (-12);
			}
			else
			{
				byte[] data = new byte[32 +  23];

				if (0x90 != ExtReadCardIDCmd(data, card))
				{
					CloseComm();
					iRet= (-13);
				}
				else
				{

					if (BytesEqual(CardSn, mCardId) && (mCard != null))
					{
						CloseComm();
						System.arraycopy(CardSn, 0, mCardId, 0, CardSn.length);
						iRet= 0;
					}
					else
					{

						// The serial is taken from data[47..54], the 8 bytes ExtReadCardIDCmd
						// copied from its reply offset 10.
						System.arraycopy(data, 47, CardSn, 0, 8);
						int hSock = invssock.connect(m_sSvrIp, m_iSvrPort, 4000);
						if (hSock < 0)
						{
							CloseComm();
							iRet= (-14);
						}
						else
						{
							int iTimes, iTimeInter;
							iTimes = 20;
							iTimeInter = 2000;
							// Only the first 47 bytes go to the server; the trailing 8 serial
							// bytes are left out.
							if (1 != invssock.sendSockCmd(hSock, 0xd1, data, data.length - 8, iTimes))
							{
								ClearComm(hSock);
								SystemClock.sleep(1000);
								iRet= (-17);
							}
							else
							{
								byte[] szKeyB = invssock.recvSockCmd(hSock, 0xd1, iTimeInter);
								// The reply needs at least 26 bytes because bytes 16-25 form the
								// 10-byte key passed to ExtValidKeyACmd.
								if (szKeyB == null || szKeyB.length < 26)
								{
									ClearComm(hSock);
									iRet= (-18);
								}
								else
								{
									byte[] Key = new byte[16];
									byte[] key=Arrays.copyOfRange(szKeyB,16,26);

									if (0x90 != ExtValidKeyACmd(key, Key))
									{
										ClearComm(hSock);
										iRet= (-19);
									}
									else if (1 != invssock.sendSockCmd(hSock, 0xd2, Key, Key.length, iTimes))
									{
										ClearComm(hSock);
										iRet= (-20);
									}
									else
									{
										// The server's answer to the 16-byte result is passed
										// whole to ExtValidKeyBCmd, which sends its first 10
										// bytes.
										szKeyB = invssock.recvSockCmd(hSock, 0xd2, iTimeInter);
										if (szKeyB == null || szKeyB.length < 10)
										{
											ClearComm(hSock);
											iRet= (-21);
										}
										else
										{
											if (0x90 != ExtValidKeyBCmd(szKeyB))
											{
												ClearComm(hSock);
												iRet= (-22);
											}
											else
											{

												// Acknowledges with 90 00; the server's answer
												// carries the packet size in its first byte.
												if (1 != invssock.sendSockCmd(hSock, 0xd3, OkByte, 2, iTimes))
												{

													ClearComm(hSock);
													iRet= (-23);
												}
												else
												{
													szKeyB = invssock.recvSockCmd(hSock, 0xd3, iTimeInter);
													if (szKeyB == null || szKeyB.length < 1)
													{
														ClearComm(hSock);
														iRet= (-24);
													}
													else
													{
														// Unsigned packet size from 0 to 255; 0 makes
														// ReadCardFile fail with -172.
														int PACKLEN = szKeyB[0] & 0xFF;
														// Files are streamed in this fixed order with sizes
														// of 214, 256, 1024 and 1024 bytes.
														iRet= ReadCardFile(hSock, 0x6011, 214, PACKLEN);
														if (iRet != 0)
														{
															ClearComm(hSock);
														}
														else
														{
															iRet= ReadCardFile(hSock, 0x6012, 256, PACKLEN);
															if (iRet != 0)
															{
																ClearComm(hSock);
															}
															else
															{
																iRet= ReadCardFile(hSock, 0x6013, 1024, PACKLEN);
																if (iRet != 0)
																{
																	ClearComm(hSock);
																}
																else
																{
																	iRet= ReadCardFile(hSock, 0x6021, 1024, PACKLEN);
																	if (iRet != 0)
																	{
																		ClearComm(hSock);
																	}
																	else
																	{
		                                                                // After the last file, the server returns the parsed
		                                                                // record under 0xd7.
		                                                                szKeyB = invssock.recvSockCmd(hSock, 0xd7, iTimeInter);
																		if (szKeyB == null)
																		{
																			ClearComm(hSock);
																			iRet= -25;
																		}
																		else
																		{
																			// The session closes before parsing, so the USB
																			// connection is closed on success too.
																			ClearComm(hSock);


																			if (card)
																			{
																				mCard = invsUtil.IdCardByte2String(szKeyB, 16, card);
																			}
																			else
																			{
			              					                                    mCard = invsUtil.IdCardByte2String(szKeyB, 14, card);
																			}
				
																			System.arraycopy(CardSn, 0, mCardId, 0, CardSn.length);
																			mCard.id = mCardId;
																			mCard.id1 = invsUtil.bytesToHexString(mCardId, 0, 8);

																			iRet= 0;
																		}

																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}

							}
						}
					}

				}
			}
		}

		return iRet;

	}


    /**
     * Connects to the tag. On failure the tag is closed and dropped, so later sends see a null
     * mNfcb.
     */
    private boolean NfcConnect()
    {
    	boolean bRet = true;
		try
		{
			mNfcb.connect();
		}
		catch (Exception ex)
		{
		    NfcCloseComm();
		    bRet = false;
		}
		return bRet;
    }
	/**
	 * Transceives raw bytes and returns null when there is no tag or the exchange throws, so
	 * callers need only a null check.
	 */
	private byte[] NfcSend(byte[] data)
	{
		byte[] pck = null;
		if (mNfcb != null)
		{
			try
			{
				pck = mNfcb.transceive(data);
			}
			catch (Exception ex)
			{
				pck = null;
			}
		}
		return pck;
	}

	
	/**
	 * Sends 05 00 00; any response at all counts as success.
	 */
	private int NfcFindCardCmd()
	{
		byte[] data = new byte[3];
		data[0] = (byte)0x05;
	
		byte[] pck = NfcSend(data);
		if (pck == null) return -1;
		return 0x90;
	}
	
	/**
	 * Sends 1D, five zero bytes, then 08 01 08; any response counts as success.
	 */
	private int NfcSelCardCmd()
	{
		byte[] data = new byte[3 + 6];
		data[0] = (byte)0x1D;
		data[6 + 0] = (byte)0x08;
		data[6 + 1] = (byte)0x01;
		data[6 + 2] = (byte)0x08;
	
		byte[] pck = NfcSend(data);
		if (pck == null) return -1;
		return 0x90;
	}
	/**
	 * Sends 00 36 00 00 08 and expects 8 data bytes followed by 0x90 at index 8; those 8 bytes
	 * become the serial in pck.
	 */
	private int NfcReadCardSnCmd(byte[] pck)
	{
		byte[] data = new byte[5];
		data[1] = (byte)0x36;
		data[4] = (byte)0x08;
	
		byte[] pckRet = NfcSend(data);
		if (pckRet == null) return -1;
		if ((pckRet.length < 9) || (pckRet[8] != (byte)0x90)) return -1;
		
		System.arraycopy(pckRet, 0, pck, 0, 8);
		
		return 0x90;
	}

	/**
	 * Sends 00 A4 00 00 02 60 02 and needs 0x90 as the first response byte. It then reads with 80
	 * B0 00 00 20 and needs the status at index 32. data gets 30 01 (30 10 when card is set), then
	 * the 32 bytes at data[15..46]; bytes 2-14 are not written. Example: of 55 bytes, the 47 sent
	 * to the server end exactly at the read block.
	 */
	private int NfcReadCardIdCmd(byte[] data, boolean card)
	{
		byte[] aData = new byte[5 + 2];
		aData[1] = (byte)0xA4;
		aData[4] = (byte)0x02;
		aData[5] = (byte)0x60;
		aData[6] = (byte)0x02;
	
		byte[] pckRet = NfcSend(aData);
		if (pckRet == null) return -1;
		
		if (pckRet[0] != (byte)0x90) return -1;
		
		aData = new byte[5];
		aData[0] = (byte)0x80;
		aData[1] = (byte)0xB0;
		aData[4] = (byte)0x20;
		
		pckRet = NfcSend(aData);
		if (pckRet == null) return -1;
		
		if ((pckRet.length < 33) || pckRet[32] != (byte)0x90) return -1;
		
		data[0] = (byte)0x30;
		data[1] = (byte)0x01;
		if (card)data[1] = (byte)0x10;
		System.arraycopy(pckRet, 0, data, 15, 32);
	
		return 0x90;
	}
	/**
	 * Same exchange as NfcReadCardIdCmd, but the header is A0 03, or A0 05 when card is set.
	 */
	private int NfcReadCardId1Cmd(byte[] data, boolean card)
	{
		byte[] aData = new byte[5 + 2];
		aData[1] = (byte)0xA4;
		aData[4] = (byte)0x02;
		aData[5] = (byte)0x60;
		aData[6] = (byte)0x02;
	
		byte[] pckRet = NfcSend(aData);
		if (pckRet == null) return -1;
		
		if (pckRet[0] != (byte)0x90) return -1;
		
		aData = new byte[5];
		aData[0] = (byte)0x80;
		aData[1] = (byte)0xB0;
		aData[4] = (byte)0x20;
		
		pckRet = NfcSend(aData);
		if (pckRet == null) return -1;
		
		if ((pckRet.length < 33) || pckRet[32] != (byte)0x90) return -1;
		
		data[0] = (byte)0xA0;
		data[1] = (byte)0x03;
		if (card)data[1] = (byte)0x05;
		System.arraycopy(pckRet, 0, data, 15, 32);
	
		return 0x90;
	}
    /**
     * Joins two arrays into a new one; neither may be null.
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2){  
        byte[] byte_3 = new byte[byte_1.length+byte_2.length];  
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);  
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);  
        return byte_3;  
    }
	/**
	 * Sends 00 88 00 52 0A plus key and takes 8 data bytes into pck[0..7], with the status at
	 * index 8. It then sends 00 84 00 00 08 and puts 8 more bytes into pck[8..15]. pck must hold
	 * 16 bytes, and either failure gives -1.
	 */
	private int NfcValidKeyACmd(byte[] key, byte[] pck)
	{
		byte[] aData = new byte[5];
		aData[1] = (byte)0x88;
		aData[3] = (byte)0x52;
		aData[4] = (byte)0x0A;
	
		aData = byteMerger(aData, key);	
		byte[] pckRet = NfcSend(aData);
		
		if ((pckRet == null) || (pckRet.length < 9) || pckRet[8] != (byte)0x90) return -1;
		
		System.arraycopy(pckRet, 0, pck, 0, 8);
	
		aData = new byte[5];
		aData[1] = (byte)0x84;
		aData[4] = (byte)0x08;
		pckRet = NfcSend(aData);
		
		if (pckRet == null || pckRet.length < 9 || pckRet[8] != (byte)0x90) return -1;
		
		System.arraycopy(pckRet, 0, pck, 8, 8);
	
		return 0x90;
	}
	
	/**
	 * Sends 00 82 00 52 0A followed by the whole key array; success needs 0x90 as the first
	 * response byte.
	 */
	int NfcValidKeyBCmd(byte[] key)
	{
		byte[] data = new byte[5];
		data[0] = (byte)0x00;
		data[1] = (byte)0x82;
		data[3] = (byte)0x52;
		data[4] = (byte)0x0A;
	
		byte[] pck = NfcSend(byteMerger(data, key));	
	
		if (pck == null || pck[0] != (byte)0x90) return -1;
	
		return 0x90;
	}
	/**
	 * Sends 00 A4 00 00 02 and the big-endian file ID; success needs 0x90 as the first response
	 * byte.
	 */
	int NfcSelFileCmd(int iFileID)
	{
		byte[] data = new byte[2 + 5];
		data[1] = (byte)0xA4;
		data[4] = (byte)0x02;
		data[5] = (byte)((iFileID >> 8) & 0xFF);
		data[6] = (byte)(iFileID & 0xFF);
	
		byte[] pck = NfcSend(data);
		if (pck == null) return -1;
		if (pck[0] != (byte)0x90) return -1;
	
		return 0x90;
	}
	/**
	 * Sends 80 B0, the big-endian offset and a one-byte length. The response must hold iLength
	 * data bytes followed by 0x90; the data is copied to pack[4..], after the header room.
	 */
	int NfcReadFileCmd(int iOffset, int iLength, byte[] pack)
	{
		byte[] data = new byte[2 + 3];	
		data[0] = (byte)0x80;
		data[1] = (byte)0xB0;
		data[2] = (byte)((iOffset >> 8) & 0xFF);
		data[3] = (byte)(iOffset & 0xFF);
		data[4] = (byte)iLength;
	
		byte[] pck = NfcSend(data);
	
		if (pck == null || pck.length <= iLength || pck[iLength] != (byte)0x90) return -1;
	
		System.arraycopy(pck, 0, pack, 4, iLength);
	
		return 0x90;
	}
	// Reads a card file over NFC in packets of PACKLEN bytes and forwards each packet to the server
	private int NfcReadCardFile(int hSock, int iFileId, int iLen, int PACKLEN)
	{
		// Same error-code scheme and packet layout as ReadCardFile; for example, -171 when file
		// 0x6011 cannot be selected.
		if (PACKLEN <= 0)
		{
			return -((iFileId - 0x6000) * 10 + 2);
		}
		if (0x90 == NfcSelFileCmd(iFileId))
		{
			filedata[0] = (byte) ((iFileId >> 8) & 0xFF);
			filedata[1] = (byte) (iFileId & 0xFF);
			filedata[2] = 0;
		}
		else
		{
			return -((iFileId - 0x6000) * 10 + 1);
		}

		int iReadLen = 0;
		int iPackLen = 0;
		int iPackIndex = 0;


		while (iLen - iReadLen > 0)
		{
			if (iLen - iReadLen > PACKLEN)
			{
				iPackLen = PACKLEN;
			}
			else
			{
				iPackLen = iLen - iReadLen;
			}

			if (0x90 == NfcReadFileCmd(iReadLen, iPackLen, filedata))
			{
				filedata[2] = (byte)iPackIndex;
				filedata[3] = (byte)iPackLen;
				filedata[iPackLen + 4] = (byte)0x90;
				filedata[iPackLen + 5] = 0;
				if (1 != invssock.sendSockCmd(hSock, 0xd4, filedata, iPackLen + 6, 20))
				{
					return -((iFileId - 0x6000) * 10 + 3);
				}

				iReadLen += iPackLen;
				iPackIndex++;

				{
					if (iReadLen >= iLen)
					{
						break;
					}
				}
			}
			else
			{
				return -((iFileId - 0x6000) * 10 + 2);
			}
		}
		return 0;
	}
	/**
	 * Zeroes mCardId, then closes and drops the tag, ignoring any exception from close.
	 */
	private void NfcCloseComm()
	{
		BytesFill(mCardId, 0);
		if (mNfcb != null)
		{
			try {
				mNfcb.close();
			}catch(Exception e) {}
			mNfcb = null;
		}
	}
	
	/**
	 * NFC counterpart of ClearComm: sends 0xbb with 90 00, closes the socket, then closes the tag.
	 */
	private void NfcClearComm(int hSock)
	{
		invssock.sendSockCmd(hSock, 0xbb, OkByte, 2, 10);
		invssock.closeCmd(hSock);
		
		NfcCloseComm();
	}
	
	/**
	 * True only for two non-null arrays of equal length and content.
	 */
	boolean BytesEqual(byte[] a, byte[] b)
	{
		if (a == null || b == null || a.length != b.length) return false;
		
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] != b[i]) return false;
		}
		return true;
		
	}
	/**
	 * Writes the low byte of value into every element and ignores null.
	 */
	void BytesFill(byte[] a, int value) 
	{
		if (a != null)
		{
			for (int i = 0; i < a.length; i++) a[i] = (byte)value;
		}
	}	
	/**
	 * Server-assisted NFC read from a tag-discovered intent. Returns -1 when NFC is absent or off,
	 * or the intent is null or not ACTION_TECH_DISCOVERED. Returns -11 when there is no tag, it is
	 * not NFC-B, or it cannot connect. Otherwise it returns 0, or the same -11 to -14, -17 to -25
	 * and file codes as ExtReadCard. When the serial command fails, the tag's own ID keys the
	 * cache.
	 */
	public int NfcReadCard(Context context, Intent intent, boolean Card)
	{
		int iRet = 0;
		mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
		
		if(mNfcAdapter == null) {		
			return -1;
		}
		else if (!mNfcAdapter.isEnabled())
		{
			return -1;
		}
		else if (intent == null)
		{
			return -1;
		}
		else if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) return -1;

		intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);	
		Tag info = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG); 
		if (info == null) return -11;
		mNfcb = NfcB.get(info);
		if (mNfcb != null)
		{
		    if (!NfcConnect())
		    {
		        return -11;
		    }
		}
		else
		{
			return -11;
		}
		
		int iCardIdSize = 55;
		byte[] data = null, key = null, keyab = null;

		// Without a serial reply, mCardId is cleared and refilled from the tag ID.
		int iCardType = NfcReadCardSnCmd(CardSn);
		if (iCardType != 0x90 && info.getId() != null)
		{
			BytesFill(mCardId, 0);
			System.arraycopy(info.getId(), 0, mCardId, 0, info.getId().length);
		}
		// A matching serial with a cached record returns 0 without contacting the server;
		// CloseComm's zeroing is undone by the copy that follows.
		if (iCardType == 0x90 && BytesEqual(CardSn, mCardId) && (mCard != null))
		{
			NfcCloseComm();
			System.arraycopy(CardSn, 0, mCardId, 0, CardSn.length);
			return 0;
		}

		if (NfcFindCardCmd() != 0x90)
		{
		    NfcCloseComm();
			return -11;
		}
		
		if (NfcSelCardCmd() != 0x90)
		{
		    NfcCloseComm();
			return -12;
		}
		
		data = new byte[iCardIdSize];
		if (NfcReadCardIdCmd(data, Card) != 0x90)
		{
		    NfcCloseComm();
			return -13;
		}
		
		int hSock = invssock.connect(m_sSvrIp, m_iSvrPort, 4000);
		if (hSock < 0) 
		{
		    NfcCloseComm();
			return -14;
		}
		
		byte[] cardData;
		int iTimes, iTimeInter;
		iTimes = 20;
		iTimeInter = 2000;
		
		// 47 of the 55 bytes are sent, ending with the 32 bytes read from the card.
		if (1 != invssock.sendSockCmd(hSock, 0xd1, data, data.length - 8, iTimes))
		{
			NfcClearComm(hSock);
			SystemClock.sleep(1000);
			return -17;
		}
		cardData = invssock.recvSockCmd(hSock, 0xd1, iTimeInter);
		if (cardData == null) 
		{
			NfcClearComm(hSock);
			return -18;
		}
		
		// Bytes 16-25 of the reply are the key, so it needs at least 26 bytes.
		if (cardData.length < 26)
		{
			NfcClearComm(hSock);
			return -18;
		}
		key = Arrays.copyOfRange(cardData, 16, 26);
		keyab = new byte[16];

		if (0x90 != NfcValidKeyACmd(key, keyab))
		{
			NfcClearComm(hSock);
			return -19;
		}
		if (1 != invssock.sendSockCmd(hSock, 0xd2, keyab, keyab.length, iTimes))
		{
			NfcClearComm(hSock);
			return -20;
		}
		cardData = invssock.recvSockCmd(hSock, 0xd2, iTimeInter);
		if (cardData == null) 
		{
			NfcClearComm(hSock);
			return -21;
		}
		if (0x90 != NfcValidKeyBCmd(cardData))
		{
			NfcClearComm(hSock);
			return -22;
		}
		if (1 != invssock.sendSockCmd(hSock, 0xd3, OkByte, 2, iTimes))
		{
			NfcClearComm(hSock);
			return -23;
		}
		cardData = invssock.recvSockCmd(hSock, 0xd3, iTimeInter);
		if (cardData == null) 
		{
			NfcClearComm(hSock);
			return -24;
		}
		
	
		// Packet size from the first reply byte, 0 to 255; 0 makes NfcReadCardFile return -172.
		int PACKLEN = cardData[0] & 0xFF;
		iRet = NfcReadCardFile(hSock, 0x6011, 214, PACKLEN);
		if (iRet != 0)
		{
			NfcClearComm(hSock);
			return iRet;
		}
		iRet = NfcReadCardFile(hSock, 0x6012, 256, PACKLEN);
		if (iRet != 0)
		{
			NfcClearComm(hSock);
			return iRet;
		}
		iRet = NfcReadCardFile(hSock, 0x6013, 1024, PACKLEN);
		if (iRet != 0)
		{
			NfcClearComm(hSock);
			return iRet;
		}
		
		iRet = NfcReadCardFile(hSock, 0x6021, 1024, PACKLEN);
		if (iRet != 0)
		{
			NfcClearComm(hSock);
			return iRet;
		}
		
        cardData = invssock.recvSockCmd(hSock, 0xd7, iTimeInter);
		if (cardData == null) 
		{
			NfcClearComm(hSock);
			return -25;
		}
		
		NfcClearComm(hSock);
		// The record starts at offset 16 when Card is set and 14 otherwise, as in the USB paths.
		if (Card)mCard = invsUtil.IdCardByte2String(cardData, 16, Card);
		else mCard = invsUtil.IdCardByte2String(cardData, 14, Card);

		// After a full read, the cache key becomes the serial, or the tag ID when no serial was
		// read.
		if (iCardType == 0x90) System.arraycopy(CardSn, 0, mCardId, 0, CardSn.length);
		else if (info.getId() != null) System.arraycopy(info.getId(), 0, mCardId, 0, info.getId().length);
		mCard.id = mCardId;

		mCard.id1 = invsUtil.bytesToHexString(mCardId,0,8);
		// An all-zero ID is reported as an empty hex string.
		if (mCard.id1.equalsIgnoreCase("0000000000000000")) mCard.id1 = "";
		return 0;
	}
	
	/**
	 * Variant of NfcReadCard with four differences. A null or non-matching intent gives -11, and
	 * the serial command must succeed or it returns -11. It uses the A0 03/A0 05 header from
	 * NfcReadCardId1Cmd, and it always keys the cache by the serial.
	 */
	public int NfcReadCard1(Context context, Intent intent, boolean card)
	{
		int iRet = 0;
		mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
		
		if(mNfcAdapter == null) {		
			return -1;
		}
		else if (!mNfcAdapter.isEnabled())
		{
			return -1;
		}
		else if (intent == null)
		{
			return -11;
		}
		else if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) return -11;

		Tag info = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG); 
		if (info == null) return -11;
		mNfcb = NfcB.get(info);
		if (mNfcb != null)
		{
		    if (!NfcConnect())
		    {
		        return -11;
		    }
		}
		else
		{
			return -11;
		}

		int iCardType = NfcReadCardSnCmd(CardSn);
		if (iCardType != 0x90)
		{
		    NfcCloseComm();
            return -11;
		}
		// A repeat of the cached card returns 0 without contacting the server. The serial is
		// copied back because NfcCloseComm zeroes mCardId.
		if (BytesEqual(CardSn, mCardId) && (mCard != null))
		{
			NfcCloseComm();
			System.arraycopy(CardSn, 0, mCardId, 0, CardSn.length);
			return 0;
		}
		
		int iCardIdSize = 55;
		byte[] data = new byte[iCardIdSize];
		
		if (NfcFindCardCmd() != 0x90)
		{
		    NfcCloseComm();
			return -11;
		}
		if (NfcSelCardCmd() != 0x90)
		{
		    NfcCloseComm();
			return -12;
		}


		if (NfcReadCardId1Cmd(data, card) != 0x90)
		{
		    NfcCloseComm();
			return -13;
		}
		
		int hSock = invssock.connect(m_sSvrIp, m_iSvrPort, 4000);
		if (hSock < 0) 
		{
		    NfcCloseComm();
			return -14;
		}
		
		byte[] cardData;
		int iTimes, iTimeInter;
		iTimes = 20;
		iTimeInter = 2000;
		
		// The first 47 of the 55 bytes are sent, ending with the 32 card bytes.
		if (1 != invssock.sendSockCmd(hSock, 0xd1, data, data.length - 8, iTimes))
		{
			NfcClearComm(hSock);
			SystemClock.sleep(1000);
			return -17;
		}
		cardData = invssock.recvSockCmd(hSock, 0xd1, iTimeInter);
		if (cardData == null) 
		{
			NfcClearComm(hSock);
			return -18;
		}
		
		if (cardData.length < 26)
		{
			NfcClearComm(hSock);
			return -18;
		}
		byte[] key = Arrays.copyOfRange(cardData, 16, 26);
		byte[] keyab = new byte[16];
		
		if (0x90 != NfcValidKeyACmd(key, keyab))
		{
			NfcClearComm(hSock);
			return -19;
		}
		if (1 != invssock.sendSockCmd(hSock, 0xd2, keyab, keyab.length, iTimes))
		{
			NfcClearComm(hSock);
			return -20;
		}
		cardData = invssock.recvSockCmd(hSock, 0xd2, iTimeInter);
		if (cardData == null) 
		{
			NfcClearComm(hSock);
			return -21;
		}
		if (0x90 != NfcValidKeyBCmd(cardData))
		{
			NfcClearComm(hSock);
			return -22;
		}
		if (1 != invssock.sendSockCmd(hSock, 0xd3, OkByte, 2, iTimes))
		{
			NfcClearComm(hSock);
			return -23;
		}
		cardData = invssock.recvSockCmd(hSock, 0xd3, iTimeInter);
		if (cardData == null) 
		{
			NfcClearComm(hSock);
			return -24;
		}
		
		// Packet size from the first reply byte; 0 makes every file read fail.
		int PACKLEN = cardData[0] & 0xFF;
		iRet = NfcReadCardFile(hSock, 0x6011, 214, PACKLEN);
		if (iRet != 0)
		{
			NfcClearComm(hSock);
			return iRet;
		}
		iRet = NfcReadCardFile(hSock, 0x6012, 256, PACKLEN);
		if (iRet != 0)
		{
			NfcClearComm(hSock);
			return iRet;
		}
		iRet = NfcReadCardFile(hSock, 0x6013, 1024, PACKLEN);
		if (iRet != 0)
		{
			NfcClearComm(hSock);
			return iRet;
		}
		
		iRet = NfcReadCardFile(hSock, 0x6021, 1024, PACKLEN);
		if (iRet != 0)
		{
			NfcClearComm(hSock);
			return iRet;
		}
        cardData = invssock.recvSockCmd(hSock, 0xd7, iTimeInter);
		if (cardData == null) 
		{
			NfcClearComm(hSock);
			return -25;
		}
		
		NfcClearComm(hSock);
		
		if (card)mCard = invsUtil.IdCardByte2String(cardData, 16, card);
		else mCard = invsUtil.IdCardByte2String(cardData, 14, card);

		// The cache key becomes this card's serial, which mCard.id then shares.
		System.arraycopy(CardSn, 0, mCardId, 0, CardSn.length);
		mCard.id = mCardId;

		mCard.id1 = invsUtil.bytesToHexString(mCardId,0,8);

		
		return 0;
	}
}
