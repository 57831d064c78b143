/*
 * Starts the SDK from a content provider, whose onCreate runs while the app process starts. It
 * sets up debug logging with the context and calls VPNService.init with the Application, unless
 * VPNService.inited shows this already happened. The query, insert, update, delete and getType
 * methods are stubs returning null or 0.
 */
package jp.co.galsalia.nv_vpn_sdk;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.co.galsalia.nv_vpn_sdk.internal.DebugLogBase;

public class InitializationProvider extends ContentProvider {
	
	private void initialize(){
		
		if( VPNService.inited ){
			DebugLogBase.log(this,"*** Already init");
			return;
		}
		
		Context ctx = getContext(); 
		
		if( ctx != null ){
			
			Application app = (Application) ctx.getApplicationContext();
			
			if( app != null){
				
				// Logging is set up before the log lines that follow and before init, so the
				// result of init can be logged.
				DebugLogBase.init(ctx);
				
				DebugLogBase.log(this,"*** do init");
				boolean result = VPNService.init(app);
				
				DebugLogBase.log(this,"*** SDK init code =", ""+result);
				
			}else
				DebugLogBase.log(this,"*** Application == null");
			
		}else
			DebugLogBase.log(this,"*** Context == null");
		
	}
	
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		return null;
	}

	@Override
	public boolean onCreate() {
		
		initialize();
		
		// Returns true whatever init returned; that result is only logged.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
