/*
 * Downloads a figure's four videos (normal and fast, front and back) on a background thread,
 * encrypting each as it is written to its path on the card. The four URLs come through execute, in
 * the same order as the constructor's paths. If DeviceFigure has no entry for the name,
 * Helper.StoreDeviceFigure runs first, because EncryptInit looks the figure up for its key. On an
 * exception all four files are deleted and the listener is not called. On success the listener
 * gets the figure name and the figure goes to the MediaManager.
 */
package ssz.com;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import models.DeviceFigure;
import models.Figure;

import singletons.EncryptManager;
import singletons.MediaManager;

import utils.Helper;

class DownloadFigureAsync extends AsyncTask< String, String, String >
{
	/**
	 * Last percentage logged by onProgressUpdate, used to skip repeats.
	 */
	int		 progress = 0;
	String   mUrlOnCardNormalFront;
	String   mUrlOnCardNormalBack;
	String   mUrlOnCardFastFront;
	String   mUrlOnCardFastBack;
	Figure   mFigure;
	OnTaskCompletedListener mListener;
	
	public DownloadFigureAsync( OnTaskCompletedListener listener, Figure figure, String urlOnCardNormalFront,
			String urlOnCardNormalBack, String urlOnCardFastFront, String urlOnCardFastBack )
	{
		mUrlOnCardNormalFront = urlOnCardNormalFront;
		mUrlOnCardNormalBack = urlOnCardNormalBack;
		mUrlOnCardFastFront = urlOnCardFastFront;
		mUrlOnCardFastBack = urlOnCardFastBack;	
		mFigure = figure;
		mListener = listener;
	}
	
	@Override
	protected void onPreExecute( )
	{
		super.onPreExecute( );
		progress = 0;
	}

	@Override
	protected String doInBackground( String... aurl )
	{
		// Stays null unless all four files finish, which onPostExecute reads as failure.
		String result = null;
		try
		{
		    if ( !DeviceFigure.containsFigure( mFigure.getName( ) ) )
		        Helper.StoreDeviceFigure( mFigure.getName( ) );
		    // aurl must hold at least four URLs; fewer throw ArrayIndexOutOfBoundsException,
		    // caught below as a failure.
		    URL videoNormalFrontUrl = new URL( aurl[ 0 ] );
		    URL videoNormalBackUrl = new URL( aurl[ 1 ] );
		    URL videoFastFrontUrl = new URL( aurl[ 2 ] );
		    URL videoFastBackUrl = new URL( aurl[ 3 ] );
		    URLConnection conexion1 = videoNormalFrontUrl.openConnection( );
		    conexion1.connect( );
		    
		    URLConnection conexion2 = videoNormalBackUrl.openConnection( );
		    conexion2.connect( );
		    
		    URLConnection conexion3 = videoFastFrontUrl.openConnection( );
		    conexion3.connect( );
		    
		    URLConnection conexion4 = videoFastBackUrl.openConnection( );
		    conexion4.connect( );
		    
            EncryptManager em = EncryptManager.getInstance( );
            // One cipher serves all four files: closing each CipherOutputStream calls doFinal,
            // which resets the cipher to its initial key and IV, so each file is encrypted from
            // the same starting state and can be decrypted on its own.
            Cipher ecipher = em.EncryptInit( mFigure.getName( ) );
		    
		    // getContentLength gives -1 when the server sends no length, so this sum can fall
		    // short; a sum of zero makes the division below throw ArithmeticException, ending the
		    // download as a failure.
		    int lenghtOfFiles = conexion1.getContentLength( ) +
		    		conexion2.getContentLength( )+ 
		    		conexion3.getContentLength( ) + 
		    		conexion4.getContentLength( );

		    byte data[] = new byte [ 1024 ];
		    // progress is counted over all four files together
		    long total = 0;
		    int count;
		    InputStream input = new BufferedInputStream( videoNormalFrontUrl.openStream( ) ) ;
		    OutputStream output = new FileOutputStream( mUrlOnCardNormalFront ) ;
		    OutputStream cos = new CipherOutputStream( output, ecipher );

		    while ( ( count = input.read( data ) ) != -1 )
		    {
		        total += count;
		        //publishing the progress....
		        int status = ( int )( ( total * 100 ) / lenghtOfFiles );
		        publishProgress( "" + status );
		        cos.write( data, 0, count );
		    }
		    // Closing cos writes the final padded block and also closes output, so the following
		    // output calls find it already closed.
		    cos.flush( );
		    cos.close( );
		    output.flush( );
		    output.close( );
		    input.close( );

		    // total is not reset, so the percentage carries on from where the first file left it.
		    input = new BufferedInputStream( videoNormalBackUrl.openStream( ) ) ;
		    output = new FileOutputStream( mUrlOnCardNormalBack );
		    cos = new CipherOutputStream( output, ecipher );

		    while ( ( count = input.read( data ) ) != -1 )
		    {
		        total += count;
		        //publishing the progress....
		        int status = ( int )( ( total * 100 ) / lenghtOfFiles );
		        publishProgress( "" + status );
		        cos.write( data, 0, count );
		    }
		    cos.flush( );
		    cos.close( );
		    output.flush( );
		    output.close( );
		    input.close( );
		    
		    input = new BufferedInputStream( videoFastFrontUrl.openStream( ) ) ;
		    output = new FileOutputStream( mUrlOnCardFastFront );
		    cos = new CipherOutputStream( output, ecipher );

		    while ( ( count = input.read( data ) ) != -1 )
		    {
		        total += count;
		        //publishing the progress....
		        int status = ( int )( ( total * 100 ) / lenghtOfFiles );
		        publishProgress( "" + status );
		        cos.write( data, 0, count );
		    }
		    cos.flush( );
		    cos.close( );
		    output.flush( );
		    output.close( );
		    input.close( );
		    
		    input = new BufferedInputStream( videoFastBackUrl.openStream( ) ) ;
		    output = new FileOutputStream( mUrlOnCardFastBack );
		    cos = new CipherOutputStream( output, ecipher );

		    while ( ( count = input.read( data ) ) != -1 )
		    {
		        total += count;
		        //publishing the progress....
		        int status = ( int )( ( total * 100 ) / lenghtOfFiles );
		        publishProgress( "" + status );
		        cos.write( data, 0, count );
		    }

		    cos.flush( );
		    cos.close( );
		    output.flush( );
		    output.close( );
		    input.close( );

		    result = "OK";
		}
		catch ( Exception e )
		{
			// nothing partial may stay on the card to be taken for the figure
			new File( mUrlOnCardNormalFront ).delete( );
			new File( mUrlOnCardNormalBack ).delete( );
			new File( mUrlOnCardFastFront ).delete( );
			new File( mUrlOnCardFastBack ).delete( );
		}
		return result;
	}

	@Override
	protected void onProgressUpdate( String... progress )
	{
		// Many reads map to the same percentage, so only a changed value is stored and logged.
		if ( Integer.parseInt(progress[0]) != this.progress )
		{
			this.progress = Integer.parseInt(progress[0]);
			Log.d( "DFA", progress[0] );
		}
	}

	@Override
	protected void onPostExecute( String result )
	{
		MediaManager mediaManager = MediaManager.getInstance( );
		// Cleared on success and failure alike, before the result is checked.
		mediaManager.setLastVideo( null );
		if ( result == null )
			return;
		mListener.onTaskCompleted( mFigure.getName( ) );
		try
		{
			// A NullPointerException here is ignored; the listener has already been told.
			mediaManager.setFigure( mFigure );
		}
		catch ( NullPointerException e )
		{
		}
	}
}
