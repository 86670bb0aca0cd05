/*
 * Draws the startup and loading screen, with animation driven by a frame counter. The constructor
 * starts a background thread that calls postInvalidate every 50 or 100 ms until remove() clears
 * the loop flag. Each onDraw first advances m_nCount and moves between states, then draws the
 * images for the current state and frame from a PKGImage package. Drawing positions are written
 * for a 600x1000 portrait layout and scaled to the screen by drawBitmap. The file also has helpers
 * that read and write 16- and 32-bit values in byte arrays, in big-endian or little-endian order.
 */
package kr.co.torlenia.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import kr.co.torlenia.netmatgo.MainActivity;

public class LoadView extends View implements Runnable
{
	// --------------------------------------------------------------
	// Members
	// --------------------------------------------------------------
	int m_nLCDWidth;
	int m_nLCDHeight;
	Paint m_pntMain;
	/**
	 * Frame counter. onDraw increments it once per draw, and setState resets it to 0 only for
	 * states below 2. Every frame-keyed sequence in onDraw counts from the last reset.
	 */
	int m_nCount;
	Activity mActivity;
	Handler  mHandler;
	PKGImage pkgImage;
	int m_nRandMsg;
	public static final int[] m_nPosStar = {352,87,336,70,444,298,437,293,437,481,429,473,407,587,397,577,29,632,22,627,16,404,3,390,5,132,0,126};

	Rect srcRect, desRect;
	
	Thread thread;
	boolean isThread;
	
	public LoadView(Activity activity, Handler alertHandler)
	{
		super(activity);
		mActivity = activity;
		mHandler  = alertHandler;
		pdialog = new ProgressDialog(activity);
		
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display viewSize = wm.getDefaultDisplay();		
		m_nLCDWidth  = Math.min(viewSize.getWidth(), viewSize.getHeight());
		m_nLCDHeight = Math.max(viewSize.getWidth(), viewSize.getHeight());

		m_pntMain = new Paint(Paint.FILTER_BITMAP_FLAG);
		m_pntMain.setTypeface(Typeface.SERIF);
		m_pntMain.setAntiAlias(true);
		m_nCount = 0;
		
		pkgImage = new PKGImage(activity, "common.pkg", m_nLCDWidth, m_nLCDHeight);
		m_nRandMsg = Math.abs(new Random(System.currentTimeMillis()).nextInt())%7;
		
		srcRect = new Rect();
		desRect = new Rect();
		// Stamps m_lTime for the 3-second hold in state -1 and zeroes the counter before the
		// thread starts, so the first frames run in state -1.
		setState(-1);
		
		isThread = true;
		thread = new Thread(this);
		thread.start();
		
		check_agree = false;
	}
	
	/**
	 * Clearing isThread ends the refresh loop after its current sleep. drawBitmap dereferences
	 * pkgImage, so no draw should happen after this call.
	 */
	public void remove()
	{
		isThread = false;
		pkgImage.remove();
		pkgImage = null;
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent msg)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key posts message 100 to the handler passed to the constructor and still
			// passes the key to the default handling.
			mHandler.sendMessage(mHandler.obtainMessage(100));
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// Touch is acted on only in state 6, and only on release. Messages go out in this
			// order: two to the main handler, one to the GL handler, then two more to the main
			// handler. The method always returns true, so this view consumes every touch event.
			if (m_nState == 6)
			{
				MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(102));
				MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(1000));
				GLView.glHandler.sendMessage(GLView.glHandler.obtainMessage(0x6000, 0));
				
				MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(101, 3, 0));
				MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(101, 8, 0));
			}
		}
		
		return true;
	}

	@Override
	public void run() 
	{
		while(isThread)
		{
			try{
				// States 1 and 3 refresh every 100 ms and the rest every 50 ms. Frame-keyed
				// animation in those two states runs at half speed. Exceptions from sleep are
				// swallowed, so only isThread ends the loop.
				if ( m_nState == 1) Thread.sleep(100);
				else if ( m_nState == 3) Thread.sleep(100);
				else Thread.sleep(50);
				postInvalidate();
			}catch(Exception e){};
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		m_nCount++;
		
		int i, j;
		String str;
		switch(m_nState)
		{
			// State changes. State -1 holds 3000 ms from m_lTime. State 0 ends after 45 frames,
			// and setState(1) then restarts the counter. State 2 waits 40 frames before checking
			// the agreement flag.
			case -1:
				if ( System.currentTimeMillis() - m_lTime >= 3000 ) setState( 0 );
				break;
			case 0:
				if ( m_nCount > 45 ) setState( 1 );
				break;
			case 2:
				if ( m_nCount > 40 )
				{
					if ( FHView.APP_AGREE_FLAG )
					{
						// With agreement set, sends 0x1000 and enters state 3. setState keeps the
						// counter for states of 2 and above, so the loading animation continues
						// without restarting.
						MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x1000, 0, 1));
						setState( 3 );
					}
					else if ( !check_agree )
					{
						// Without agreement, message 101 is sent only once, because check_agree
						// stays true while state 2 keeps redrawing.
						MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(101, 0, 0));
						check_agree = true;
					}
				}
				break;
		}
		
		switch(m_nState)
		{
			case -1:
				canvas.drawRGB(255, 255, 255);
				drawBitmap(canvas, 0, 285, 8, m_pntMain);
				drawBitmap(canvas, 1, 98, 363, m_pntMain);
				
				break;
			// Intro sequence keyed to exact frames. Image 7 rises from y 453 at frame 6 (alpha 76)
			// to 421 at frame 7 (alpha 127), then stays at 379 from frame 8. Images 2 to 6 follow
			// at frames 9 to 13 and later. Image 9 fades in at frames 14 and 15. From frame 16,
			// images 10 to 14 appear one per frame at frames 19 to 23.
			case 0:
				canvas.drawRGB(255, 255, 255);
		        if (m_nCount == 6)
		        {
		        	m_pntMain.setAlpha(76);		//0.3f
		        	drawBitmap(canvas, 7, 279.0f, 453.0f, m_pntMain);
		        }
			    else if (m_nCount == 7)
			    {
			    	m_pntMain.setAlpha(127);		//0.5f
			    	drawBitmap(canvas, 7, 279.0f, 421.0f, m_pntMain);
			    }
			    else
			    {
			    	if (m_nCount >= 8)
			    	{
				    	drawBitmap(canvas, 7, 279.0f, 379.0f, m_pntMain);
			    	}
			        if (m_nCount >= 9)
			        {
			        	if (m_nCount < 10)
			        	{
			        		drawBitmap(canvas, 2, 225, 439, m_pntMain);
			        	}
			        	else if (m_nCount < 11)
			        	{
			        		drawBitmap(canvas, 3, 214, 397, m_pntMain);
			        	}
			        	else if (m_nCount < 12)
			        	{
			        		drawBitmap(canvas, 4, 224, 294, m_pntMain);
			        	}
			        	else if (m_nCount < 13)
			        	{
			        		drawBitmap(canvas, 5, 224, 263, m_pntMain);
			        	}
			        	else
			        	{
			        		drawBitmap(canvas, 6, 224, 264, m_pntMain);
			        	}
			        }
			        if (m_nCount >= 14)
			        {
			        	if (m_nCount < 15)
			        	{
			        		m_pntMain.setAlpha(76);		//0.3f
					    	drawBitmap(canvas, 9, 140, 513, m_pntMain);
			        	}
			        	else if (m_nCount < 16)
			        	{
			        		m_pntMain.setAlpha(127);		//0.5f
					    	drawBitmap(canvas, 9, 140, 513, m_pntMain);
			        	}
			        	else
			        	{
					    	drawBitmap(canvas, 9, 140, 513, m_pntMain);
					    	drawBitmap(canvas, 8, 140, 577, m_pntMain);

			        		switch(m_nCount)
			        		{
			        			case 19:
							    	drawBitmap(canvas, 10, 140, 513, m_pntMain);
			        				break;
			        			case 20:
							    	drawBitmap(canvas, 11, 172, 513, m_pntMain);
			        				break;
			        			case 21:
							    	drawBitmap(canvas, 12, 231, 513, m_pntMain);
			        				break;
			        			case 22:
							    	drawBitmap(canvas, 13, 320, 513, m_pntMain);
			        				break;
			        			case 23:
							    	drawBitmap(canvas, 14, 425, 513, m_pntMain);
			        				break;
			        		}			
			        		
			        	}
			        }
			    }
		        // The paint is shared with every later draw, so alpha must go back to opaque here,
		        // or the next frame's images would stay translucent.
		        m_pntMain.setAlpha(255);		//1.0f
				
				break;
			// The loading scene, used for every state other than -1 and 0. Example: image 21 is at
			// x 495 on frame 2, at 117 on frame 3 and at 17 on frame 4, and from frame 5 image 39
			// takes its place.
			default:
				canvas.drawRGB(255, 255, 255);
				drawBitmap(canvas, 15, 0, 0, m_pntMain);
				
				if ( m_nCount == 25 )
				{
					drawBitmap(canvas, 36, 300, 136, m_pntMain);
				}
				else if ( m_nCount > 25 )
				{
					i = m_nCount-26;
					// A triangle wave with a 10-frame period: i=0 gives j=20 (y 108), i=5 gives
					// j=0 (y 128), and i=10 gives 20 again. The x term uses a 6-frame period in
					// the same way.
					j = Math.abs(5-i%10)*4;
					drawBitmap(canvas, 36, 252-Math.abs(3-i%6)*4, 128-j, m_pntMain);
					drawBitmap(canvas, 37, 383+j, 91-Math.abs(4-i%8)*4, m_pntMain);
				}
				
				// Images 16 to 19 are drawn still only on frames 25 and 26. From frame 27 they are
				// drawn moving further down, after the other layers.
				if ( m_nCount == 25 || m_nCount == 26 )
				{
					drawBitmap(canvas, 16, 297, 136, m_pntMain);
					drawBitmap(canvas, 17, 369, 327, m_pntMain);
					drawBitmap(canvas, 18, 176, 387, m_pntMain);
					drawBitmap(canvas, 19, 209, 234, m_pntMain);
				}
				else if ( m_nCount > 25 )
				{
					drawBitmap(canvas, 38, 0, -70, m_pntMain);
				}
				
				if ( m_nCount > 0 )
				{
					drawBitmap(canvas, 20, 29, 309, m_pntMain);
				}
				
				switch(m_nCount)
				{
				    case 13:
				    	drawBitmap(canvas, 29, 270, 418, m_pntMain);
				    	break;
				    case 14:
				    	drawBitmap(canvas, 30, 269, 417, m_pntMain);
				    	break;
				    case 15:
				    	drawBitmap(canvas, 31, 269, 417, m_pntMain);
				    	break;
				    default:
				    	if (m_nCount > 15) drawBitmap(canvas, 32, 269, 371, m_pntMain);
				    	break;
				}
				switch(m_nCount)
				{
					case 2:
						drawBitmap(canvas, 21, 495, 342, m_pntMain);
						break;
					case 3:
						drawBitmap(canvas, 21, 117, 342, m_pntMain);
						drawBitmap(canvas, 22, 202, 342, m_pntMain);
						drawBitmap(canvas, 23, 285, 342, m_pntMain);
						drawBitmap(canvas, 24, 370, 343, m_pntMain);
						break;
					case 4:
						drawBitmap(canvas, 21, 17, 342, m_pntMain);
						drawBitmap(canvas, 22, 73, 342, m_pntMain);
						drawBitmap(canvas, 23, 111, 342, m_pntMain);
						drawBitmap(canvas, 24, 149, 343, m_pntMain);
						break;
					default:
						if (m_nCount > 4) drawBitmap(canvas, 39, 40, 342, m_pntMain);
						break;
				}
				switch(m_nCount)
				{
					case 7:
				    	drawBitmap(canvas, 25, 595, 414, m_pntMain);
				    	break;
				    case 8:
				    	drawBitmap(canvas, 25, 308, 414, m_pntMain);
				    	break;
				    case 9:
				    	drawBitmap(canvas, 26, 250, 370, m_pntMain);
				    	break;
				    case 10:
				    	drawBitmap(canvas, 27, 227, 286, m_pntMain);
				    	break;
				    case 11:
				    	drawBitmap(canvas, 28, 344, 417, m_pntMain);
				    	break;
				    case 12:
				    	drawBitmap(canvas, 28, 344, 417, m_pntMain);
				    	break;
				    default:
				    	if (m_nCount > 12) drawBitmap(canvas, 25, 341, 414, m_pntMain);
				    	break;
				}
				switch(m_nCount)
				{
					case 17: drawBitmap(canvas, 33, 267, 332, m_pntMain); break;
					case 18: drawBitmap(canvas, 33, 309, 375, m_pntMain); break;
					default: if (m_nCount > 18) drawBitmap(canvas, 33, 287, 352, m_pntMain); break;
				}
				switch(m_nCount)
				{
					case 19: drawBitmap(canvas, 34, 305, 294, m_pntMain); break;
					case 20: drawBitmap(canvas, 34, 351, 354, m_pntMain); break;
					default: if (m_nCount > 20) drawBitmap(canvas, 34, 333, 327, m_pntMain); break;
				}
				switch(m_nCount)
				{
					case 21: drawBitmap(canvas, 35, 387, 285, m_pntMain); break;
					case 22: drawBitmap(canvas, 35, 387, 351, m_pntMain); break;
					default: if (m_nCount > 22) drawBitmap(canvas, 35, 387, 317, m_pntMain); break;
				}
				
				if (m_nCount > 26)
				{
					j = m_nCount-27;
					// i runs 4,3,2,1,0,1,2,3 over 8 frames. For j=0, image 16 lands at x 405 and y
					// 130-10=120.
					i = Math.abs(4-j%8);
					drawBitmap(canvas, 16, 401+i, 130-Math.abs(10-j%20), m_pntMain);
					drawBitmap(canvas, 17, 389+Math.abs(5-j%10), 494, m_pntMain);
					drawBitmap(canvas, 18, 79, 410+Math.abs(8-j%16)*2, m_pntMain);
					drawBitmap(canvas, 19, 121, 119-i, m_pntMain);
					
					str = "";
					if ( m_nState == 6 )
					{
						// In state 6 the prompt blinks: (m_nCount/5)%2 switches every 5 frames,
						// and an empty string skips the text drawing.
						str = ((m_nCount/5)%2) == 0 ? "아무곳이나 터치하세요." : "";
					}
					else
					{
						// animated dots on both sides of the status message
						for(i=0;i<=(m_nCount-27)%3;i++) str += ".";
						switch(m_nState)
						{
							case 1:str += "이미지를 불러오고 있습니다"; break;
							case 2:
							case 3: str += "서버정보를 얻어오고 있습니다"; break;
							case 4: str += "로그인 가능 여부를 확인 중 입니다"; break;
							case 5: str += "가입여부를 확인하고 있습니다"; break;
							case 1000: str += "이미 접속중 입니다. 잠시후 다시 접속해 주세요"; break;
							case 1001: str += "접속이 불가능한 계정입니다"; break;
							case 1002: str += "해당 USIM으로는 접속할 수 없습니다"; break;
						}
						for(i=0;i<=(m_nCount-27)%3;i++)  str += ".";
					}
					
					if ( !str.equals(""))
					{
						// Text size is 2.5% of the screen height. The text is drawn twice at the
						// horizontal centre, 78% down: first as a white 5 px stroke outline, then
						// filled, in black for state 6 and red otherwise.
						m_pntMain.setTextSize(25*m_nLCDHeight/1000);
						m_pntMain.setARGB(255, 255, 255, 255);
						m_pntMain.setStyle(Paint.Style.STROKE);
						m_pntMain.setStrokeWidth(5.0f);
						m_pntMain.setTextAlign(Paint.Align.CENTER);
						canvas.drawText(str, 300*m_nLCDWidth/600, 780*m_nLCDHeight/1000, m_pntMain);
						if ( m_nState == 6 )
							m_pntMain.setARGB(255, 0, 0, 0);
						else
							m_pntMain.setARGB(255, 255, 0, 0);
						m_pntMain.setStyle(Paint.Style.FILL);
						canvas.drawText(str, 300*m_nLCDWidth/600, 780*m_nLCDHeight/1000, m_pntMain);
					}
		        
				}
				
				// fade in from white
				if (m_nCount>25)
				{
					// White veil over the scene: frame 26 gives alpha 255, 27 gives 187, 28 gives
					// 119 and 29 gives 51. From frame 30 the value is negative and nothing is
					// drawn.
					i=(m_nCount-26)*68;
					i=255-i;
					if (i>0) canvas.drawARGB(i, 255, 255, 255);
				}      
				
				break;
		}

		super.onDraw(canvas);
	}
	
	/**
	 * Only the position is scaled from the 600x1000 design space, not the bitmap. For example,
	 * x=300 on a 720-wide screen becomes 360.
	 */
	void drawBitmap(Canvas canvas, int nRID, float x, float y, Paint pnt)
	{
		canvas.drawBitmap(pkgImage.get(nRID), x*m_nLCDWidth/600.0f, y*m_nLCDHeight/1000.0f, pnt);		
	}
	
	/**
	 * Big-endian: 0x01020304 is stored as bytes 01 02 03 04 from index. Needs index+3 inside the
	 * array.
	 */
	void putIntJava(byte[] array, int index, int value) 
	{
		array[index+3] = (byte)((value >>>  0) & 0xFF);
		array[index+2] = (byte)((value >>>  8) & 0xFF);
		array[index+1] = (byte)((value >>> 16) & 0xFF);
		array[index+0] = (byte)((value >>> 24) & 0xFF);
	}

	int getIntJava(byte[] array, int index) 
	{
		// Masking after each shift removes the sign extension of negative bytes, so 0x80 in the
		// top byte yields a negative int rather than a corrupted value.
		return ( ( (array[index+3]) & 0xFF ) | ( ( (array[index+2])<< 8 ) & 0xFF00 ) | ( ( (array[index+1])<<16 ) & 0xFF0000 ) | ( ( (array[index+0])<<24 ) & 0xFF000000 ) );
	}

	/**
	 * Little-endian counterpart of putIntJava: the lowest byte goes at index.
	 */
	void putInt(byte[] array, int index, int value) 
	{
		array[index+0] = (byte)((value >>>  0) & 0xFF);
		array[index+1] = (byte)((value >>>  8) & 0xFF);
		array[index+2] = (byte)((value >>> 16) & 0xFF);
		array[index+3] = (byte)((value >>> 24) & 0xFF);
	}
	
	/**
	 * Writes only the low 16 bits of value, low byte first.
	 */
	void putShort(byte[] array, int index, int value) 
	{
		array[index+0] = (byte)((value >>>  0) & 0xFF);
		array[index+1] = (byte)((value >>>  8) & 0xFF);
	}

	int getInt(byte[] array, int index) 
	{
		return ( (array[index+0] & 0xFF) | ( (array[index+1]<< 8) & 0xFF00 ) | ( (array[index+2]<<16) & 0xFF0000 ) | ( (array[index+3]<<24) & 0xFF000000 ) );
	}

	short getShort(byte[] array, int index) 
	{
		// Signed result: bytes FF 7F give 32767, and bytes 00 80 give -32768.
		return (short)( (array[index+0] & 0xFF) | (( (array[index+1]<< 8) & 0xFF00 )) );
	}

	// ==============================================================
	int m_nState;
	/**
	 * Set on every setState call. State -1 measures its 3-second hold from it.
	 */
	long m_lTime;
	boolean isLoaded = false;
	/**
	 * A request for state 2 never changes m_nState; it only sets isLoaded. Entering state 1 then
	 * jumps straight to 2 if isLoaded is already true. Main-handler message 1001 is sent on each
	 * entry to state 1, whether or not it jumps.
	 */
	void setState(int nState)
	{
		m_lTime = System.currentTimeMillis();
		if ( nState == 2 )
		{
			isLoaded = true;
			return;
		}

		if ( nState < 2 ) m_nCount = 0;
		if ( nState == 1 )
		{
			if ( isLoaded ) nState = 2;
			
			MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(1001));
		}
		
		m_nState = nState;
	}
	
	ProgressDialog pdialog;
	/**
	 * Makes the state-2 wait send message 101 only once.
	 */
	boolean check_agree;
	
	/**
	 * Returns true when agree.id in the app's private files can be opened and read. Its content is
	 * only logged, so an empty file also counts. Any IOException, including a missing file, gives
	 * false.
	 */
	boolean loadAgree()
	{
		String strFileName = "agree.id";
		
		try {
			FileInputStream fis = mActivity.openFileInput(strFileName);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader( isr );
			StringBuilder sb = new StringBuilder("");
			String line = "";
			while( (line=br.readLine()) != null){
				sb.append(line);
			}
			
			DLog.d("libDonGo", "push.id:"+sb.toString());
			br.close();
			isr.close();
			
			return true;
		} catch (IOException e) {}
		
		return false;
	}
}
