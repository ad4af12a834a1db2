package com.telvetor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Small TCP client used by {@link termb} to talk to the card-decoding server.
 * <p>
 * Every message, in both directions, is one frame:
 * <pre>
 *   0xAA 0x55 | cmd (1 byte) | len (2 bytes, high byte first) | payload (len bytes) | chk (1 byte)
 * </pre>
 * chk is the XOR of the cmd byte, the two length bytes and every payload byte. A receiver scans for
 * the 0xAA 0x55 marker, so it resynchronises after garbage or a damaged frame (frames with a wrong
 * checksum are dropped).
 * <p>
 * Connections are addressed by int handles (1, 2, ...) returned from {@link #connect}; negative
 * values report errors. All methods are thread-safe.
 */
public class invssock {

	private static final int MAGIC0 = 0xAA;
	private static final int MAGIC1 = 0x55;
	/** Largest payload a frame can carry (two length bytes). */
	private static final int MAX_PAYLOAD = 0xFFFF;
	/** Pause between two send attempts. */
	private static final long RETRY_PAUSE_MS = 100;

	private static final Map<Integer, Conn> CONNS = new HashMap<Integer, Conn>();
	private static int sNextHandle = 1;

	private static final class Conn {
		final Socket socket;
		final InputStream in;
		final OutputStream out;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.in = new BufferedInputStream(socket.getInputStream());
			this.out = socket.getOutputStream();
		}
	}

	/**
	 * Opens a TCP connection.
	 *
	 * @param sIp       server host name or address
	 * @param iPort     server port
	 * @param iTimeOut  connect timeout in milliseconds (0 or less waits without limit)
	 * @return a handle (&gt; 0), -1 for bad arguments, -2 when the connection could not be made
	 */
	public static int connect(String sIp, int iPort, int iTimeOut) {
		if (sIp == null || sIp.length() == 0 || iPort <= 0 || iPort > 0xFFFF) {
			return -1;
		}
		Socket socket = new Socket();
		try {
			socket.setTcpNoDelay(true);
			socket.connect(new InetSocketAddress(sIp, iPort), Math.max(iTimeOut, 0));
			Conn conn = new Conn(socket);
			synchronized (CONNS) {
				int handle = sNextHandle++;
				if (sNextHandle <= 0) sNextHandle = 1;
				CONNS.put(handle, conn);
				return handle;
			}
		} catch (Exception e) {
			closeQuietly(socket);
			return -2;
		}
	}

	/**
	 * Sends one frame with the first iLen bytes of data as payload.
	 *
	 * @param hSock  handle from {@link #connect}
	 * @param iCmd   command byte (only the low 8 bits are sent)
	 * @param data   payload source; may be null when iLen is 0
	 * @param iLen   payload length
	 * @param iTimes how many attempts are made, 100 ms apart, when writing fails (at least one)
	 * @return 1 when the frame was written, -1 for an unknown handle or bad arguments, -2 when every
	 *         attempt failed
	 */
	public static int sendSockCmd(int hSock, int iCmd, byte[] data, int iLen, int iTimes) {
		Conn conn = get(hSock);
		if (conn == null || iLen < 0 || iLen > MAX_PAYLOAD
				|| (iLen > 0 && (data == null || data.length < iLen))) {
			return -1;
		}
		byte[] frame = new byte[iLen + 6];
		frame[0] = (byte) MAGIC0;
		frame[1] = (byte) MAGIC1;
		frame[2] = (byte) iCmd;
		frame[3] = (byte) ((iLen >> 8) & 0xFF);
		frame[4] = (byte) (iLen & 0xFF);
		if (iLen > 0) System.arraycopy(data, 0, frame, 5, iLen);
		byte chk = 0;
		for (int i = 2; i < 5 + iLen; i++) {
			chk ^= frame[i];
		}
		frame[5 + iLen] = chk;

		int attempts = Math.max(iTimes, 1);
		for (int i = 0; i < attempts; i++) {
			try {
				synchronized (conn.out) {
					conn.out.write(frame);
					conn.out.flush();
				}
				return 1;
			} catch (IOException e) {
				if (conn.socket.isClosed() || i == attempts - 1) {
					break;
				}
				try {
					Thread.sleep(RETRY_PAUSE_MS);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return -2;
	}

	/**
	 * Waits for a frame carrying iCmd and returns its payload. Frames with another command or a
	 * wrong checksum that arrive first are read and dropped.
	 *
	 * @param hSock    handle from {@link #connect}
	 * @param iCmd     expected command byte (low 8 bits compared)
	 * @param iTimeOut how long to wait in milliseconds, for the whole frame
	 * @return the payload (possibly empty), or null on timeout, a closed connection, an unknown
	 *         handle or a read error
	 */
	public static byte[] recvSockCmd(int hSock, int iCmd, int iTimeOut) {
		Conn conn = get(hSock);
		if (conn == null) {
			return null;
		}
		long deadline = System.currentTimeMillis() + Math.max(iTimeOut, 1);
		synchronized (conn.in) {
			try {
				while (true) {
					// scan for the marker
					int b = readByte(conn, deadline);
					if (b != MAGIC0) continue;
					b = readByte(conn, deadline);
					while (b == MAGIC0) b = readByte(conn, deadline);
					if (b != MAGIC1) continue;

					byte[] head = new byte[3];
					readFully(conn, head, deadline);
					int len = ((head[1] & 0xFF) << 8) | (head[2] & 0xFF);
					byte[] payload = new byte[len];
					readFully(conn, payload, deadline);
					int chk = readByte(conn, deadline);

					byte sum = (byte) (head[0] ^ head[1] ^ head[2]);
					for (byte p : payload) sum ^= p;
					if ((sum & 0xFF) != chk) continue;
					if ((head[0] & 0xFF) != (iCmd & 0xFF)) continue;
					return payload;
				}
			} catch (IOException e) {
				// timeout, end of stream or socket error
				return null;
			}
		}
	}

	/**
	 * Closes the connection and frees the handle; unknown handles are ignored.
	 */
	public static void closeCmd(int hSock) {
		Conn conn;
		synchronized (CONNS) {
			conn = CONNS.remove(hSock);
		}
		if (conn != null) {
			closeQuietly(conn.socket);
		}
	}

	private static Conn get(int hSock) {
		synchronized (CONNS) {
			return CONNS.get(hSock);
		}
	}

	/** Reads one byte before deadline; throws on timeout or end of stream. */
	private static int readByte(Conn conn, long deadline) throws IOException {
		setTimeout(conn, deadline);
		int b = conn.in.read();
		if (b < 0) throw new IOException("connection closed");
		return b;
	}

	private static void readFully(Conn conn, byte[] buf, long deadline) throws IOException {
		int off = 0;
		while (off < buf.length) {
			setTimeout(conn, deadline);
			int n = conn.in.read(buf, off, buf.length - off);
			if (n < 0) throw new IOException("connection closed");
			off += n;
		}
	}

	private static void setTimeout(Conn conn, long deadline) throws IOException {
		long left = deadline - System.currentTimeMillis();
		if (left <= 0) throw new SocketTimeoutException("receive timed out");
		conn.socket.setSoTimeout((int) Math.min(left, Integer.MAX_VALUE));
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
