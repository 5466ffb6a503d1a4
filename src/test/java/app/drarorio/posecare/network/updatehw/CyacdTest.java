/*
 * Covers the .cyacd reader and the bootloader checksum helpers, and supplies the image generator
 * the firmware update tests serve. cyacd builds a seeded, reproducible image text.
 * CustomFileReader splits the header and parses each ':' line into array id, row number, length,
 * data and row checksum. The checksum tests recompute those sums independently.
 */
package app.drarorio.posecare.network.updatehw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Reading .cyacd images and the bootloader checksums that the firmware update rests on. */
public class CyacdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A .cyacd image of array 1: rows firstRow.. of size bytes, each with its row checksum; the
     * last byte makes the byte sum of all rows 0, as the stand-in's image check wants.
     */
    public static String cyacd(int firstRow, int rows, int size) {
        byte[][] data = new byte[rows][size];
        // Seeded with the first row, so each image is reproducible and images with different first
        // rows differ.
        Random random = new Random(firstRow);
        int total = 0;
        for (byte[] row : data) {
            random.nextBytes(row);
            // A signed sum; only its low byte matters below.
            for (byte b : row) total += b;
        }
        // Subtracting the total's low byte makes all bytes sum to 0 modulo 256, so wrapping of
        // that byte does no harm.
        data[rows - 1][size - 1] -= (byte) total;
        StringBuilder image = new StringBuilder("04C811930000\n");
        for (int r = 0; r < rows; r++) {
            // Starts the row checksum with array id 1, the row number and the size. Adding rowNo
            // plus rowNo >> 8 equals adding its two bytes modulo 256: size 256 adds 256 + 1, which
            // is 1 modulo 256, the same as bytes 0x01 and 0x00.
            int rowNo = firstRow + r, sum = 1 + rowNo + (rowNo >> 8) + size + (size >> 8);
            // Line layout: array id 01, then row number and size as four hex digits each, then the
            // data.
            image.append(String.format(":01%04X%04X", rowNo, size));
            for (byte b : data[r]) {
                image.append(String.format("%02X", b));
                sum += b & 0xFF;
            }
            // The checksum byte makes the bytes of the whole line sum to 0 modulo 256.
            image.append(String.format("%02X\n", -sum & 0xFF));
        }
        return image.toString();
    }

    /**
     * Writes the text as ASCII to a new temporary file and opens the reader on it.
     */
    private CustomFileReader reader(String content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        return new CustomFileReader(file.getPath());
    }

    @Test
    public void readsTheHeaderAndEachRowAndCountsTheLinesRead() throws Exception {
        // The empty line between the rows is skipped: two lines are counted, and progress is
        // reported as 1 and 2.
        CustomFileReader reader = reader("04C811930101\n:0001A40004DEADBEEF11\n\n:01002000020102FA\n");
        final List<Integer> progress = new ArrayList<Integer>();
        reader.setFileReadStatusUpdater(new FileReadStatusUpdater() {
            public void onFileReadProgressUpdate(int line) {
                progress.add(line);
            }
        });
        // The header splits into its first eight characters and two two-character fields.
        assertArrayEquals(new String[]{"04C81193", "01", "01"}, reader.analyseFileHeader());
        assertEquals(2, reader.getTotalLines());
        List<OTAFlashRowModel> rows = reader.readDataLines();
        assertEquals("[1, 2]", progress.toString());
        OTAFlashRowModel row = rows.get(0);
        // ":0001A40004DEADBEEF11" parses as array 00, row 01A4, length 0004, four data bytes and
        // checksum 11.
        assertEquals(0, row.mArrayId);
        assertEquals("01A4", row.mRowNo);
        assertEquals(4, row.mDataLength);
        assertArrayEquals(new byte[]{(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF}, row.mData);
        assertEquals(0x11, row.mRowCheckSum);
        assertEquals(1, rows.get(1).mArrayId);
    }

    @Test
    public void aShortHeaderNamesNoDevice() throws Exception {
        assertArrayEquals(new String[]{"", "", "0"}, reader("0102\n:0001A40000FF\n").analyseFileHeader());
    }

    @Test
    public void packetChecksumsAreTheNegatedSumOrCrc16() {
        // Type 0 sums the first 4 bytes, 1 + 0x38 = 0x39, and negates the sum in 16 bits: 0x10000
        // - 0x39 = 0xFFC7. The fifth byte lies outside the length.
        assertEquals(0xFFC7, BootLoaderUtils.calculateCheckSum2(0, 4, new byte[]{1, 0x38, 0, 0, 9}));
        // Type 1 is CRC16, computed on the usual nine-digit check input.
        assertEquals(0x906E, BootLoaderUtils.calculateCheckSum2(1, 9, "123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    /** The row checksum plus the row's address bytes gives the negated byte sum of its data, which the bootloader reports. */
    @Test
    public void aRowsVerifyChecksumIsTheNegatedSumOfItsData() throws Exception {
        // Rows 0x1FE to 0x200 cross a change in the row number's high byte.
        for (OTAFlashRowModel row : reader(cyacd(0x1FE, 3, 256)).readDataLines()) {
            int rowNo = Integer.parseInt(row.mRowNo, 16);
            // Adding array id, row bytes and size bytes to the row checksum cancels them out of
            // its sum, leaving minus the data sum modulo 256.
            int sum = BootLoaderUtils.calculateCheckSumVerifyRow(6, new byte[]{(byte) row.mRowCheckSum,
                    (byte) row.mArrayId, (byte) (rowNo >> 8), (byte) rowNo, (byte) row.mDataLength, (byte) (row.mDataLength >> 8)});
            int data = 0;
            for (byte b : row.mData) data += b & 0xFF;
            assertEquals(-data & 0xFF, sum & 0xFF);
        }
    }
}
