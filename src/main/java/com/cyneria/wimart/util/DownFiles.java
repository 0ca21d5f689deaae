/*
 * Caches downloaded images as files in a fixed folder on external storage. Each file is named by
 * DownMyHash.mixHashStr of its URL, so saveImage, readImage and compare find the same file for the
 * same URL. Call mkdir before the first save, since saving does not create the folder.
 */
package com.cyneria.wimart.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class DownFiles
{
	private static final String TAG = "DownFiles";
	private static String sd_card = "/sdcard/";
	private static String path = "WimartADCache/";
	
	public static void mkdir(Context mContext){
		File fDir=new File(sd_card+path);
		if(!fDir.exists()){
			// Creates only the last folder level and ignores both the result and the context
			// argument.
			fDir.mkdir();
		}
	}
	
	/**保存文件*/
	public static void saveImage(String url, byte[] bit)throws IOException{
		Log.i(TAG, "41:"+url);
		url=DownMyHash.mixHashStr(url);
		saveData(sd_card+path, url, bit);
		Log.i(TAG, "41:"+url);
	}
	
	/**读取图片*/
	public static byte[] readImage(String filename)throws IOException{
		filename=DownMyHash.mixHashStr(filename);
		return readData(sd_card+path, filename);
	}
		
	private static byte[] readData(String path, String name) throws IOException{
		String paths = path + name;
		File f = new File(paths);
		if(f.exists()){
			InputStream in = new FileInputStream(f);
			ByteArrayBuffer baf=new ByteArrayBuffer(1024);
			byte [] bytes=new byte[1024];
			int length=1;
			// Reads in 1024-byte chunks until the end of the stream; a missing file returns null
			// rather than throwing.
			while( (length=in.read(bytes))!=-1){
				baf.append(bytes, 0, length);			
			}
			in.close();
			return baf.toByteArray();
		}else{
			return null;
		}
		
	}
	
	private static void saveData(String path, String fileName, byte[] data) throws IOException{
		File f = new File(path + fileName);
		Log.i(TAG, "97:"+path + fileName);
		if(!f.exists()){
			f.createNewFile();
		}
		// Opening without append truncates the file, so saving the same URL again replaces the old
		// bytes.
		FileOutputStream out = new FileOutputStream(f);
		//保存文件
		out.write(data); 
		out.close();
	}
	
	public static boolean compare(String url){
		url=DownMyHash.mixHashStr(url);
		String paths = sd_card + path + url;
		File f = new File(paths);
		if(f.exists()){
			return true;
		}else{
			return false;
		}
	}
}
