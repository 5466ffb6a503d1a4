/*
 * Public-field holder for one flash row; OTAVerifyRowCmd reads its mArrayId.
 */
package app.drarorio.posecare.network.updatehw;

public class OTAFlashRowModel 
{
	public int mArrayId;
	public String mRowNo;
	public boolean mRowEnd;
	public byte[] mData;
	public int mDataLength;
	public int mRowCheckSum;
}
