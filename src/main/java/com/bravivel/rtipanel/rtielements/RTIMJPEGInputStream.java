package com.bravivel.rtipanel.rtielements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * Pulls a frame of MJPEG data from an HTTP response
 */
public class RTIMJPEGInputStream extends DataInputStream {
	/**
	 * Upper bound for both the mark() read-ahead and each marker search. If the headers plus the
	 * end-of-frame search run past this many bytes, reset() can no longer return to the mark.
	 */
	private static final int FRAME_MAX_LENGTH = 250000 + 500;
	/**
	 * Capacity of the wrapping BufferedInputStream. Also the entity content length above which
	 * read() flags the stream so that closeStream() leaves it open.
	 */
	private static final int FRAME_MAX_BUFFER_LENGTH = 50000 + 500;
	private static final int HEADER_MAX_LENGTH = 500;
	private static final int FRAME_BYTE_ARRAY_STARTING_SIZE = 30000;
	private static final int FRAME_BYTE_ARRAY_PADDING = 5000;
	/**
	 * JPEG start-of-image and end-of-image markers.
	 */
	private final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };
	private final byte[] EOF_MARKER = { (byte) 0xFF, (byte) 0xD9 };
	private final String CONTENT_LENGTH_UPPER = "Content-Length";
	private final String CONTENT_LENGTH_LOWER = "Content-length";
	private final String CONTENT_LENGTH_DATALEN = "DataLen";
	private int mContentLength = -1;
	/**
	 * Reused for every frame and only ever grown, never shrunk. m_iFrameDataSize always equals its
	 * length.
	 */
	private byte m_byFrameData[] = new byte[FRAME_BYTE_ARRAY_STARTING_SIZE];
	private int m_iFrameDataSize = FRAME_BYTE_ARRAY_STARTING_SIZE;
	private boolean m_bCloseStream = true;

	/**
	 * Opens an HTTP GET with a 15 s connect timeout and a 10 s read timeout. Returns null on a
	 * status outside 200..298, a missing entity, or an I/O or protocol error.
	 */
	public static RTIMJPEGInputStream read(String strURL, String strUserName,
			String strPassword) {
		DefaultHttpClient httpclient = null;
		HttpResponse res = null;
		HttpParams httpParams = null;
		HttpEntity httpEntity = null;

		try {
			httpclient = new DefaultHttpClient();
			httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

			// The same credentials are offered for any host, port and realm.
			httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY,
					new UsernamePasswordCredentials(strUserName, strPassword));

			HttpGet httpGet = new HttpGet(URI.create(strURL));
			res = httpclient.execute(httpGet);
			if (res != null) {
				StatusLine statusLine = res.getStatusLine();
				if (statusLine != null
						&& (statusLine.getStatusCode() >= 200 && statusLine
								.getStatusCode() < 299)) {
					httpEntity = res.getEntity();
					if (httpEntity != null) {
						// streams with a content length above the buffer size
						// are left open by closeStream()
						RTIMJPEGInputStream is = new RTIMJPEGInputStream(
								httpEntity.getContent());
						is.m_bCloseStream = true;
						long lLength = httpEntity.getContentLength();
						if(lLength > (FRAME_MAX_BUFFER_LENGTH)) {
							is.m_bCloseStream = false;
						}
						return is;
					}
				}
			}
		} catch (ClientProtocolException e) {
			Log.i("RTIMJPEGInputStream", "read() - ClientProtocolException");
			e.printStackTrace();
		} catch (IOException ex) {
			Log.i("RTIMJPEGInputStream", "read() - IOException");
			ex.printStackTrace();
		}
		if (httpclient != null)
			httpclient.getConnectionManager().shutdown();
		return null;
	}

	public void closeStream() {
		// only closes the stream when it was flagged as closable in read()
		if (m_bCloseStream) {
			try {
				this.close();
			} catch (IOException e) {
			}
		}
	}

	private RTIMJPEGInputStream(InputStream in) {
		super(new BufferedInputStream(in, FRAME_MAX_BUFFER_LENGTH));
	}

	/**
	 * Find the end of the sequence (searching forward).
	 * 
	 * @param dis
	 *            - DataInputStream object to read
	 * @param byteArray
	 *            - Sequence to search for
	 * @return The number of bytes read up to and including the sequence or -1 on an error
	 */
	private int getEndOfSequence(DataInputStream dis, byte[] byteArray) {
		int newByte;
		int matchedBytes = 0;
		int i = 0;

		try {
			// Gives up after FRAME_MAX_LENGTH bytes. End of stream throws an EOFException, which
			// is caught here, so the caller gets -1.
			while (i < FRAME_MAX_LENGTH) {
				newByte = dis.readUnsignedByte();

				// does this new byte match the next one in the sequence
				if ((byte) newByte == byteArray[matchedBytes]) {
					matchedBytes++;
					if (matchedBytes == byteArray.length) {
						// Count of bytes consumed including the sequence. For 100 header bytes
						// then FF D8, the D8 is at i = 101, so this returns 102.
						return i + 1;
					}
				} else // reset the match byte counter; this byte may start the sequence again
					matchedBytes = ((byte) newByte == byteArray[0]) ? 1 : 0;

				i++; // increment the index
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// end of end-of sequence not found
		return -1;
	}

	/**
	 * Find the start of the sequence (searching forward).
	 * 
	 * @param dis
	 *            - DataInputStream object to read
	 * @param byteArray
	 *            - Sequence to search for
	 * @return The first byte in the sequence or -1 on an error
	 * @throws IOException
	 */
	private int getStartOfSequence(DataInputStream dis, byte[] byteArray)
			throws IOException {
		// 102 - 2 = 100, which is the header length before the marker.
		int endOfSeq = getEndOfSequence(dis, byteArray);

		// subtract the length of the sequence to find the start
		return (endOfSeq < 0) ? (-1) : (endOfSeq - byteArray.length);
	}

	/*
	 * Reads in the headers and pulls out the Content-length
	 * 
	 * @param headerBytes The header data sent in the HTTP response
	 * 
	 * @return The size of all the data to follow the headers
	 * 
	 * @throws IOException
	 * 
	 * @throws IllegalArgumentException
	 * 
	 * @throws NumberFormatException
	 */
	private int parseContentLength(byte[] headerBytes) throws IOException,
			NumberFormatException {
		ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
		Properties props = new Properties();
		// Properties accepts ':' as a key separator, so "Content-Length: 1234" loads as a
		// key/value pair. Keys are case-sensitive, hence the three lookups.
		props.load(headerIn);
		String strValue = props.getProperty(CONTENT_LENGTH_UPPER);
		if (strValue == null) {
			strValue = props.getProperty(CONTENT_LENGTH_LOWER);
		}
		if (strValue == null) {
			strValue = props.getProperty(CONTENT_LENGTH_DATALEN);
		}

		// If none of the three keys is present, parseInt(null) throws NumberFormatException, and
		// the caller falls back to scanning for the end marker.
		return Integer.parseInt(strValue);
	}

	/*
	 * gets the next mjpeg frame from the stream
	 */
	public Bitmap readMjpegFrame() {
		Bitmap bitMapFrame = null;

		try {
			// find the frame's start
			mark(FRAME_MAX_LENGTH);
			int nHeaderLen = getStartOfSequence(this, SOI_MARKER);
			// -1 (no marker) skips the frame, and the method returns null. 0 is a frame whose
			// marker is the very first byte, with no headers before it.
			if (nHeaderLen >= 0) {
				reset();

				// get bytes for headers
				byte[] headerBytes = new byte[nHeaderLen];
				this.readFully(headerBytes);

				// read the image...
				// if we can't get the content length then try to read in the
				// data
				// this might work if the stream isn't chunked, so check for
				// the end-of-frame
				try {
					mContentLength = parseContentLength(headerBytes);

					// means that content length header wasn't found or is
					// beyond the maximum frame length
					if (mContentLength < 0 || mContentLength > FRAME_MAX_LENGTH) {
						// Counted from just after the headers, i.e. from the SOI marker through
						// the EOI marker inclusive. The result is -1 if the marker is not found.
						mContentLength = getEndOfSequence(this, EOF_MARKER);
					}
				} catch (NumberFormatException nfe) {
					mContentLength = getEndOfSequence(this, EOF_MARKER);
				}
				// Back to the header start. Both the header read and any end-marker scan have
				// moved past it. skipBytes(nHeaderLen) then lands on the SOI marker.
				reset();

				// resize the byte array if required
				if (mContentLength > m_iFrameDataSize) {
					// probably should have a 'max-allowed' frame size check
					// here...
					m_iFrameDataSize = mContentLength
							+ FRAME_BYTE_ARRAY_PADDING;
					// Padding avoids regrowing for slightly larger frames: a 40000-byte frame
					// gives a 45000-byte array.
					m_byFrameData = new byte[m_iFrameDataSize];
				}

				skipBytes(nHeaderLen);

				// read the data into the byte array
				readFully(m_byFrameData, 0, mContentLength);

				// grab the bitmap from the bytearray
				bitMapFrame = BitmapFactory
						.decodeStream(new ByteArrayInputStream(m_byFrameData));
			}
		} catch (OutOfMemoryError errOOM) {
			// All failures are logged and swallowed, so the caller just sees a null bitmap.
			Log.i("RTIMJPEGInputStream", "Out Of Memory Exception caught in readMjpegFrame()");
			errOOM.printStackTrace();
		} catch (IOException ex) {
			Log.i("RTIMJPEGInputStream", "IOException caught in readMjpegFrame()");
			ex.printStackTrace();
		} catch(Exception eErr) {
			Log.i("RTIMJPEGInputStream", "Exception caught in readMjpegFrame()");
			eErr.printStackTrace();
		}
		return bitMapFrame;
	}

}
