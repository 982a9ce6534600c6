/*
 * Copies one asset to a file path in 1 KB chunks; a flag can stop the loop between chunks.
 */
package com.bravivel.rtipanel;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class copyFiles {
	private boolean m_bCancelFileCopy = false;

	public void copyKeys(Context context, String sSource, String sDestination) throws IOException 
	{
        AssetManager assetManager = context.getAssets();
        
        // The flag is cleared at the start of every call, so an earlier cancel does not stop a new
        // copy.
        m_bCancelFileCopy = false;
        
        Log.i("Netfind","copyKeys()");
        try (InputStream in = assetManager.open(sSource);
             OutputStream out = new FileOutputStream(sDestination))
        {
            byte[] buffer = new byte[1024];
            int read;
            while(((read = in.read(buffer)) > 0) && !m_bCancelFileCopy){
                out.write(buffer, 0, read);
            }
        
            out.flush();
        }
	}
}
