package app.drarorio.posecare.parser;

import static app.drarorio.posecare.SettingsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.drarorio.posecare.SoundsSettingsActivity;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.network.WRBluetoothLeService;
import app.drarorio.posecare.stubs.sensor.SensorStandIn;
import app.drarorio.posecare.util.AppUtils;
import app.drarorio.posecare.util.DeviceInfo;
import app.drarorio.posecare.util.SQLiteUtil;

/** Protocol 1: the replies, the pose transfer rules, and the auto flow's validity check. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothParserBTest {
    private static final String MAC = "AA:BB:CC:DD:EE:FF";
    private WRBluetoothLeService service;
    private BluetoothParserB parser;

    @Before
    public void setUp() {
        service = SensorStandIn.install();
        parser = new BluetoothParserB(null, service);
        // Marks MAC as the current device both in WRApplication and as a row of the device table.
        WRApplication.existDevMac = MAC;
        ContentValues row = new ContentValues();
        row.put("mac_id", MAC);
        RuntimeEnvironment.getApplication().getContentResolver().insert(SQLiteUtil.CONTENT_URI, row);
    }

    /**
     * Casts each int to its low 8 bits, so bytes above 0x7F and chars can be written as plain
     * literals.
     */
    private static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    /** Pose pack n of count, a record of minute 2016-05-10 10:0n with n correct. */
    private static byte[] pack(int count, int n) {
        // Only the first 13 bytes are set; the rest of the record stays zero.
        byte[] p = new byte[BluetoothParserB.POSE_HEADER + BluetoothParserB.RECORD_SIZE];
        System.arraycopy(b(0x10, 0x24, 0, count, 0, n, 0x20, 0x16, 0x05, 0x10, 0x10, n, n), 0, p, 0, 13);
        return p;
    }

    private static List<String> broadcasts() {
        // Idling the main looper first lets posted broadcasts go out before the list is read. The
        // list keeps every action in send order, duplicates included.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private static String rawRows() {
        // Rows come back sorted by start_time as "time:qty" pairs joined by spaces, or an empty
        // string when no row is stored.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SQLiteUtil.DEV_RAW_DATA_URI,
                new String[]{"start_time", "correct_qty"}, null, null, "start_time");
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) rows.append(c.getString(0)).append(':').append(c.getInt(1)).append(' ');
        c.close();
        return rows.toString().trim();
    }

    @Test
    public void repliesSetTheDeviceInfoAndSendTheirActions() {
        parser.receiveAndParser(b(0x10, 0x21, 0x1D, 'D', 'e', 's', 'k'));
        parser.receiveAndParser(b(0x10, 0x21, 0x13, 7));
        parser.receiveAndParser(b(0x10, 0x21, 0x11, 12, 2, 1));
        parser.receiveAndParser(b(0x10, 0x21, 0x19, 0x20, 0x16, 0x05, 0x10, 0x09, 0x30, 0x15));
        parser.receiveAndParser(b(0x10, 0x21, 0x1A, 0x15, 5, 1, 0x06, 12, 9, 0x17, 7, 0));
        parser.receiveAndParser(b(0x10, 0x22, 0x1A, 1));
        parser.receiveAndParser(b(0x10, 0x23, 0x1B, 1));
        DeviceInfo info = parser.getDeviceInfo();
        assertEquals("Desk 7 12/2/1 201605100930 15", info.mDeviceName + " " + info.mDevVolume + " "
                + info.mDevSwVersion + "/" + info.mDevHwVersion + "/" + info.mDevPrtlVersion + " "
                + info.mDeviceTime + " " + info.mSecond);
        DeviceInfo.soundInfo serious = info.mSeriousSound;
        assertEquals("6 0 12 9", serious.scene_id + " " + serious.isEnable + " " + serious.sound_id + " " + serious.sound_random);
        // The broadcasts come in the same order as the replies that were fed in above.
        assertEquals("[get_dev_name, get_dev_volume, get_dev_sw_version, get_dev_time, get_dev_sounds, "
                + SoundsSettingsActivity.ACTION_SOUND_SET_PARAM_FAIL + ", get_dev_calibration_fail]", broadcasts().toString());
    }

    @Test
    public void packsInOrderAreStoredAsRawRows() throws Exception {
        parser.getCommand().downLoadPoseData("201605100000");
        assertTrue(WRApplication.isDownloading);
        // receiveAndParser returns true only for the last pack, here pack 3 of 3.
        assertFalse(parser.receiveAndParser(pack(3, 1)));
        assertFalse(parser.receiveAndParser(pack(3, 2)));
        assertTrue(parser.receiveAndParser(pack(3, 3)));
        // Storing happens asynchronously after the last pack, so the test polls for the success
        // broadcast before checking the flag and the rows.
        until(() -> broadcasts().contains("ble_pose_data_into_db_successed"));
        assertFalse(WRApplication.isDownloading);
        assertEquals("201605101001:1 201605101002:2 201605101003:3", rawRows());
        assertEquals("201605101003", AppUtils.getLastRecordTime(service));
    }

    @Test
    public void aPackOutOfOrderBreaksTheTransfer() throws Exception {
        parser.getCommand().downLoadPoseData("201605100000");
        // A first pack numbered 2 is rejected; the next downLoadPoseData call starts the transfer
        // again.
        assertFalse(parser.receiveAndParser(pack(3, 2)));
        parser.getCommand().downLoadPoseData("201605100000");
        parser.receiveAndParser(pack(3, 1));
        // Pack 3 right after pack 1 skips a number and ends the transfer, so the later pack 2 is
        // rejected too.
        assertFalse(parser.receiveAndParser(pack(3, 3)));
        assertFalse(parser.receiveAndParser(pack(3, 2)));
        assertFalse(WRApplication.isDownloading);
        // Across the three rejected packs, exactly two transport-failed broadcasts are expected,
        // and nothing is stored.
        assertEquals(2, Collections.frequency(broadcasts(), "ble_data_transport_failed"));
        assertEquals("", rawRows());
    }

    @Test
    public void aStalledTransferTimesOutAndEndsTheFlow() throws Exception {
        SensorStandIn.addRecord("201605101001", 1, new int[12]);
        SensorStandIn.addRecord("201605101002", 2, new int[12]);
        SensorStandIn.stallAfter = 1;
        service.initialize();
        service.connect(SensorStandIn.address);
        until(() -> broadcasts().contains("ble_all_data_into_db_failed"));
        assertTrue(broadcasts().contains("ble_data_outtime"));
        assertFalse(WRApplication.isDownloading || WRBluetoothLeService.isAutoDownloadParamFlow);
        assertEquals("", rawRows());
    }

    @Test
    public void aSensorOfAnotherProtocolIsInvalid() throws Exception {
        // A protocol version other than 1 must make the service reject the device before any
        // parameter data is stored.
        SensorStandIn.protocolVersion = 0;
        assertTrue(service.initialize());
        service.connect(SensorStandIn.address);
        until(() -> broadcasts().contains("broadcast_invalid_device"));
        assertFalse(WRBluetoothLeService.isValidDevice);
        assertFalse(WRBluetoothLeService.isAutoDownloadParamFlow);
        assertFalse(broadcasts().contains("ble_param_data_into_db_successed"));
    }
}
