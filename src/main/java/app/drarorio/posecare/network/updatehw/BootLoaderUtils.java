package app.drarorio.posecare.network.updatehw;

/**
 * Checksums of the bootloader packets and rows.
 */
public class BootLoaderUtils {
	/** Checksum type 0 of the .cyacd header: the two's complement of the 16-bit byte sum. */
	public static final int CHECKSUM_SUM = 0;

	/**
	 * The packet checksum over buf[0..length-1], 16 bits: type 0 is the two's complement of the
	 * byte sum, type 1 is CRC-16-CCITT (reflected polynomial 0x8408, start 0xFFFF, inverted).
	 */
	public static int calculateCheckSum2(int checkSumType, int length, byte[] buf) {
		if (checkSumType == CHECKSUM_SUM) {
			return (1 + ~calculateCheckSumVerifyRow(length, buf)) & 0xFFFF;
		}
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= buf[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
			}
		}
		return ~crc & 0xFFFF;
	}

	/**
	 * The byte sum of data[0..length-1]. Summed over a row's checksum, array ID, row number and
	 * length, its low byte is the checksum the bootloader reports for that row's data.
	 */
	public static int calculateCheckSumVerifyRow(int length, byte[] data) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += data[i] & 0xFF;
		}
		return sum;
	}
}
