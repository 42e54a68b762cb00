/*
 * Displays remote images in ImageViews through one BitmapLoader per image type, kept in static
 * state shared by every caller. loadImage finds or creates the loader for a type, builds the
 * download URL with a __k= key, starts the display and returns the local file path derived from
 * the same key. Each new loader is wrapped in a ScrollPauseListener and added to pauseListeners,
 * and the single listener from getScrollListener fans scroll events out to that list.
 * loadImageSized goes through loadImage and resizes the view once a bitmap arrives, while
 * clearCache resets all loaders.
 */
package com.belleno.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import com.belleno.client.ResultCallback;

import unnamed.BitmapLoader;
import unnamed.CacheKeyGenerator;
import unnamed.DisplayConfig;
import unnamed.FileJSONPojo;
import unnamed.FileNameGenerator;
import unnamed.LoadCallback;
import unnamed.LoadSource;
import unnamed.ScrollPauseListener;

public class ImageLoader extends Thread {

	/**
	 * Image type codes: each is an index into PLACEHOLDER_IMAGES and a key of loadersByType, so a
	 * type passed to loadImage must lie in 0..9.
	 */
	public static final int TYPE_AD = 0;
	public static final int TYPE_ACTIVITY = 1;
	public static final int TYPE_USER = 2;
	public static final int TYPE_GAME = 3;
	public static final int TYPE_SPEAK = 4;
	public static final int TYPE_QRCODE = 5;
	public static final int TYPE_MENU = 6;
	public static final int TYPE_SHOPPING = 7;
	public static final int TYPE_USER_PHOTO = 8;
	public static final int TYPE_USER_ROUND = 9;
	
	public static final int DEFAULT_WIDTH = 200;
	public static final int DEFAULT_HEIGHT = 200;
		
	/**
	 * Loading and failure drawable per type, indexed by type code: index 2 (TYPE_USER) and index 9
	 * (TYPE_USER_ROUND) use the light frame, and the rest use the dark one.
	 */
	public static final Integer[] PLACEHOLDER_IMAGES = {
		android.R.drawable.alert_dark_frame,
		android.R.drawable.alert_dark_frame,
		android.R.drawable.alert_light_frame,
		android.R.drawable.alert_dark_frame,
		android.R.drawable.alert_dark_frame,
		android.R.drawable.alert_dark_frame,
		android.R.drawable.alert_dark_frame,
		android.R.drawable.alert_dark_frame,
		android.R.drawable.alert_dark_frame,
		android.R.drawable.alert_light_frame	};
		
	/**
	 * Makes the cache file name for a URL that carries no usable __k= value.
	 */
	public static CacheKeyGenerator keyGenerator = new CacheKeyGenerator();
	/**
	 * One loader per type, created on first use by loadImage and emptied only by clearCache.
	 */
	public static HashMap<Integer, BitmapLoader> loadersByType = new HashMap<Integer, BitmapLoader>();
	/**
	 * Gets one entry for each loader, added when that loader is created.
	 */
	public static ArrayList<ScrollPauseListener> pauseListeners = new ArrayList<ScrollPauseListener>();
	/**
	 * Created once by getScrollListener; clearCache leaves it in place.
	 */
	public static OnScrollListener scrollListener = null;

	/**
	 * Builds one shared listener that forwards every scroll event to all ScrollPauseListeners in
	 * pauseListeners. Attaching it to a list pauses every type's loader together.
	 */
	public static OnScrollListener getScrollListener(){

		if ( scrollListener == null){

			scrollListener = new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The list is read at each event, so loaders added after the listener was
					// attached to a list are reached as well.
					int len = pauseListeners.size();
					for(int i =0; i < len; i++){
						if ( pauseListeners.get(i) != null ){
							pauseListeners.get(i).onScrollStateChanged(view, scrollState);
						}
					}
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					int len = pauseListeners.size();
					for(int i =0; i < len; i++){
						if ( pauseListeners.get(i) != null ){
							pauseListeners.get(i).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
						}
					}
				}
			};
			
		}
		return scrollListener;
	}
	
	/**
	 * The overloads below fill missing arguments with false for useDownloadUrl and null for the
	 * progress listener and the callback.
	 */
	public static String loadImageSized(String uri, FileJSONPojo params, ImageView imageView, int imageType, int display_width){
		return loadImageSized(uri, params, imageView, imageType, display_width, false, null, null);
	}
	
	
	public static String loadImageSized(String uri, FileJSONPojo params, ImageView imageView, int imageType, int display_width, boolean useDownloadUrl){
		return loadImageSized(uri, params, imageView, imageType, display_width, useDownloadUrl, null, null);
	}
	
	public static String loadImageSized(String uri, FileJSONPojo params, ImageView imageView, int imageType, int display_width, unnamed.ProgressMultipartEntity.ProgressListener downProgress){
		
		return loadImageSized(uri, params, imageView, imageType, display_width, false, downProgress, null);
	}
	
	public static String loadImageSized(String uri, FileJSONPojo params, ImageView imageView, int imageType, int display_width, boolean useDownloadUrl, unnamed.ProgressMultipartEntity.ProgressListener downProgress){
		return loadImageSized(uri, params, imageView, imageType, display_width, useDownloadUrl, downProgress, null);
	}
	
	public static String loadImageSized(String uri, FileJSONPojo params, ImageView imageView, int imageType, int display_width, ResultCallback<Bitmap> callback){
		return loadImageSized(uri, params, imageView, imageType, display_width, false, null, callback);
	}

	public static String loadImageSized(String uri, FileJSONPojo params, ImageView imageView, int imageType, int display_width, boolean useDownloadUrl, ResultCallback<Bitmap> callback){
		return loadImageSized(uri, params, imageView, imageType, display_width, useDownloadUrl, null, callback);
	}
	
	
	/**
	 * Sets the view's layout size from the loaded bitmap before passing the bitmap on to callback;
	 * the returned path is the one from loadImage.
	 */
	public static String loadImageSized(String uri, FileJSONPojo params, final ImageView imageView,
			final int imageType, final int display_width, boolean useDownloadUrl, unnamed.ProgressMultipartEntity.ProgressListener downProgress, final ResultCallback<Bitmap> callback){
		
		return loadImage(params, imageView, imageType, useDownloadUrl, downProgress, new ResultCallback<Bitmap>(){
			@Override
			public void onResult(Bitmap obj) {
				
				int _width = display_width;
				
				// When display_width is 0, the view's layout width is used, or its laid-out width when
				// that is match_parent or wrap_content. Example: width 300 with a 600x400 bitmap gives
				// 300 / 600 * 400 = 200.0, so the height is 200.
				if ( _width == 0 ){
					_width = imageView.getLayoutParams().width < 0 ? imageView.getWidth() : imageView.getLayoutParams().width;
				}else{
					// A fixed width is also written into the layout params, so the view takes
					// exactly display_width.
					imageView.getLayoutParams().width = display_width;
				}
				
				// keep the aspect ratio of the bitmap, dropping the fraction
				imageView.getLayoutParams().height = Integer.parseInt(String.valueOf(_width * 1.0 / obj.getWidth() * obj.getHeight()).split("\\.")[0]);
				
				if ( callback != null ){
					callback.onResult(obj);
				}
				
			}
		});
	}
	
	/**
	 * The overloads below default useDownloadUrl to false and downProgress and callback to null.
	 */
	public static String loadImage(FileJSONPojo params, ImageView imageView, int imageType){
		return loadImage(params, imageView, imageType, false, null, null);
	}
	
	public static String loadImage(FileJSONPojo params, ImageView imageView, int imageType, boolean useDownloadUrl){
		return loadImage(params, imageView, imageType, useDownloadUrl, null, null);
	}
	
	public static String loadImage(FileJSONPojo params, ImageView imageView, int imageType, unnamed.ProgressMultipartEntity.ProgressListener downProgress){
		return loadImage(params, imageView, imageType, false, downProgress, null);
	}
	
	public static String loadImage(FileJSONPojo params, ImageView imageView, int imageType, boolean useDownloadUrl, unnamed.ProgressMultipartEntity.ProgressListener downProgress){
		return loadImage(params, imageView, imageType, useDownloadUrl, downProgress, null);
	}
	
	public static String loadImage(FileJSONPojo params, ImageView imageView, int imageType, ResultCallback<Bitmap> callback){
		return loadImage(params, imageView, imageType, false, null, callback);
	}
	
	public static String loadImage(FileJSONPojo params, ImageView imageView, int imageType, boolean useDownloadUrl, ResultCallback<Bitmap> callback){
		return loadImage(params, imageView, imageType, useDownloadUrl, null, callback);
	}
	
	/**
	 * Requires imageType in 0..9 and params whose U and F values are non-null, because both values
	 * are dereferenced before the load starts.
	 */
	public static String loadImage(FileJSONPojo params, ImageView imageView, int imageType, boolean useDownloadUrl, final unnamed.ProgressMultipartEntity.ProgressListener downProgress, final ResultCallback<Bitmap> callback){

		BitmapLoader bitmapLoader = null;
				
		// The first load of a type builds its loader with the view's context and the type's
		// directory and registers it for scroll pausing; later loads reuse that loader with its
		// settings unchanged.
		if ( loadersByType.containsKey(imageType) ){
			bitmapLoader = loadersByType.get(imageType);
		}else{
			bitmapLoader = new BitmapLoader(imageView.getContext(), getTypeDirectory(imageType));
			loadersByType.put(imageType, bitmapLoader);
			pauseListeners.add(new ScrollPauseListener(bitmapLoader, false, true));
			bitmapLoader.setLoadingImage(PLACEHOLDER_IMAGES[imageType]);
			bitmapLoader.setFailedImage(PLACEHOLDER_IMAGES[imageType]);
			// RGB_565 stores two bytes per pixel and has no alpha channel.
			bitmapLoader.setBitmapConfig(Bitmap.Config.RGB_565);
			bitmapLoader.setDiskCacheEnabled(true);
			bitmapLoader.setFileNameGenerator(new FileNameGenerator() {
				
				// the cache file name is the value after the last "__k=" when it is a plain file name, else a generated key
				@Override
				public String generate(String uri) {
					
					String keyMarker = "__k=";
					
					// Uses the last marker, so the key appended by loadImage wins over an earlier
					// __k= in the URL. Example: "a.png?x=1&__k=ab12" gives "ab12", while a value
					// "a/b" contains a slash and falls back to keyGenerator.
					int index = uri.lastIndexOf(keyMarker);
					
					if ( index >= 0 ){
						
						String name = uri.substring(index + keyMarker.length());
						
						if ( isPlainFileName(name) ){
							return name;
						}
					}
					
					return keyGenerator.generate(uri);
				}
			});
		}
		
		// Computed before the load starts and does not depend on its outcome; getTypeDirectory
		// also creates the directory at this point.
		String cacheFile = getFilePath(params, imageType);
		
		String downloadUrl = params.getU();
		
		
		// Appends the key as one more query parameter. Example: U "/img/a.png" with K "ab" and H
		// "12" gives "/img/a.png?__k=ab12", and U "/img/a.png?s=1" gives
		// "/img/a.png?s=1&__k=ab12".
		if ( downloadUrl.indexOf("?") >= 0 ){
			downloadUrl += "&";
		}else{
			downloadUrl += "?";
		}
		
		downloadUrl += "__k=" + buildFileKey(params);
		
		// A non-empty F replaces the whole URL, so the built key is dropped and the file name
		// comes from F's own __k= value, if it has one, or from keyGenerator.
		if ( !(params.getF().equals("")) ){
			downloadUrl = params.getF();
		}
		
		// Drops the cache entry for the url loaded below so this load fetches it again.
		if ( useDownloadUrl ){
			bitmapLoader.clearCache(downloadUrl);
		}
		
		// callback receives the bitmap only on success; on failure it is not called, so
		// loadImageSized leaves the view's size unchanged.
		bitmapLoader.display(imageView, downloadUrl, new LoadCallback<ImageView>(){

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, DisplayConfig config, LoadSource from) {
				
				super.onLoadCompleted(container, uri, bitmap, config, from);
				
				if ( callback != null ){
					callback.onResult(bitmap);
				}
			}
			
			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				super.onLoadFailed(container, uri, drawable);
			}
			
			@Override
			public void onLoading(ImageView container, String uri, DisplayConfig config, long total, long current) {
				super.onLoading(container, uri, config, total, current);
				if ( downProgress != null){
					// Progress is passed as (current, total), the reverse of onLoading's argument
					// order.
					downProgress.onProgress(current, total);
				}
			}
			
		});
	
		// The returned path has the form type directory + K + H + ".0", as built by getFilePath.
		return cacheFile;
	}
	
	/**
	 * Clears every loader's cache and empties pauseListeners and loadersByType, so the next load of each
	 * type makes its loader again and registers it for scroll events.
	 */
	public static void clearCache(){
		for(BitmapLoader loader : loadersByType.values()){
			loader.clearCache();
		}
		pauseListeners.clear();
		loadersByType.clear();
	}
	
	/**
	 * The separator between appDir and "image" must come from appDir itself, because none is added
	 * here.
	 */
	public static String getImageCacheDir(){
		return BaseActivityT.appDir + "image" + File.separator;
	}
	
	/**
	 * Returns the directory for the type and creates it on every call.
	 */
	public static String getTypeDirectory(int imageType){
		
		String tempPath = getImageCacheDir();
		
		switch (imageType) {
		
		case TYPE_AD:
			tempPath += "ad" + File.separator;
			break;
		case TYPE_ACTIVITY:
			tempPath += "activity" + File.separator;
			break;
		case TYPE_USER:
			tempPath += "user" + File.separator;
			break;
		case TYPE_GAME:
			tempPath += "game" + File.separator;
			break;
		case TYPE_SPEAK:
			// Speech files are placed beside the image root, not inside it.
			tempPath = BaseActivityT.appDir + "speak" + File.separator;
			break;
		case TYPE_QRCODE:
			tempPath += "qrcode" + File.separator;
			break;
		case TYPE_MENU:
			tempPath += "menu" + File.separator;
			break;
		case TYPE_SHOPPING:
			tempPath += "shoping" + File.separator;
			break;
		// Shares the user directory with TYPE_USER, although each of the two types still gets its
		// own loader.
		case TYPE_USER_PHOTO:
			tempPath += "user" + File.separator;
			break;
		case TYPE_USER_ROUND:
			tempPath+= "user_round" + File.separator;
			break;
			
		// An unknown type uses the image root itself.
		default:
			break;
		}
		
		File file = new File(tempPath);
		
		// A plain file at this path would stop mkdirs, so it is deleted first.
		if ( file.exists() && file.isFile() ){
			file.delete();
		}
		
		// Also creates any missing parent directories; an existing directory is left as it is.
		file.mkdirs();
		

		return tempPath;
	}
	
	/**
	 * True only for a non-empty name that has no slash, backslash or platform separator and is not
	 * "." or "..", so the name stands for one entry inside the loader's directory.
	 */
	private static boolean isPlainFileName(String name){
		return name.length() > 0
				&& name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0
				&& !name.equals(".")
				&& !name.equals("..");
	}
	
	/**
	 * Plain concatenation with no separator: K "ab" and H "12" give "ab12".
	 */
	public static String buildFileKey(FileJSONPojo param){
		return param.getK() + param.getH();
	}
	
	/**
	 * Example: "ab12" becomes "ab12.0".
	 */
	public static String buildVersionedKey(FileJSONPojo param){
		return buildFileKey( param ) + ".0";
	}
	
	public static String getFilePath(FileJSONPojo param, int imageType){
		return getTypeDirectory(imageType) + buildVersionedKey(param);
	}
}
