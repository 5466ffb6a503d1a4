package app.drarorio.posecare.network.updatehw;

import app.drarorio.posecare.util.AppUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a .cyacd bootloader image: ASCII hex, big-endian. The header line is "SSSSSSSSRRCC"
 * (silicon ID, silicon revision, checksum type), and each further line is one flash row,
 * ":AARRRRLLLL<data>KK" (array ID, row number, data length, data, row checksum).
 */
public class CustomFileReader {
	private String mFilePath;
	private FileReadStatusUpdater mFileReadStatusUpdater;

	public CustomFileReader(String filePath) {
		mFilePath = filePath;
	}

	public void setFileReadStatusUpdater(FileReadStatusUpdater fileReadStatusUpdater) {
		mFileReadStatusUpdater = fileReadStatusUpdater;
	}

	/**
	 * Returns the silicon ID, silicon revision and checksum type as hex strings. A header too short
	 * to hold them gives empty IDs, which match no device, and checksum type "0".
	 */
	public String[] analyseFileHeader() {
		ArrayList<String> lines = readLines();
		String header = lines.isEmpty() ? "" : lines.get(0);
		if (header.length() < 12) {
			return new String[] { "", "", "0" };
		}
		return new String[] { header.substring(0, 8), header.substring(8, 10), header.substring(10, 12) };
	}

	/**
	 * The number of flash rows, the lines after the header.
	 */
	public int getTotalLines() {
		return Math.max(readLines().size() - 1, 0);
	}

	/**
	 * Parses every flash row. After each row it reports how many rows have been read, 1-based, so
	 * the last report equals getTotalLines().
	 */
	public ArrayList<OTAFlashRowModel> readDataLines() {
		ArrayList<String> lines = readLines();
		ArrayList<OTAFlashRowModel> rows = new ArrayList<OTAFlashRowModel>();
		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i);
			OTAFlashRowModel row = new OTAFlashRowModel();
			row.mArrayId = Integer.parseInt(line.substring(1, 3), 16);
			row.mRowNo = line.substring(3, 7);
			row.mDataLength = Integer.parseInt(line.substring(7, 11), 16);
			row.mData = AppUtils.hexStringToBytes(line.substring(11, line.length() - 2));
			row.mRowCheckSum = Integer.parseInt(line.substring(line.length() - 2), 16);
			rows.add(row);
			if (mFileReadStatusUpdater != null) {
				mFileReadStatusUpdater.onFileReadProgressUpdate(i);
			}
		}
		return rows;
	}

	private ArrayList<String> readLines() {
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(mFilePath));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0) {
						lines.add(line.trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Logger.e("cannot read " + mFilePath + ": " + e);
		}
		return lines;
	}
}
