/*
 * Loads properties files from the app's assets into one Properties object owned by the reader.
 * Each getProperties call loads into that same object and returns it, so reading several files
 * merges them, and later files override shared keys.
 */
package com.selbedex.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

@EvdezoInclude
public class AssetsPropertyReader {
	
	private Context context;
	/**
	 * getProperties returns this object itself, not a copy.
	 */
	private Properties properties;
	
	public AssetsPropertyReader(Context context) {
		this.context = context;
	    properties = new Properties();
	}

	public Properties getProperties(String FileName){
		Patch getProperties = EvdezoCrashReporter.getPatch(AssetsPropertyReader.class, "getProperties", String.class);
		if (getProperties != null) {
			return (Properties) getProperties.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(getProperties.getClassForPatch())
					.setMethod(getProperties.getMethodForPatch())
					.setTarget(this)
					.setArguments(new Object[]{FileName})
					.toPatchJoinPoint());
		}

		// A failure to open or read is logged, and the table is returned as it stood, which is
		// empty if nothing loaded before. An IOException from close is caught by the same handler.
		try {
            /**
             * getAssets() Return an AssetManager instance for your
             * application's package. AssetManager Provides access to an
             * application's raw asset files;
             */
            AssetManager assetManager = context.getAssets();
            /** Open an asset using ACCESS_STREAMING mode. This
             * for reading
            */
            InputStream inputStream = assetManager.open(FileName);
            // Properties.load reads an InputStream as ISO 8859-1, so other characters need escape
            // sequences in the file.
            try {
                // Loading properties list from the properties file
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e("AssetsPropertyReader",e.toString());
        }
		return properties;
	}
	
	
}
