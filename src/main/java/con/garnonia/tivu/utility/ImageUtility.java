package con.garnonia.tivu.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Class ImageUtility.
 */
public class ImageUtility {

	/**
	 * Read bitmap.
	 *
	 * @param context the context
	 * @param nomeImmagine the nome immagine
	 * @return the bitmap
	 */
	public static Bitmap readBitmap(Context context, String nomeImmagine)
    {
       // Stays null when the asset cannot be opened or decoded, because the IOException is
       // swallowed.
       Bitmap bitmap = null;
       InputStream is=null;
       try
       {	
    	   is = context.getAssets().open(nomeImmagine);
          bitmap = BitmapFactory.decodeStream(is);
       } catch (IOException e) {
       } finally {
    	   // Closes the stream whether or not decoding succeeded; a failure to close is ignored
    	   // and does not change the result.
    	   if(is!=null){
    		   try {
				is.close();
    		   } catch (IOException e) {
    		   }
    	   }
    	   
       }
       return bitmap;
    }
}
