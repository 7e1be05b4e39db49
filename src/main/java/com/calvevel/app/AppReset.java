/*
 * Runs a deferred app reset through a boolean flag in the application_parameters preference file.
 * requestReset sets the flag; a later construction with an Activity checks it and, if set, shows
 * an error message and wipes the app's data. The wipe clears the resource manager, then empties
 * every preference file listed in SharedPrefFile, then deletes the cache directory tree.
 * application_parameters is one of those files, so the wipe also clears the flag and the reset
 * runs only once per request.
 */
package com.calvevel.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvevel.app.sharedpreferences.CSharedPreferences;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.resource.ResourceManager;

import java.io.File;

public class AppReset {

	//debugging
	private static final String TAG = "AppReset";
	
	/**
	 * Bound to the application_parameters file, where the reset flag lives.
	 */
	private SharedPreferences mSettings;
	
	/**
	 * Opens only the preference file and checks nothing, so it suits callers that just need
	 * requestReset.
	 */
	public AppReset(Context context) {
		// Restore preferences from permanent prefs file
        mSettings = context.getSharedPreferences( CSharedPreferences.SharedPrefFile.application_parameters.toString() , Activity.MODE_PRIVATE);

	}

	public AppReset(Activity activity, Context context) {


		// Restore preferences from permanent prefs file
        mSettings = context.getSharedPreferences( CSharedPreferences.SharedPrefFile.application_parameters.toString() , Activity.MODE_PRIVATE);
        
        // test should erase datas ?
	    boolean isAlreadyReset = mSettings.getBoolean( CSharedPreferences.SharedPrefKey.reset.toString() , false);
	    // The flag defaults to false, so a fresh install never resets.
	    if( isAlreadyReset ){
	    	Log.i( TAG , "Reset" );
	    	
			// Show appReset alert
			AppError.show( activity, R.string.error_reset_application);

	    	
			// erase datas
	    	doReset(activity, context);
	    	
	    
	    }
	}

	/**
	 * commit writes synchronously, so the flag is on disk even if the process dies right after, as
	 * in a crash handler.
	 */
	public void requestReset() {
    	Log.i( TAG , "doReset" );

		// Save parameter
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean( CSharedPreferences.SharedPrefKey.reset.toString() , true );
        editor.commit();
    	
		
	}

	/**
	 * Preferences are cleared after the resource manager, and clearing them resets the flag that
	 * triggered this call.
	 */
	public void doReset(Activity activity, Context context) {
		
		ResourceManager resMng = ResourceManagerHelper.getResourceManager(activity);
		resMng.clear(context);
    	eraseSharedPreferences( context );
    	eraseCache(context);
		
	}

	private void eraseSharedPreferences(Context context) {
        

		
    	// erase datas !
        for( CSharedPreferences.SharedPrefFile sharedPref : CSharedPreferences.SharedPrefFile.values()){

	        // Each file is opened by its enum name and emptied with a synchronous commit.
	        SharedPreferences settings = context.getSharedPreferences( sharedPref.toString() , Activity.MODE_PRIVATE);

	        // then this preference 
	    	Log.i( TAG , "eraseSharedPreferences name=" + sharedPref.toString());
	    	
	        // empty the file
	        settings.edit().clear().commit();
        }

	}

	private void eraseCache(Context context) {
		try {
         
            File dir = context.getCacheDir();
            // eraseDir also deletes the cache directory itself, not only its contents.
            if (dir!= null && dir.isDirectory())
            {
                eraseDir(dir);
            }
        } catch (Exception e) {}
		
	}
	/**
	 * Depth-first delete that stops at the first child that fails, leaving the rest in place. A
	 * plain file skips the loop and is deleted directly; for cache/a/b.txt the order is b.txt, a,
	 * then cache.
	 */
	private boolean eraseDir(File dir) {

         
        if (dir!= null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = eraseDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
     
        // The directory is now empty so delete it
        return dir.delete();
     }

}
