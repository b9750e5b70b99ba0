/*
 * Downloads data from an HTTP server with GET query strings, reads the plain-text,
 * newline-separated replies and writes them into MIDP record stores or returns them as bytes.
 * registration reads the whole body into one string and walks it with the lineBegin/lineEnd
 * cursor, so initGettingString must run first. getDataAndSave and getCitiesAndSave read the stream
 * line by line through the shared buffer, so initReading must reset it before each response. Each
 * reply is a fixed sequence of counted sections and must be consumed in that order. The cursor,
 * buffer, outBaos, store and errorString are shared fields, so two requests must not run at the
 * same time.
 */
package ru.xe.kon.core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.model.ConnectionResult;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;

public class KonHttpFacadeImplMod implements KonHttpFacade {
	private static final String SERVER_URL = "http://prayer-times.example/";
	private static final String MONTH_BEGIN = "MONTH_BEGIN";
	private static final String CITY = "CITY";	
	private static final String APPLICATION_ID = "APPLICATION_ID";
	/**
	 * Index of the newline before the current line and of the one after it; lineEnd of -1 means no
	 * newline follows the current line.
	 */
	private int lineBegin;
	private int lineEnd;
	private static final String NO_CONNECTION_MESSAGE = "Can not connect to server. Please check your Internet connection configurations for application.";

	/**
	 * Setting lineEnd to -1 makes the first read set lineBegin to -1 and take the text from index
	 * 0 up to the first newline.
	 */
	private void initGettingString() {
		lineBegin = 0;
		lineEnd = -1;
	}
	
	private byte[] buffer;
	private int lastPos; 
	private int bufferEnd; // number of bytes the last read put into the buffer
	
	/**
	 * Setting lastPos and bufferEnd to the buffer size makes the first getNextBytesForString see
	 * an exhausted buffer and read from the stream straight away, so no bytes left over from an
	 * earlier response are reused.
	 */
	private void initReading() {
		buffer = new byte[1024];
		lastPos = 1024;
		bufferEnd = 1024;
	}

	public KonHttpFacadeImplMod() {
	}

	/**
	 * Shared by every line read and reset on each call; callers get their own array from
	 * toByteArray.
	 */
	private static ByteArrayOutputStream outBaos = new ByteArrayOutputStream(); 
	
	// Returns the bytes of the next line; a line ends at '\n' or at a zero byte.
	// The stream is read in chunks of up to the buffer size; at its end the rest is returned.
	private byte[] getNextBytesForString(InputStream in) throws IOException {
		outBaos.reset();
		boolean stop = false;
		int i;
		while (!stop) {
			// Example: the buffer holds "12\n3" and lastPos is 0: i stops at 2, "12" is copied and
			// lastPos becomes 3; the next call copies "3", reaches bufferEnd and refills before
			// finishing the line.
			for (i = lastPos; i < bufferEnd && buffer[i] != 10 && buffer[i] != 0; i++){
				//nothing 
			}
			if (i != lastPos) {
				outBaos.write(buffer, lastPos, i-lastPos);
			}
			// A line that runs past the chunk stays in outBaos while the buffer is refilled; at
			// end of stream bufferEnd becomes 0, so this and every later call return an empty
			// array, which callers read as the end of the data.
			if (i == bufferEnd) {
				lastPos = 0;
				bufferEnd = in.read(buffer);
				if (bufferEnd < 0) {
					bufferEnd = 0;
					stop = true;
				}
			} else {
				stop = true;
				lastPos = i+1;
			}
		}
		return outBaos.toByteArray();
	}
	
	private String getString(InputStream in) throws IOException {
		byte[] bytes = getNextBytesForString(in);
		return new String(bytes, 0, bytes.length, "UTF-8");
	}
	
	/**
	 * Moves the cursor one line forward and returns that line. After the line with no newline
	 * after it has been returned, the next call returns null. Example: "3\nab" gives "3", then
	 * "ab", then null.
	 */
	private String getString(String dataString) {
		if (lineEnd < lineBegin && lineBegin != 0) {
			return null;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.indexOf('\n', lineBegin + 1);
		String line;
		if (lineEnd == -1) {
			line = dataString.substring(lineBegin + 1);
		} else {
			line = dataString.substring(lineBegin + 1, lineEnd);
		}
		return line;
	}
	
	/**
	 * Returns the text before the first newline and deletes it together with the newline from the
	 * buffer. Example: "ab\ncd" returns "ab" and leaves "cd". An empty buffer gives null.
	 */
	private String getString(StringBuffer dataString) {
		String result = null;
		if (dataString.length() == 0) {
			return null;
		} else if (dataString.length() == 1) {
			if (dataString.charAt(0) == '\n') {
				dataString = new StringBuffer();
				return null;
			}
			dataString = new StringBuffer();
			return dataString.toString();
		}
		int i = 0;
		for (i = 0; dataString.length() > i && dataString.charAt(i) != '\n'; i++ ){
			//nothing
		}
		if (dataString.length() <= i) {
			result = dataString.toString();
			dataString = new StringBuffer();
		} else {
			char[] dst = new char[i];
			dataString.getChars(0, i, dst, 0);
			result = new String(dst);
			dataString.delete(0, i+1);
			
		}
		return result;
	}

	public ConnectionResult getData(
			String[] sysData, boolean monthBegin) {
		return null;
	}

	
	/**
	 * With a known length exactly that many bytes are read; readFully throws EOFException if the
	 * stream ends sooner. A length of -1, which getLength gives when the size is unknown, reads at
	 * most 20 chunks of up to 1024 bytes (20480 bytes) and stops earlier at end of stream.
	 */
	private byte[] convertStreamToBytes(InputStream in, int length) throws IOException {
		ByteArrayOutputStream outB = new ByteArrayOutputStream();
	
		if (length != -1) {
			byte[] result = new byte[length];
			new DataInputStream(in).readFully(result);
			return result;
		} else {
			int bytsCount = 20;
			byte[] buffer = new byte[1024];
			
			for (int i = 0; i < bytsCount; i++) {
				// the end of the stream marks the end of data
				int n = in.read(buffer);
				if (n == -1) {
					break;
				}
				outB.write(buffer, 0, n);
			}
			return outB.toByteArray();
		}
	}

	/**
	 * Asks the server for a new application id. The first reply line is a count; when it is
	 * positive, the trimmed second line is written into sysData, which is changed in place and
	 * returned. After an IOException the message is added to errorString and sysData comes back
	 * unchanged.
	 */
	public String[] registration(String[] sysData) {
		String[] result = sysData;
		HttpConnection connection = null;
		try {
			String urlString = SERVER_URL
					+ "yananiqabulitu.php?YANGA_QULLANICI=BISMILLAAHIRRAXMAANIRRAXIIM";
			connection = (HttpConnection) Connector.open(
					urlString);
			InputStream in = connection.openInputStream();
			byte[] bytes;
			try {
				bytes = convertStreamToBytes(in, (int)connection.getLength());
			} finally {
				in.close();
			}
			// Decoded with the platform default charset, while the stream readers decode as UTF-8.
			String dataString = new String(bytes, 0, bytes.length);
			initGettingString();
			String line = getString(dataString);

			int n = 0;
			if (line != null) {
				try {
					n = Integer.parseInt(line.trim());
				} catch (NumberFormatException ex) {
					// A non-numeric first line becomes a RuntimeException carrying the response
					// code and body. It is not caught below, but the finally block still closes
					// the connection.
					throw new RuntimeException("line15 = "+line.trim() + "; code=" + String.valueOf(connection.getResponseCode()) +";mesg=" + connection.getResponseMessage() +
							"dataString="+dataString+" connection.getLength()="+String.valueOf(connection.getLength()));
				}
			}
			if (n > 0) {
				line = getString(dataString);

				if (line != null) {
					result[SystemDataField.APPLICATION_ID] = line.trim();
				}
			}

		} catch (IOException ex) {
			errorString += ex.getMessage()+","+ex.getClass().getName()+"(reg);";
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException ex) {
			}
		}
		return result;
	}
	
	private String[] getRequestProperties(String[] sysData, boolean monthBegin){
		return getRequestProperties(sysData, monthBegin, true);
	}
	
	private String[] getRequestProperties(String[] sysData){
		return getRequestProperties(sysData, false, false);
	}
	
	/**
	 * Builds name/value pairs in one flat array, the name at 2k and the value at 2k+1. The short
	 * form has only the application id. The full form adds CITY, set to "1" when empty, and
	 * MONTH_BEGIN as "true" or "false".
	 */
	private String[] getRequestProperties(String[] sysData, boolean monthBegin, boolean isFull){
		String[] result = new String[isFull ? 6 : 2];
		result[0] = APPLICATION_ID;
		result[1] = sysData[SystemDataField.APPLICATION_ID];
		if (isFull) {
			String city = sysData[SystemDataField.CITY];
			if (Util.isEmpty(city)) {
				city = "1";
			}
			result[2] = CITY;
			result[3] = city;
			result[4] = MONTH_BEGIN;
			result[5] = String.valueOf(monthBegin);
		}
		return result;
	}
	
	// Parses space-separated numbers; missing positions up to 7 are filled with -1.
	private Integer[] getListFromString(String line) {
		Integer[] result = new Integer[7];
		line = line.trim();
		int i = 0;
		int l = -1;
		String s;
		int r = line.length() == 0 ? -1 : 0; // an empty line has no numbers, any other one at least
		
		while (r >= 0) {
			// Example: "5 30" gives s "5" (r 1), then s "30" (r -1, loop ends), and the rest is
			// filled to [5,30,-1,-1,-1,-1,-1]. Two spaces in a row give an empty s, which throws.
			// More than seven numbers overrun the array.
			r = line.indexOf(' ', l + 1);
			if (r < 0) {
				s = line.substring(l + 1).trim();
			} else {
				s = line.substring(l + 1, r).trim();
			}
			int n;
			try {
				n = Integer.parseInt(s);
			} catch (NumberFormatException ex) {
				throw new RuntimeException("line = "+line + "; s = "+s + "; i = " + String.valueOf(i));
			}
			result[i] = new Integer(n);
			i++;
			l = r;
		}
		for(; i<7; i++) {
			result[i] = new Integer(-1);
		}
		return result;
	}
	
	private void normilizeDayInfos(DayInfo[] dayInfos) {
		for (int j = 0; j < dayInfos.length; j++) {
			Integer[] time = dayInfos[j].getHours();
			for (int i = time.length - 1; i < 6; i++) {
				time[i] = new Integer(-1);
			}
			dayInfos[j].setHours(time);
			time = dayInfos[j].getMinutes();
			for (int i = time.length - 1; i < 6; i++) {
				time[i] = new Integer(-1);
			}
			dayInfos[j].setMinutes(time);
		}
	}

	/**
	 * Holds whichever record store is open at the moment, so the finally block can close it
	 * whichever step failed.
	 */
	private static RecordStore store; 
	/**
	 * Holds the number of the last step reached ("1" to "13") with any exception text added after
	 * it, and is set to "" on full success. Callers read it to learn how far a download got.
	 */
	public static String errorString = "";
	/**
	 * Reads the reply in this order: a count and that many lines for the ADV store; a count and
	 * that many hour/minute line pairs for the DAY_INFO_TIME store; a count and lines for the
	 * DAY_INFO store, saved only when monthBegin is true; then a count and, if it is positive, one
	 * line put into sysData. Every section must be read even when it is not stored, because the
	 * stream only moves forward.
	 */
	public void getDataAndSave(
			String[] sysData, boolean monthBegin) {
		errorString = "1";
		store = null;
		InputStream in = null;
		HttpConnection connection = null;
		
		String[] requestProperties = getRequestProperties(sysData,
				monthBegin);
		try {
			String urlString = SERVER_URL + "waqitcibaru.php";
			StringBuffer data = new StringBuffer();
			boolean first = true;
			// Joins the pairs as name=value with '&' between them, e.g.
			// "APPLICATION_ID=7&CITY=1&MONTH_BEGIN=true".
			for (int i = 0; i < requestProperties.length / 2; i++) {
				if (first) {
					first = !first;
				} else {
					data.append("&");
				}
				data.append(requestProperties[2 * i]);
				data.append("=");
				data.append(requestProperties[2 * i + 1]);
			}
			urlString = urlString + "?" + data.toString();
			connection = (HttpConnection) Connector.open(urlString);
			
			in = connection.openInputStream();

			errorString = "2";
			initReading();
			initGettingString();
			int n = getStringAndConvertToInt(in);
			errorString = "3";

			store = KonFacadeImplFile.openRecordStoreToRewrite(KonFacadeImplFile.FILE_PREFIX + KonFacadeImplFile.ADV_FILE_NAME);
			errorString = "4";
			// Record ids start at 1, so item i goes to record i+1. The loop stops early at the
			// first empty line.
			for (int i = 0; i < n; i++) {
				if (!getStringAndSave(in, store, i)) break;
			}
			// Deletes records left over from an earlier, longer download, starting from the
			// highest id. Example: 5 stored, n 3: records 5 and 4 are removed.
			for (int i = store.getNumRecords() - 1; i >= n; i--) {
				store.deleteRecord(i+1);
			}
			// The store is closed before the field is reused for the next file.
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException ex2) {
			}
			errorString = "5";

			n = getStringAndConvertToInt(in);
			errorString = "5";
			store = KonFacadeImplFile.openRecordStoreToRewrite(KonFacadeImplFile.FILE_PREFIX + KonFacadeImplFile.DAY_INFO_TIME_FILE_NAME);
			errorString = "6";
			Integer[] hours;
			Integer[] minutes;
			byte[] writeData;
			// The count is taken before writing, so the add-or-overwrite choice and the deletion
			// below only touch records from the earlier download.
			int numRecords = store.getNumRecords();
			
			for (int i = 0; i < n; i++) {
				hours = getStringAndConverToArray(in);
				if (hours == null) {
					break;
				}

				minutes = getStringAndConverToArray(in);
				if (minutes == null) {
					break;
				}
				writeData = convertTimeToByte(hours, minutes);
				if (i >= numRecords) {
					store.addRecord(writeData, 0, writeData.length);
				} else {
					store.setRecord(i + 1, writeData, 0, writeData.length);
				}
			}
			for (int i = numRecords - 1; i >= n; i--) {
				store.deleteRecord(i+1);
			}
			errorString = "7";
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException ex2) {
			}
			errorString = "8";

			n = getStringAndConvertToInt(in);
			errorString = "9."+ String.valueOf(n);
			// When not at month start the lines are still read and dropped, so the final section
			// is read from the right place.
			if (!monthBegin) {
				for (int i = 0; i < n; i++) {
					getStringAndSkip(in);
				}
			} else {
				store = KonFacadeImplFile.openRecordStoreToRewrite(KonFacadeImplFile.FILE_PREFIX + KonFacadeImplFile.DAY_INFO_FILE_NAME);
				errorString = "10";
				for (int i = 0; i < n; i++) {
					if (!getStringAndSave(in, store, i)) break;
				}
				errorString = "11";
				for (int i = store.getNumRecords() - 1; i >= n; i--) {
					store.deleteRecord(i+1);
				}
			}
			errorString = "12";

			n = getStringAndConvertToInt(in);
			errorString = "13";
			if (n > 0) {
				String line = getString(in);
				sysData[SystemDataField.EMANGENCY_INFO] = line;
			}
			errorString = "";

		} catch (IOException ex) {
			errorString += ex.getMessage()+","+ex.getClass().getName()+"(1);";
		}catch (RecordStoreException ex) {
			errorString += ex.getMessage()+"(2);";
		} finally {
			try {
				// The store may already be closed here; the RecordStoreNotOpenException that
				// causes is ignored.
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException ex2) {
			}catch (RecordStoreException ex2) {
				errorString += ex2.getMessage()+"(3);";
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				errorString += ex.getMessage()+"(4);";
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException ex) {
			}
		}
	}
	
	/**
	 * Returns false, so the caller stops, when Util.isEmpty reports the line empty, which also
	 * happens at end of stream. Otherwise it overwrites record i+1, or adds a record when i is
	 * past the current count.
	 */
	private boolean getStringAndSave(InputStream in, RecordStore store, int i) throws RecordStoreNotOpenException, RecordStoreException, IOException {
			byte[] bytes = getNextBytesForString(in);
			String line = new String(bytes, 0, bytes.length, "UTF-8");
			if (Util.isEmpty(line)) {
				return false;
			}
			byte[] writeData = KonFacadeImplFile.convertStringToByte(line);
			if (i >= store.getNumRecords()) {
				store.addRecord(writeData, 0, writeData.length);
			} else {
				store.setRecord(i + 1, writeData, 0, writeData.length);
			}
			return true;
	}

	private Integer[] getStringAndConverToArray(InputStream in) throws IOException {
			byte[] bytes = getNextBytesForString(in);
			String line = new String(bytes, 0, bytes.length, "UTF-8");
			return getListFromString(line);
	}
	
	/**
	 * Needs at least seven entries in each array, which getListFromString always provides. Writes
	 * seven hour ints and then seven minute ints, 4 bytes each, for 56 bytes. Null input gives an
	 * empty array.
	 */
	private byte[] convertTimeToByte(Integer[] hs, Integer[] ms) {
		if (hs == null || ms == null) {
			return new byte[0];
		}
		ByteArrayOutputStream outB = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(outB);
		try {
			for (int i = 0; i < 7; i++) {
				out.writeInt(hs[i].intValue());
			}
			for (int i = 0; i < 7; i++) {
				out.writeInt(ms[i].intValue());
			}
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return outB.toByteArray();
	}
	
	/**
	 * The line is not trimmed, so spaces, a carriage return or an empty line at end of stream
	 * cause a RuntimeException.
	 */
	private int getStringAndConvertToInt(InputStream in) throws UnsupportedEncodingException, IOException {
		int n = 0;
		
		byte[] bytes = getNextBytesForString(in);
		String line = new String(bytes, 0, bytes.length, "UTF-8");
		
		try {
			n = Integer.parseInt(line);
		} catch (NumberFormatException ex) {
			throw new RuntimeException("line12 = "+line);
		}
		return n;
	}
	private void getStringAndSkip(InputStream in) throws IOException {
			getNextBytesForString(in);
	}
	
	/**
	 * These StringWrapper overloads move through dataString.data with the same lineBegin/lineEnd
	 * cursor as getString(String), so they need initGettingString before the first call.
	 */
	private boolean getStringAndSave(StringWrapper dataString, RecordStore store, int i) throws RecordStoreNotOpenException, RecordStoreException {
		if (lineEnd < lineBegin && lineBegin != 0) {
			return false;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.data.indexOf('\n', lineBegin + 1);
		byte[] writeData;
		if (lineEnd == -1) {
			writeData = KonFacadeImplFile.convertStringToByte(dataString.data.substring(lineBegin + 1));
		} else {
			writeData = KonFacadeImplFile.convertStringToByte(dataString.data.substring(lineBegin + 1, lineEnd));
		}
		
		if (i >= store.getNumRecords()) {
			store.addRecord(writeData, 0, writeData.length);
		} else {
			store.setRecord(i + 1, writeData, 0, writeData.length);
		}
		return true;
	}

	private Integer[] getStringAndConverToArray(StringWrapper dataString) throws RecordStoreNotOpenException, RecordStoreException {
		if (lineEnd < lineBegin && lineBegin != 0) {
			return null;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.data.indexOf('\n', lineBegin + 1);
		String s;
		if (lineEnd == -1) {
			s = dataString.data.substring(lineBegin + 1);
		} else {
			s = dataString.data.substring(lineBegin + 1, lineEnd);
		}
		Integer[] result = getListFromString(s);
		return result;
	}
	
	private int getStringAndConvertToInt(StringWrapper dataString) {
		if (lineEnd < lineBegin && lineBegin != 0) {
			return 0;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.data.indexOf('\n', lineBegin + 1);
		int n = 0;
		try {
			if (lineEnd == -1) {
				n = Integer.parseInt(dataString.data.substring(lineBegin + 1));
			} else {
				n = Integer.parseInt(dataString.data.substring(lineBegin + 1, lineEnd));
			}
		} catch (NumberFormatException ex) {
			throw new RuntimeException("line12 = "+dataString.data.substring(lineBegin + 1, lineEnd));
		}
		return n;
	}
	
	private void getStringAndSkip(StringWrapper dataString) {
		if (lineEnd < lineBegin && lineBegin != 0) {
			return;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.data.indexOf('\n', lineBegin + 1);
	}
	
	/**
	 * Sends only the application id. The reply is a count followed by an id line and a name line
	 * for each city. The result holds the announced count as an int, then an int id and a writeUTF
	 * name for each city that was read. Any IOException becomes a RuntimeException with the
	 * no-connection message.
	 */
	public byte[] getCitiesAndSave(String[] sysData) {
		InputStream in = null;
		HttpConnection connection = null;
		initReading();
		String[] requestProperties = getRequestProperties(sysData);
		try {
			String urlString = SERVER_URL
					+ "shaharlarisemlege.php";
			StringBuffer data = new StringBuffer();
			boolean first = true;
			for (int i = 0; i < requestProperties.length / 2; i++) {
				if (first) {
					first = !first;
				} else {
					data.append("&");
				}
				data.append(requestProperties[2 * i]);
				data.append("=");
				data.append(requestProperties[2 * i + 1]);
			}
			urlString = urlString + "?" + data.toString();

			connection = (HttpConnection) Connector.open(
					urlString);
			in = connection.openInputStream();
			
			int n = getStringAndConvertToInt(in);
			ByteArrayOutputStream outB = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(outB);
			out.writeInt(n);
			int id = 0;
			for (int i = 0; i < n; i++) {
				id = getStringAndConvertToInt(in);
				if (!getCityAndSave(in, out, i, id)) break;
			}
			return outB.toByteArray();
			
		} catch (IOException ex) {
			throw new RuntimeException(NO_CONNECTION_MESSAGE);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * An empty line ends the city list and returns false; nothing is written for it.
	 */
	private boolean getCityAndSave(InputStream in, DataOutputStream store, int i, int id) throws IOException {
		byte[] bytes = getNextBytesForString(in);
		if (bytes != null && bytes.length != 0) {
			String line = new String(bytes, 0, bytes.length, "UTF-8");
			store.writeInt(id);
			store.writeUTF(line);
			return true;
		}
		return false;
	}
}
