/*
 * Turns an asset file of packed images into scaled bitmaps: load rebuilds each packed image into
 * PNG bytes, decodes it, scales it against a 600 by 1000 base to the target screen size and
 * appends it to a list. The two constructors differ only in where that size comes from, the
 * default display or their arguments. get then returns bitmaps by their position in the file, and
 * remove frees them all.
 */
package kr.co.torlenia.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PKGImage {
	/// <summary> 화면 해상도 </summary>
	private int m_nLCDWidth, m_nLCDHeight;
	/**
	 * Bitmaps in file order; load appends, so loading again continues the numbering after the
	 * earlier images.
	 */
	ArrayList<Bitmap> bmpImage;
	
	private static final byte sgnPNG[] = { 
		(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };

	private static final byte cnTypeIEND[] = { 
		0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E, 0x44, (byte)0xAE, 0x42, 0x60, (byte)0x82 };

	// chunk types by packed type index: IHDR, PLTE, IDAT
	private static final byte cnDataType[][] = { 
		{ 0x49, 0x48, 0x44, 0x52}, 
		{ 0x50, 0x4C, 0x54, 0x45}, 
		{ 0x49, 0x44, 0x41, 0x54}, };

	public PKGImage(Context cont, String strPath){
		bmpImage = new ArrayList<Bitmap>();
		WindowManager wm = (WindowManager) cont.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		load(cont, strPath, width, height);
	}
	
	public PKGImage(Context cont, String strPath, final int LcdWidth, final int LcdHeight){
		bmpImage = new ArrayList<Bitmap>();
		load(cont, strPath, LcdWidth, LcdHeight);
	}
	
	public void load(Context cont, String strPath, final int LcdWidth, final int LcdHeight)
	{
		m_nLCDWidth = LcdWidth;
		m_nLCDHeight = LcdHeight;

		DataInputStream ins;
		AssetManager assetManager = cont.getAssets();
		try {
			ins = new DataInputStream(assetManager.open(strPath));
			int n;
			int length = 0;
			int offset = 0;
			byte[] ltemp = new byte[4];
			byte[] pInBuff;
			byte[] pOutBuff;
			int j;
			
			// leading header value is read and ignored
			ins.readFully(ltemp);
			
			length = getIntJava(ltemp, 0); 
			// each image: size, then packed chunks (length, type index, data + CRC) rebuilt into a PNG
			// a read may return fewer bytes than asked, so each field is read in full
			while(ins.read(ltemp, 0, 1) > 0) 
			{
				ins.readFully(ltemp, 1, 3);
				length = getIntJava(ltemp, 0); 
				pInBuff = new byte[length];
				ins.readFully(pInBuff);

				j=0;
				// Counts the packed chunks by hopping over each 4-byte length and the body it
				// gives.
				for(int i=0; i<length; i+=4+getIntJava(pInBuff, i)){
					j++;
				}
				// Each packed chunk of 4+n bytes becomes a PNG chunk of n+7 bytes, so the buffer
				// holds the 8-byte signature, the packed size, 3 extra bytes per chunk and the
				// closing chunk.
				pOutBuff = new byte[(length+8+(j*3)+cnTypeIEND.length)];
				System.arraycopy(sgnPNG, 0, pOutBuff, 0, sgnPNG.length);
				offset = 8;
				for(int i=0; i<length; ){
					n = getIntJava(pInBuff, i);
					i+=4;

					// n counts the type index, the data and the 4-byte CRC, so the data length is
					// n-5; an IHDR chunk packed with n=18 gets length 13.
					putIntJava(pOutBuff, offset, n-5);
					offset += 4;
					// The index byte must be 0, 1 or 2; other values throw
					// ArrayIndexOutOfBoundsException, which the IOException handler does not
					// catch.
					System.arraycopy(cnDataType[pInBuff[i]], 0, pOutBuff, offset, 4);
					offset += 4;
					i+=1;
					System.arraycopy(pInBuff, i, pOutBuff, offset, n-1); 
					i+=n-1;
					offset += n-1;
				}
				System.arraycopy(cnTypeIEND, 0, pOutBuff, offset, cnTypeIEND.length);
				offset += cnTypeIEND.length;

				Bitmap bmpDecode = BitmapFactory.decodeByteArray (pOutBuff, 0, pOutBuff.length);
				// Integer scaling: a 300x200 image on a 1080x1920 screen becomes 540x384.
				Bitmap bmpScale = Bitmap.createScaledBitmap(bmpDecode, 
						(bmpDecode.getWidth()*m_nLCDWidth)/600, 
						(bmpDecode.getHeight()*m_nLCDHeight)/1000, true);
				// createScaledBitmap can hand back its source; recycling that would free the
				// bitmap being stored.
				if (bmpScale!=bmpDecode)
					bmpDecode.recycle();
				bmpImage.add(bmpScale);
			}
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public Bitmap get(int nNumImage){
		return bmpImage.get(nNumImage);
	}

	/**
	 * Recycles every bitmap and empties the list; get then fails for any index until load runs
	 * again.
	 */
	public void remove()
	{
		for (int i=0; i<bmpImage.size(); ++i)
		{
			bmpImage.get(i).recycle();
		}
		bmpImage.clear();
	}

	/**
	 * Big-endian, as getIntJava reads it: 13 becomes 00 00 00 0D.
	 */
	void putIntJava(byte[] array, int nOffset, int value)
	{
		array[nOffset+3] = (byte) ((value >>> 0) & 0xff);
		array[nOffset+2] = (byte) ((value >>> 8) & 0xff);
		array[nOffset+1] = (byte) ((value >>> 16) & 0xff);
		array[nOffset+0] = (byte) ((value >>> 24) & 0xff);
	}
	int getIntJava(byte[] array, int nOffset)	
	{
		return ((array[nOffset+3] & 0xff) <<  0) |
			((array[nOffset+2] & 0xff) <<  8) |
			((array[nOffset+1] & 0xff) << 16) |
			((array[nOffset+0] & 0xff) << 24);
	}	

	/**
	 * Little-endian: 13 becomes 0D 00 00 00.
	 */
	void putInt(byte[] array, int nOffset, int value)
	{
		array[nOffset+0] = (byte) ((value >>> 0) & 0xff);
		array[nOffset+1] = (byte) ((value >>> 8) & 0xff);
		array[nOffset+2] = (byte) ((value >>> 16) & 0xff);
		array[nOffset+3] = (byte) ((value >>> 24) & 0xff);
	}

	void putShort(byte[] array, int nOffset, int value)
	{
		array[nOffset+0] = (byte) ((value >>> 0) & 0xff);
		array[nOffset+1] = (byte) ((value >>> 8) & 0xff);
	}

	int getInt(byte[] array, int offset)	
	{
		return ((array[offset+0] & 0xff) <<  0) |
			((array[offset+1] & 0xff) <<  8) |
			((array[offset+2] & 0xff) << 16) |
			((array[offset+3] & 0xff) << 24);
	}
	
	short getShort(byte[] array, int offset)
	{
		return (short) (((array[offset+0] & 0xff) <<  0) |
				((array[offset+1] & 0xff) <<  8));
	}
}
