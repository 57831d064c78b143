/*
 * Keeps a WISPrHttpContext across app restarts by storing it as a Base64 string from SerializeUtil
 * in this app's private SharedPreferences file, and reading it back. The save, load and remove
 * steps all use one fixed preference entry in that file. hasSerializeContext only tests whether
 * that entry exists.
 */
package jp.ne.wi2.i2.auth.wispr.client;

import android.content.Context;
import android.content.SharedPreferences;

import jp.ne.wi2.i2.auth.util.SerializeUtil;

/**
 * Androidに対応したContextSerializer
 */
public class AndroidContextSerializer implements ContextSerializer {
	
	/** 設定ファイル名. */
	private static final String PREFERENCE_FILE_NAME = "jp.ne.wi2.i2.auth.wispr.context";
	/** 保存キー. */
	private static final String PREFERENCE_KEY_HTTPCONTEXT_BASE64_STRING = "HTTPCONTEXT_BASE64_STRING";

	/** 保存キー. */
	private String key;
	/** Android Context */
	private Context context;
	
	public AndroidContextSerializer(String key, Context context){
		
		this.key = key;
		this.context = context;
	}
	
	
	@Override
	public void serializeContext(WISPrHttpContext httpContext) {
		
        String httpContextBase64 = SerializeUtil.serialize(httpContext);
        // If SerializeUtil returns null, nothing is written and any context stored earlier stays
        // in place.
        if(httpContextBase64 != null){
        	save(key, httpContextBase64);
        }
	}

	@Override
	public WISPrHttpContext deSerializeContext() {
		
        String httpContextBase64 = load(key);
        if(httpContextBase64 != null){
        	return SerializeUtil.deSerialize(httpContextBase64, WISPrHttpContext.class);
        }
        
        // Reached only when no string is stored. The presence check inside removeSerializeContext
        // then finds nothing to remove, and the caller gets null.
        removeSerializeContext();
        return null;
	}

	@Override
	public void removeSerializeContext() {
		
        if(hasSerializeContext()){
            SharedPreferences.Editor editor = getEditor();
            editor.remove(PREFERENCE_KEY_HTTPCONTEXT_BASE64_STRING);
            // commit() writes synchronously, so a later hasSerializeContext or load already sees
            // the removal.
            editor.commit();        	
        }
	}

	@Override
	public boolean hasSerializeContext() {
		return getSharedPreference().contains(PREFERENCE_KEY_HTTPCONTEXT_BASE64_STRING);
	}
	
    protected void save(String key, String value) {

        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREFERENCE_KEY_HTTPCONTEXT_BASE64_STRING, value);
        editor.commit();
    }

    protected String load(String key) {

        SharedPreferences pref = getSharedPreference();
        return pref.getString(PREFERENCE_KEY_HTTPCONTEXT_BASE64_STRING, null);
    }

    private SharedPreferences getSharedPreference() {

        // MODE_PRIVATE limits the preference file to this application.
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

   private SharedPreferences.Editor getEditor() {

        return getSharedPreference().edit();
    }
}
