/*
 * Replaces the application's class loader, reached by reflection through the Application's base
 * context and its package info, with a wrapper that sends classes under two package prefixes to a
 * dex loader built from the bundled asset exts/ext. init performs the swap and, when the install
 * is newer than the time stored in shared preferences, copies the asset into private storage
 * first. It then builds the dex loader and calls a static loadJNI on the VPN service class through
 * it. If the dex loader can't be built, the original loader is put back.
 */
package jp.co.galsalia.nv_vpn_sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

import jp.co.galsalia.nv_vpn_sdk.internal.DebugLogBase;

class ExtClassLoader {

	private final Application mApp;

	/**
	 * Loader taken from the package info before the swap. It is the parent of both the wrapper and
	 * the dex loader, and is restored and then cleared if the dex loader can't be built.
	 */
	private ClassLoader defaultLoader = null;
	/**
	 * Dex loader over the copied asset. The inner wrappers read this field and forward to it only
	 * once it is set.
	 */
	private ClassLoader extLoader = null;

	private static final String EXTS_O_FOLDER_NAME = "o_exts";

	private static final String STRONG_SWAN_CLASS_PREFIX = "jp.co.galsalia.vpn.";
	/**
	 * Class-name prefixes that the wrappers send to the dex loader; for example,
	 * jp.co.galsalia.vpn.logic.GalsaLiaVpnService matches the second entry.
	 */
	private static final String[] FORCE_EXT_LOAD_CLASS_PREFIX = new String[]{
			"jp.co.galsalia.nv_vpn_sdk.extension.",
			STRONG_SWAN_CLASS_PREFIX};

	ExtClassLoader(Application app) {

		mApp = app;
	}
	/**
	 * Returns the dex loader, or null until a swap has succeeded.
	 */
	public ClassLoader getClassLoader(){

		if( extLoader != null )
			return extLoader;

		return null;

	}
	/**
	 * Returns true only if the dex loader exists and the loadJNI call returns without a reflection
	 * error; any such error is printed and the method returns false.
	 */
	public boolean init(){

		loadExtClassLoader();

		if( extLoader == null)
			return false;

		// ロード済みクラスに対して loadJNIをコールする
		try {
			Class<?> cls = getClassLoader().loadClass("jp.co.galsalia.vpn.logic.GalsaLiaVpnService");
			Method method = cls.getMethod("loadJNI", new Class[] {Context.class});
			// The null receiver makes this a static call, with the Application passed as its
			// Context.
			method.invoke(null, mApp);

			return true;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean loadExtClassLoader() {

		ClassLoader loader;

		// On a newer install the old copy is removed first. copyAssetFile then gets the same
		// update result, because the stored time is written only after a successful copy, so it
		// writes a fresh copy.
		if (isUpdateExt()) {
			File f = mApp.getDir("exts", Context.MODE_PRIVATE);
			if (f.exists()) {
				File[] list = f.listFiles();
				for (File file : list) {
					file.delete();
				}
			}
		}

		Object lActivityThread;

		try {

			// getField walks up the superclasses to find mBase and mPackageInfo. A
			// ClassCastException while reading becomes an IllegalArgumentException, which the
			// catches below don't handle.
			Context mBase = (Context) getFieldObject(mApp, "mBase");
			lActivityThread = getFieldObject(mBase, "mPackageInfo");

			defaultLoader = (ClassLoader) getFieldObject(lActivityThread, "mClassLoader");
			// A host whose LoadedApk holds no loader yet (Robolectric) loads the app with this class's loader.
			if (defaultLoader == null) defaultLoader = ExtClassLoader.class.getClassLoader();

			// A path-based default loader gets a PathClassLoader wrapper over exts/ext, the same
			// file copyAssetFile writes; any other loader gets a plain delegating wrapper.
			if (defaultLoader instanceof PathClassLoader) {
				File f = mApp.getDir("exts", Context.MODE_PRIVATE);
				File file = new File(f, "ext");
				loader = new ExtPathClassLoaderInternal(file.getAbsolutePath(), defaultLoader);
			} else {
				loader = new ExtClassLoaderInternal(defaultLoader);
			}

			// From here the package's loader is the wrapper. Until extLoader is set below, it
			// loads every class through its normal lookup.
			setFieldObject(lActivityThread, loader, "mClassLoader");

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			DebugLogBase.err(this, "Can't override default class loader (NoSuchFieldException)");
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			DebugLogBase.err(this, "Can't override default class loader (IllegalAccessException)");
			return false;
		}

		extLoader = installExtLoader("ext");
		// Without a dex loader the wrapper would have nothing to forward to, so the original
		// loader is put back.
		if (extLoader == null) {
			try {
				setFieldObject(lActivityThread, defaultLoader, "mClassLoader");
				defaultLoader = null;

			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				DebugLogBase.err(this, "Can't restore default class loader (NoSuchFieldException)");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				DebugLogBase.err(this, "Can't restore default class loader (IllegalAccessException)");
			}

			return false;
		}

		return true;
	}

	//ext_filename=extファイル名
	private ClassLoader installExtLoader(String ext_filename) {

		ClassLoader loader;
		/// 外部extローダをつくる

		String filePath = copyAssetFile(ext_filename, "exts", "exts");

		if (filePath != null) {
			// o_exts receives the optimized output, and the exts directory is also passed as the
			// native library search path.
			File f = mApp.getDir(EXTS_O_FOLDER_NAME, Context.MODE_PRIVATE);
			f.mkdirs();

			File pf=mApp.getDir("exts", Context.MODE_PRIVATE);

			// The parent is the original loader rather than the wrapper, so the wrapper's
			// forwarding to this loader can't loop back into the wrapper.
			loader = new DexClassLoader(filePath, f.getAbsolutePath(), pf.getAbsolutePath(), defaultLoader);

			return loader;
		}

		return null;
	}

	/**
	 * True when the install's update time is later than the one stored after the last copy. With
	 * nothing stored, the default -1 gives true; stored 1000 against 2000 also gives true, while
	 * equal times give false.
	 */
	private boolean isUpdateExt(){

		SharedPreferences prf= mApp.getSharedPreferences("NV_VPN_SDK_PREFERENCE", Context.MODE_PRIVATE);

		long oldTime= prf.getLong("lastUpdateTime",-1);
		long lastEditTime=getLastUpdateTime();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		Boolean isUpdate=oldTime<lastEditTime;

		return isUpdate;

	}

	/**
	 * Returns 0 if the package can't be found, which still counts as an update against the -1
	 * default.
	 */
	private long getLastUpdateTime() {

		long l=0;

		try {
			PackageInfo packageInfo =
					mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);

			l= packageInfo.lastUpdateTime;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return l;
	}



	/**
	 * Copies assetFolderName/file from the assets into the private directory copyFolderName when
	 * an update is due, and otherwise reuses an earlier copy. Returns the absolute path, or null.
	 */
	private String copyAssetFile(String file, String assetFolderName, String copyFolderName) {

		String filePath = null;

		final int BUFFER_SIZE = 4096;
		byte[] buff = new byte[BUFFER_SIZE];
		int size;

		if (isUpdateExt()) {

			String assetFullFilename = assetFolderName + "/" + file;

			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = mApp.getAssets().open(assetFullFilename);
				File f = mApp.getDir(copyFolderName, Context.MODE_PRIVATE);
				f.mkdirs();


				File fi = new File(f, "" + file);

				fi.setWritable(true,false);

				fos = new FileOutputStream(fi);

				// read returns -1 at end of stream, and a result of 0 also ends the loop.
				while (true) {
					size = is.read(buff);
					if (size <= 0) break;
					fos.write(buff, 0, size);
				}

				//ローカルを読み込み読み取り専用
				fi.setReadable(true,false);
				fi.setExecutable(false,false);
				fi.setWritable(false,false);

				SharedPreferences prf= mApp.getSharedPreferences("NV_VPN_SDK_PREFERENCE", Context.MODE_PRIVATE);

				// Written only after the whole copy succeeds, so a failed copy is retried on the
				// next start.
				prf.edit()
						.putLong("lastUpdateTime",getLastUpdateTime())
				        .apply();


				filePath = fi.getAbsolutePath();
			} catch (IOException e) {
				// Any read or write failure gives null, so installExtLoader builds nothing.
				return null;
			} catch (IllegalArgumentException e) {
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignore) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignore) {
					}
				}
			}
		} else {

			File f = mApp.getDir(copyFolderName, Context.MODE_PRIVATE);
			File fi = new File(f, "" + file);

			// There is no new copy and none from before, so there is nothing to load.
			if(!fi.exists()){
				return null;
			}
			try {
				filePath = fi.getAbsolutePath();
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		return filePath;
	}

	private static void setFieldObject(Object owner, Object value, String fieldName)
			throws IllegalAccessException, NoSuchFieldException {
		Field target = getField(owner, fieldName);
		target.set(owner, value);
	}

	private static Object getFieldObject(Object owner, String fieldName)
			throws IllegalAccessException, NoSuchFieldException {
		Field target = getField(owner, fieldName);
		Object obj = null;

		try {
			obj = target.get(owner);
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Cast object error:" + fieldName);
		}

		return obj;
	}

	/**
	 * オーナーオブジェクトのクラスからフィールドを検索しなければ、親クラスを探索し見つけて返す
	 *
	 * @throws NoSuchFieldException 見つからない場合
	 */
	private static Field getField(Object owner, String fieldName) throws NoSuchFieldException {
		Class<?> cls = owner.getClass();
		// Javaでは継承関係を遡ってフィールドを検索する術がないので、エラーが出るまで親を探す。
		while (cls != null) {
			try {
				Field target = cls.getDeclaredField(fieldName);
				target.setAccessible(true);
				return target;
			} catch (NoSuchFieldException e) {
				cls = cls.getSuperclass();
			}
		}
		throw new NoSuchFieldException("Not found Field:" + fieldName);
	}

	/**
	 * Non-static, so it reads the outer extLoader. A name matching a forced prefix goes to the dex
	 * loader; any other name goes through PathClassLoader's normal lookup.
	 */
	class ExtPathClassLoaderInternal extends PathClassLoader{


		public ExtPathClassLoaderInternal(String dexPath, ClassLoader defaultLoader) {
			super(dexPath, defaultLoader);
		}


		@Override
		public Class<?> loadClass(String name) throws ClassNotFoundException {

			if( extLoader != null){

				if( isPrefixMatch(FORCE_EXT_LOAD_CLASS_PREFIX,name)) {


					Class<?> cls = extLoader.loadClass(name);

					if (cls == null) {
						DebugLogBase.err(this, "Class Not Found in ext classes. class=" + name);
						return super.loadClass(name);
					}

					return cls;
				}

			}

			return super.loadClass(name);
		}

	}


	/**
	 * Same forwarding as the path wrapper, used when the default loader isn't path-based; other
	 * names go to the parent passed in.
	 */
	class ExtClassLoaderInternal extends ClassLoader{


		ExtClassLoaderInternal(ClassLoader defaultLoader){
			super(defaultLoader);
		}

		@Override
		public Class<?> loadClass(String name) throws ClassNotFoundException {

			if( extLoader != null){

				if( isPrefixMatch(FORCE_EXT_LOAD_CLASS_PREFIX,name)) {

					Class<?> cls = extLoader.loadClass(name);

					if (cls == null) {
						DebugLogBase.err(this, "Class Not Found in ext classes. class=" + name);
						return super.loadClass(name);
					}

					return cls;
				}

			}

			return super.loadClass(name);
		}

	}

	/**
	 * True if name starts with any of the prefixes; an empty array gives false.
	 */
	private static boolean isPrefixMatch(String [] prefixes, String name){

		for( String prefix : prefixes ){

			if( name.startsWith(prefix))
				return true;

		}

		return false;
	}
}
