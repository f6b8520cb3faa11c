/*
 * Extracts a single frame from a video file as a Bitmap, using MediaMetadataRetriever. The first
 * method aims at the midpoint of the reported duration and falls back to 2,000 microseconds (2 ms)
 * when the duration is missing, blank or not positive. The second takes the caller's timestamp
 * directly. isEmpty is the blank test behind that fallback.
 */
package com.dalvadex.videorecord_lib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class VideoRecordUtils {
    public static Bitmap retriveVideoFrameFromVideo(String videoPath)  
            throws Throwable  
    {  
        Bitmap bitmap = null;  
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();  
        mediaMetadataRetriever.setDataSource(videoPath);
            
        //  取得视频的长度(单位为毫秒)  
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);  
        if (!isEmpty(duration)) {
        	// Duration is in milliseconds, so "10000" gives 10000 * 1000 / 2 = 5,000,000
        	// microseconds, the 5 s mark. Non-numeric text throws NumberFormatException, which
        	// propagates to the caller.
        	if (Long.parseLong(duration)>0) {
        		// getFrameAtTime 以微秒为单位
        		bitmap = mediaMetadataRetriever.getFrameAtTime(Long.parseLong(duration) * 1000 / 2);  //  取得视频的中间帧
        	}else{
        		bitmap = mediaMetadataRetriever.getFrameAtTime(1000 * 2);
        	}
		}else{
			bitmap = mediaMetadataRetriever.getFrameAtTime(1000 * 2);
		}
            
        if (mediaMetadataRetriever != null)  
        {  
            mediaMetadataRetriever.release();  
        }  
        return bitmap;  
    } 
    
    /**
     * time is in microseconds, as getFrameAtTime expects, and the Bitmap is null when no frame can
     * be retrieved.
     */
    public static Bitmap retriveVideoSecFrameFromVideo(String videoPath,long time)  
            throws Throwable  
    {  
        Bitmap bitmap = null;  
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();  
        mediaMetadataRetriever.setDataSource(videoPath);   
        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        bitmap = mediaMetadataRetriever.getFrameAtTime(time); 
           
        if (mediaMetadataRetriever != null)  
        {  
            mediaMetadataRetriever.release();  
        }  
        return bitmap;  
    }
    
	/**
	 * Blank means null, "" or only space, tab, newline and carriage return: " \t" gives true, " a"
	 * returns false at the 'a'. Other Unicode whitespace counts as content.
	 */
	public static boolean isEmpty(String str){
		boolean isEmpty = false;
		if (str == null ||"".equals(str)) {
			isEmpty =true;
		}else{
			int len = str.length();
			for (int i = 0; i < len; i++) {
				char as = str.charAt(i);
				switch (as) {
				case ' ':
					break;
				case '\t':
					break;
				case '\n':
					break;
				case '\r':
					break;
				default:
					return false;
				}
			}
			isEmpty = true;
		}
		return isEmpty;
	}
    
}
