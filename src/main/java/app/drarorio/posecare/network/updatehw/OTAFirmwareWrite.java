/*
 * Builds bootloader command frames and writes each one to a Bluetooth GATT characteristic through
 * WRBluetoothLeService. Every frame has the same layout: a 0x01 start byte, a command code, a
 * two-byte little-endian payload length, the payload, a two-byte little-endian checksum from
 * BootLoaderUtils.calculateCheckSum2 over all preceding bytes, and an 0x17 end byte. The checksum
 * polynomial arrives as a hex string and is parsed on every call, so a non-hex value throws
 * NumberFormatException before anything is written. The class keeps no state beyond the
 * characteristic and service, so any ordering of commands is up to the caller.
 */
package app.drarorio.posecare.network.updatehw;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import app.drarorio.posecare.network.WRBluetoothLeService;

public class OTAFirmwareWrite 
{
	private final static String TAG = "OTAFirmwareWrite";
	/**
	 * Named integers used as byte indexes, buffer sizes and the eight-bit shift width in the frame
	 * builders.
	 */
	private int ONE   =1;
	private int TWO	  =2;
	private int THREE =3;
	private int FOUR  =4;
	private int FIVE  =5;
	private int SIX   =6;
	private int SEVEN =7;
	private int EIGHT =8;
	private int NINE  =9;
	private int TEN   =10;
	private int ELEVEN=11;
	private int TWELVE=12;
	private int FOURTEEN =14;
	private int SIXTEEN =16;

    private BluetoothGattCharacteristic mOTACharacteristic;
    private WRBluetoothLeService mWRBluetoothLeService;

	/**
	 * Every command goes to this characteristic through this service, so the service must be
	 * non-null before any command method runs.
	 */
	public OTAFirmwareWrite(BluetoothGattCharacteristic characteristic, WRBluetoothLeService service)
	{
		this.mOTACharacteristic = characteristic;
		this.mWRBluetoothLeService = service;
	}
	
	/**
	 * Sends a frame with an empty payload: both length bytes are zero, the checksum over the first
	 * four bytes goes at indexes 4 and 5, and the end byte goes at 6, for seven bytes in all.
	 */
	public void OTAEnterBootLoaderCmd(String crcPoly) {
		int length = 0;

		byte[] inBuf = new byte[SEVEN];
		inBuf[0] = (byte)ONE;
		inBuf[ONE ] = (byte)0x38;
		inBuf[TWO] = (byte) length;
		length >>= EIGHT;
		inBuf[THREE] = (byte) length;

		// The hex-string round trip leaves the low 16 bits of the checksum unchanged, so the two
		// bytes stored below match a direct cast like the one in OTAProgramRowSendDataCmd.
		String crc = Integer.toHexString(BootLoaderUtils.calculateCheckSum2(Integer.parseInt(crcPoly, 16), 4,inBuf));
		long crc2 = Long.parseLong(crc, 16);

		inBuf[ FOUR ]   = (byte) crc2; 
		inBuf[ FIVE ] = (byte) (crc2 >> EIGHT); 

		// end of packet
		inBuf[ SIX    ] = 0x17;
		Log.e(TAG, "OTAEnterBootLoaderCmd");
		mWRBluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic, inBuf);
	}	
		
	
	/**
	 * The payload is the first numFlash bytes of arrayID, which must hold at least that many or
	 * the copy throws. numFlash fills only the low length byte, and the high byte is zero. Example
	 * with numFlash 2: a nine-byte frame, with the checksum over six bytes at indexes 6 and 7 and
	 * the end byte at 8.
	 */
	public void OTAGetFlashSizeCmd(byte arrayID[], String crcPoly, int numFlash)
	{
		byte[] inBuf;
		int i = 0;

		inBuf = new byte[THREE+FOUR+numFlash];

		inBuf[0] = (byte)ONE;
		inBuf[ONE] = (byte)0x32;
		inBuf[TWO] = (byte) numFlash;
		inBuf[THREE] = (byte) 0;

		int offset = FOUR;
		// Fill array rows after number size
		for (i = 0; i < numFlash; i++)
		{
			inBuf[offset] = arrayID[i];
			offset++;
		}

		String crc = Integer.toHexString(BootLoaderUtils.calculateCheckSum2(Integer.parseInt(crcPoly, 16), offset,inBuf));
		long crc2 = Long.parseLong(crc, 16);

		inBuf[ offset   ]   = (byte) crc2; 
		inBuf[ offset+ONE ] = (byte) (crc2 >> EIGHT); 

		inBuf[ offset+TWO       ] = 0x17;
		Log.e(TAG, "OTAGetFlashSizeCmd");
		mWRBluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic, inBuf);
	}		
	
	/**
	 * The payload is all of rowData, and its length is split into low and high bytes. Example with
	 * 100 data bytes: a 107-byte frame with length bytes 100 and 0, the checksum over 104 bytes at
	 * 104 and 105, and the end byte at 106.
	 */
	public void OTAProgramRowSendDataCmd(byte rowData[], String crcPoly)
	{
		byte[] inBuf;
		
	    inBuf = new byte[THREE+FOUR+(rowData.length)];		
	    inBuf[0]=(byte)ONE;
	    inBuf[ONE]=(byte)0x37;
	    inBuf[TWO]=(byte)(rowData.length);               
	    inBuf[THREE]=(byte)((rowData.length) >> EIGHT);
	    for (int i=0; i < rowData.length; i++)
	    {
	      inBuf[FOUR+i]=rowData[i];
	    }
              
	    int calculateSum = BootLoaderUtils.calculateCheckSum2(Integer.parseInt(crcPoly, 16), FOUR+rowData.length, inBuf);
        inBuf[FOUR+rowData.length]=(byte) calculateSum;
        inBuf[FIVE+rowData.length] =(byte) (calculateSum >> EIGHT);        
	    inBuf[SIX+rowData.length]=0x17;
	    Log.e(TAG, "jdoe, OTAProgramRowSendDataCmd Send size =" + inBuf.length + " ==============> ");
	    
	    mWRBluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic, inBuf);
	}
	
	/**
	 * The payload puts arrayID, rowMSB and rowLSB in front of rowData, each cast down to its low
	 * byte, so the length field is rowData.length plus three. Example with 64 data bytes: a
	 * 74-byte frame with length 67, the checksum over 71 bytes at 71 and 72, and the end byte at
	 * 73.
	 */
	public void OTAProgramRowCmd(long rowMSB, long rowLSB, int arrayID, byte rowData[], String crcPoly)
	{
		byte[] inBuf;
		
	    inBuf = new byte[SEVEN+THREE+(rowData.length)];		
	    inBuf[0]=(byte)ONE;
	    inBuf[ONE]=(byte)0x39;
	    inBuf[TWO]=(byte)(THREE+(rowData.length));               
	    inBuf[THREE]=(byte)((THREE+rowData.length) >> EIGHT);
	    inBuf[4] = (byte) arrayID;
	    inBuf[5] = (byte) rowMSB;  /*Convert the MSB of row to a byte*/
	    inBuf[6] = (byte) rowLSB;  /*convert the LSB byte*/
	    
	    for (int i=0; i < rowData.length; i++)
	    {
	      inBuf[SEVEN+i]=rowData[i];
	    }	              
	    int calculateSum = BootLoaderUtils.calculateCheckSum2(Integer.parseInt(crcPoly, 16), SEVEN+rowData.length, inBuf);
        inBuf[SEVEN+rowData.length]=(byte) calculateSum;
        inBuf[EIGHT+rowData.length]=(byte) (calculateSum >> EIGHT);       
	    inBuf[NINE+rowData.length]=0x17;
	    Log.e(TAG, "jdoe, OTAProgramRowCmd send size--->" + inBuf.length);
	    
	    mWRBluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic, inBuf);
	}	
	
	/**
	 * A fixed ten-byte frame carrying only the array id from flashRowInfo and the two row bytes.
	 * The checksum over the first seven bytes lands at 7 and 8, and the end byte at 9.
	 */
	public void OTAVerifyRowCmd( long rowMSB, long rowLSB, OTAFlashRowModel flashRowInfo, String crcPoly)
	{
		int length = THREE + SEVEN;
			byte[] inBuf;
			inBuf = new byte[length];
			int payloadLength = THREE;
			inBuf[0] = (byte)ONE;
			inBuf[ONE] =  (byte)0x3A;
			inBuf[2] = (byte) payloadLength;
			inBuf[3] = (byte) (payloadLength>>EIGHT);
			inBuf[4] = (byte) flashRowInfo.mArrayId;
			inBuf[5] = (byte) rowMSB ;/*Convert the MSB of row to a byte*/
			inBuf[6] =(byte)  rowLSB ;/*convert the LSB byte*/

			String crc = Integer.toHexString(BootLoaderUtils.calculateCheckSum2(Integer.parseInt(crcPoly, 16), 4+payloadLength,inBuf));
			
			long crc2 = Long.parseLong(crc, 16);
			
			
			inBuf[ payloadLength+FIVE ] = (byte) (crc2 >> EIGHT);          // check sum high byte
			inBuf[ payloadLength+FOUR ]   = (byte) crc2;     // Check sum lower byte
			
			inBuf[ payloadLength+SIX]= 0x17;
			Log.e(TAG, "jdoe, OTAVerifyRowCmd");
			mWRBluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic, inBuf);		

	}
	
	
	/**
	 * Uses the same seven-byte empty-payload layout as OTAEnterBootLoaderCmd and differs only in
	 * the command code.
	 */
	public void OTAVerifyCheckSumCmd(String crcPoly)
	{
		    byte[] inBuf;
		    int length = 0;

		    inBuf = new byte[SEVEN];
		    inBuf[0] = (byte)ONE;
		    inBuf[ONE] = (byte)0x31;
		    inBuf[TWO] = (byte) length; /*Convert the LSB byte of the length to Byte*/
		    length >>= EIGHT; /*convert the MSB byte*/
		    inBuf[THREE] = (byte) length;

		    String crc = Integer.toHexString(BootLoaderUtils.calculateCheckSum2(Integer.parseInt(crcPoly, 16), 4,inBuf));
			
		    long crc2 = Long.parseLong(crc, 16);
		    inBuf[ FOUR ]   = (byte) crc2; 
		    inBuf[ FIVE ] = (byte) (crc2 >> EIGHT); 

		    inBuf[ SIX ] = 0x17;
		    Log.e(TAG, "OTAVerifyCheckSumCmd");
			mWRBluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic, inBuf);
				
		}

	/**
	 * A seven-byte empty-payload frame built with a running offset; commandLength minus one puts
	 * the end byte at index 6. Unlike the other commands, it passes an extra true argument to
	 * writeOTABootLoaderCommand.
	 */
	public void OTAExitBootloaderCmd(String crcPoly)
	{
	    int length = 0; 
	    int commandLength = length + SEVEN;
	    byte[] inBuf;
	    inBuf = new byte[7];
	    int offset = 0;
	    inBuf[offset] = (byte)ONE;
	    offset++;
	
	    inBuf[offset] = (byte)0x3B;
	    offset++; 
	
	    inBuf[offset] = (byte) length;   // convert the LSB byte of the length to Byte
	    offset++;
	    inBuf[offset] = (byte) 0;
	    offset++;
	    
	    String crc = Integer.toHexString(BootLoaderUtils.calculateCheckSum2(Integer.parseInt(crcPoly, 16), FOUR, inBuf));
	    long crc2 = Long.parseLong(crc, 16);
			
	    inBuf[offset] = (byte) (crc2);
	    offset++;
	    inBuf[offset] = (byte) (crc2 >> EIGHT); 
	    offset++;
			
	    inBuf[commandLength - ONE] = 0x17;
	    Log.e(TAG, "OTAExitBootloaderCmd");
	    mWRBluetoothLeService.writeOTABootLoaderCommand(mOTACharacteristic, inBuf, true);		
	}		

}
