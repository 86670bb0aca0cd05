/*
 * Runs one form POST to the game server on a background thread and reports the result through a
 * Handler. The caller sets the command, the parameter string, an optional progress dialog and the
 * URL through init, then calls startThread; run waits 50 ms, checks for a network, posts mParam as
 * UTF-8 and reads the whole reply. Handler messages use what 0 for a reply (arg1 command, obj
 * text), 1 for an error (arg1 command, arg2 HTTPMNG_ERROR code), 2 for a user cancel and 100 to
 * hand over the dialog. mAlive and mCmd are shared with the caller's thread and serve as cancel
 * flags between steps, and with isAlways set run repeats its pass.
 */
package kr.co.torlenia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.torlenia.netmatgo.R;

public class CHttpManager extends Thread {
	/**
	 * Error codes sent as arg2 of what-1 messages.
	 */
	public static final int HTTPMNG_ERROR_URL = 100;
	public static final int HTTPMNG_ERROR_CONNECT = 101;
	public static final int HTTPMNG_ERROR_SEND = 102;
	public static final int HTTPMNG_ERROR_RECEIVE = 103;

	Context mContext;
	URL 	mUrl = null;
	/**
	 * -1 means no pending command: run only works while this is zero or more, and stopThread puts
	 * it back to -1.
	 */
	int 	mCmd = -1;
	int		nMarketNo;
	String	mParam;
	Handler mHandler;
	FileOutputStream 	mFos = null;
	HttpURLConnection mHttp;
	InputStream			mIs = null;
	ProgressDialog 		mProgressDialog = null;
	boolean				mAlive = false;
	boolean				isAlways = false;
	
	/**
	 * mContext is set before init because init reads string resources through it.
	 */
	public CHttpManager(Context context, int cmd, String param, ProgressDialog Dialog, String dialogmsg, boolean bCancelable, Handler handler )
	{
		mContext = context;
		isAlways = false;
		init(cmd, param, Dialog, dialogmsg, bCancelable, handler);
	}
	
	/**
	 * Leaves command, URL and handler unset, so init must be called before the thread runs.
	 */
	public CHttpManager( Context context, boolean isAlways )
	{
		mContext = context;
		this.isAlways = isAlways;
	}
	
	public void init(int cmd, String param, ProgressDialog Dialog, String dialogmsg, boolean bCancelable, Handler handler)
	{
		mHandler = handler;
		mParam = param;
		mCmd = cmd;
		mProgressDialog = Dialog;

		if( mProgressDialog != null )
		{
			mProgressDialog.setMessage(dialogmsg);
			mProgressDialog.setCancelable(bCancelable);
			if( bCancelable )
			{
				// On cancel the caller gets what 2 with the command, and stopThread clears the
				// flags so the worker gives up at its next mAlive check.
				mProgressDialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog)
					{
						if( mHandler != null )
							mHandler.sendMessage( mHandler.obtainMessage(2, mCmd, 0) );
						mProgressDialog.dismiss();
						stopThread();
					}
				});
			}
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// A non-null dialog needs a non-null handler, since this line uses mHandler without a
			// check.
			mHandler.sendMessage( mHandler.obtainMessage(100, 0, 0, mProgressDialog) );
		}
		
		// Picks the market number from the tens digit of TEL_ID: for example 31 gives 3, so 5; 15
		// gives 1, so 2; any other tens digit gives 3.
		switch(PhoneInfo.TEL_ID/10)
		{
		default:
			nMarketNo	= 3;
			break;
		case 3:
			nMarketNo	= 5;
			break;
		case 1:
			nMarketNo	= 2;
			break;
		case 2:
			nMarketNo	= 4;
			break;
		}
		
		String strURL = mContext.getResources().getString(R.string.url_torlenia) + mContext.getResources().getString(R.string.url_gamefolder ) + "/";
		// Only command 0 adds join.php; any other command posts to the folder URL itself.
		if( mCmd == 0 )
			strURL += "join.php";
		
		DLog.d("jni", "Chttp:" + mProgressDialog + "/" + strURL);
		try
		{
			mUrl = new URL(strURL);
		} 
		catch (MalformedURLException e)
		{
			// On a bad URL the error is reported and mUrl stays null.
			if( mHandler != null )
				mHandler.sendMessage( mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_URL) );
			if( mProgressDialog != null )
				mProgressDialog.dismiss();
		}
	}
	
	public void	startThread()
	{
		// Stops a second start, since a Java Thread can be started only once.
		if( mAlive == true ) return;
		mAlive = true;
		
		start();
	}
	
	public void	startAlwaysThread()
	{
		if( mAlive == true ) return;
		mAlive = true;
	}

	public void stopThread() {
		// Does not interrupt the thread; the worker sees the cleared flag at its next check.
		mAlive = false;
		mCmd = -1;
	}

	public void run() 
	{
		do
		{
			try
			{
				sleep(50);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			if( mCmd >= 0 )
			{
				// No active network is reported with the URL error code, and the command is
				// cleared.
				if( checkNetwork() == 0 )
				{
					mAlive = false;
					if( mHandler != null )
						mHandler.sendMessage( mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_URL) );
					if( mProgressDialog != null )
						mProgressDialog.dismiss();
					mCmd = -1;
				}
				else
				{
					DLog.d("libDonGo", "mCmd:" + mCmd + "/mAlive:" + mAlive);
					// Only commands below 10 do a request; other commands are just cleared below.
					if( mCmd < 10 )
					{
						try
						{
							// In a do-while, continue jumps to the isAlways test, so a one-shot
							// manager cancelled here leaves run without sending.
							if( mAlive == false )
								continue;
							mHttp = (HttpURLConnection) mUrl.openConnection();
						}
						catch (IOException e)
						{
							if( mHandler != null )
								mHandler.sendMessage( mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_URL) );
							if( mProgressDialog != null )
								mProgressDialog.dismiss();
						}
						
						// A cancel that came in while the connection was opening closes it before
						// anything is sent.
						if( mAlive == false ) { mHttp.disconnect(); continue; }
						
						try
						{
							mHttp.setDefaultUseCaches(false);
							mHttp.setDoInput(true);
							mHttp.setDoOutput(true);
							mHttp.setRequestMethod("POST");
							mHttp.setRequestProperty("content-type","application/x-www-form-urlencoded");
							
							OutputStreamWriter out = new OutputStreamWriter(mHttp.getOutputStream(), "UTF-8");
							PrintWriter writer = new PrintWriter(out);
							
							DLog.d("libDonGo", "strParam:" + mParam);
							// The string is trimmed and written as is, so the caller must already
							// form-encode it.
							writer.write(mParam.trim());
							
							writer.flush();
							writer.close();
							out.close();
						}
						catch (IOException e)
						{
							if( mHandler != null )
								mHandler.sendMessage( mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_SEND) );
						}
						
						// read response
						InputStreamReader tmp = null;
						try
						{
							// getInputStream waits for the server's answer and throws on a failed
							// response.
							tmp = new InputStreamReader(mHttp.getInputStream(), "UTF-8");
							BufferedReader reader = new BufferedReader(tmp);
							StringBuffer strBuffer = new StringBuffer();
							String str = "";
							while( true )
							{
								str = reader.readLine();
								if( str == null ) break;
								if( mAlive == false ) { mHttp.disconnect(); tmp.close();  break; }
							    // readLine drops line ends, so each line gets "\n" back; a reply
							    // "OK" arrives as "OK\n".
							    strBuffer.append(str + "\n");
							}
							
							// A cancel during the read sends no reply message.
							if( mAlive == false ) continue;
							String strFromServer = strBuffer.toString();
							DLog.d("jni", "strFromServer:" + strFromServer);
							if( mHandler != null )
								mHandler.sendMessage( mHandler.obtainMessage(0, mCmd, 0, strFromServer) );
							if( mProgressDialog != null )
								mProgressDialog.dismiss();
						}
						catch (UnsupportedEncodingException e)
						{
							if( mHandler != null )
								mHandler.sendMessage( mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_RECEIVE) );
							if( mProgressDialog != null )
								mProgressDialog.dismiss();
						} 
						catch (IOException e)
						{
							if( mHandler != null )
								mHandler.sendMessage( mHandler.obtainMessage(1, mCmd, HTTPMNG_ERROR_RECEIVE) );
							if( mProgressDialog != null )
								mProgressDialog.dismiss();
						}
						mHttp.disconnect();
						
						if( tmp != null )
						{
							try
							{
								tmp.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
					
					// Clears the command so a repeating pass does not send it again.
					mAlive = false;
					mCmd = -1;
				}
			}
		} while( isAlways );
	}
	
	int	checkNetwork()
	{
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo(); 
		// A null active network means no connection is up.
		if( ni == null )//null : 인터넷 없음, not null :인터넷가능
			return 0;
		return 1;
	}
}
