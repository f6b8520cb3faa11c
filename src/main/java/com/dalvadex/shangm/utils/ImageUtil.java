/*
 * Supplies preset Universal Image Loader display options, one getter per kind of picture, each
 * setting the placeholder drawable for loading, empty URI and failure, EXIF-aware orientation,
 * scale type, caching and bitmap format. Most getters build their options on the first call, keep
 * them in a static field and return that same object afterwards. getImageOptionsInstance,
 * getImageSyOptionsInstance, getHighImageOptionsInstance and the two SendMsgBtn getters instead
 * build a new object on every call. Four of those write the shared field imageMemLowerOptions, and
 * no getter ever resets a field to null.
 */
package com.dalvadex.shangm.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.dalvadex.shangm.R;

public class ImageUtil {

	/**
	 * Each field stays null until its getter first runs; the lazy getters test for null and from
	 * then on return the object stored here.
	 */
	private static DisplayImageOptions headMemLowerOptions;
	private static DisplayImageOptions headMemMarqueeLowerOptions;
	private static DisplayImageOptions headMemLowerFOptions;
	private static DisplayImageOptions headMemLowerCirlceOptions;
	/**
	 * Written by four getters that overwrite it on every call, so it holds whichever of their
	 * configurations was built last; each of them returns the object it has just built, so call
	 * order does not change what a caller gets back.
	 */
	private static DisplayImageOptions imageMemLowerOptions;
	private static DisplayImageOptions imageSyOptions;
	private static DisplayImageOptions imageMsgPicOptions;
	private static DisplayImageOptions imageBgOptions;
	private static DisplayImageOptions imageDisLowerOptions;
	private static DisplayImageOptions imageDisTopOptions;
	private static DisplayImageOptions imgCoverTopOptions;
	private static DisplayImageOptions imageAdOptions;
	private static DisplayImageOptions imagePicWallLowerOptions;
	private static DisplayImageOptions imagePicWallCacheOptions;
	/**
	 * Used by getMainAdOptionsInstance.
	 */
	private static DisplayImageOptions imageMainAdOptions;
	private static DisplayImageOptions imageEnterAdOptions;
    private static DisplayImageOptions imageMainAdOptions01;
    private static DisplayImageOptions imageMainAdOptions02;
    private static DisplayImageOptions imageMainAdOptions03;
	private static DisplayImageOptions imageFOptions;
	private static DisplayImageOptions imageLiveBgOptions;
	private static DisplayImageOptions imageGameBgOptions;
	private static DisplayImageOptions imagePlayerBgOptions;
	private static DisplayImageOptions imagePlayeringBgOptions;
	private static DisplayImageOptions videoMemLowerFOptions;
	private static DisplayImageOptions surpriseBgOptions;

	public static DisplayImageOptions getHeadOptionsInstance() {

		// Built on first call only. ImageScaleType.NONE keeps the decoded bitmap at full size, and
		// RGB_565 stores 2 bytes per pixel with no alpha: a 200x200 avatar takes 80,000 bytes
		// rather than the 160,000 of ARGB_8888.
		if (headMemLowerOptions == null) {
			headMemLowerOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_no_c)
					.showImageForEmptyUri(R.drawable.head_no_c)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.head_no_c)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

		}

		return headMemLowerOptions;

	}

	public static DisplayImageOptions getHeadFOptionsInstance() {

		// Same settings as getHeadOptionsInstance apart from the placeholder, plus
		// RoundedBitmapDisplayer(10), which rounds the corners of the shown bitmap with a 10-pixel
		// radius.
		if (headMemLowerFOptions == null) {
			headMemLowerFOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_no_f)
					.showImageForEmptyUri(R.drawable.head_no_f)
					.displayer(new RoundedBitmapDisplayer(10))
					.considerExifParams(true)
					.showImageOnFail(R.drawable.head_no_f)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return headMemLowerFOptions;

	}
	public static DisplayImageOptions getVideoFOptionsInstance() {

		// Same rounded setup with the empty_live placeholder; getImageSyOptionsInstance uses that
		// placeholder too, but without rounding, and rebuilds on every call.
		if (videoMemLowerFOptions == null) {
			videoMemLowerFOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty_live)
					.showImageForEmptyUri(R.drawable.empty_live)
					.displayer(new RoundedBitmapDisplayer(10))
					.considerExifParams(true)
					.showImageOnFail(R.drawable.empty_live)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return videoMemLowerFOptions;

	}
	
	public static DisplayImageOptions getHeadCircleOptionsInstance() {

		// A 50-pixel corner radius turns a 100x100 bitmap fully round; on a 200x200 bitmap it only
		// rounds the corners and leaves 100 pixels of straight edge between them.
		if (headMemLowerCirlceOptions == null) {
			headMemLowerCirlceOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_no_c)
					.showImageForEmptyUri(R.drawable.head_no_c)
					.displayer(new RoundedBitmapDisplayer(50))
					.considerExifParams(true)
					.showImageOnFail(R.drawable.head_no_c)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return headMemLowerCirlceOptions;

	}

	public static DisplayImageOptions getHeadMarqueeOptionsInstance() {

		// No displayer is set, so the library's default displayer is used; icon_female fills all
		// three placeholder states.
		if (headMemMarqueeLowerOptions == null) {
			headMemMarqueeLowerOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_female)
					.showImageForEmptyUri(R.drawable.icon_female)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.icon_female)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return headMemMarqueeLowerOptions;

	}

	public static DisplayImageOptions getPicWallOptionsInstance() {

	    // cacheInMemory(false) keeps these bitmaps only in the disk cache, so each display decodes
	    // the image again from the cached file instead of reusing one held in memory.
	    if (imagePicWallLowerOptions == null) {
	        imagePicWallLowerOptions = new DisplayImageOptions.Builder()
                   .showImageOnLoading(R.drawable.black_empty)
                   .showImageForEmptyUri(R.drawable.black_empty)
                   .considerExifParams(true)
                   .showImageOnFail(R.drawable.black_empty)
                   .imageScaleType(ImageScaleType.NONE)
                   .cacheInMemory(false)
                   .cacheOnDisk(true)
                   .bitmapConfig(Bitmap.Config.RGB_565).build();

	    }

		return imagePicWallLowerOptions;

	}

	 public static DisplayImageOptions getPicWallWithCacheOptionsInstance() {
	     
         // Same as getPicWallOptionsInstance except that memory caching is on; the two live in
         // separate fields, so callers choose either without affecting the other.
         if (imagePicWallCacheOptions == null) {
             imagePicWallCacheOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.black_empty)
                        .showImageForEmptyUri(R.drawable.black_empty)
                        .considerExifParams(true)
                        .showImageOnFail(R.drawable.black_empty)
                        .imageScaleType(ImageScaleType.NONE)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

         }

         return imagePicWallCacheOptions;

     }
	 
	public static DisplayImageOptions getImageOptionsInstance() {

		// No null check: a new object is built on every call and written to the shared
		// imageMemLowerOptions. ImageScaleType.EXACTLY downscales the image to the target view
		// size, unlike the NONE used by most other getters.
		imageMemLowerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty)
				.showImageForEmptyUri(R.drawable.empty)
				.showImageOnFail(R.drawable.empty)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()) // default
				.build();

		return imageMemLowerOptions;

	}

	public static DisplayImageOptions getImageSyOptionsInstance() {

		// Rebuilt on every call, but into its own field, so each call returns a new object with
		// the same configuration.
		imageSyOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_live)
				.showImageForEmptyUri(R.drawable.empty_live).considerExifParams(true)
				.showImageOnFail(R.drawable.empty_live)
				.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		return imageSyOptions;

	}
	
	 public static DisplayImageOptions getImagePicOptionsInstance() {
	    
	     
	     // Built once; uses the empty2 placeholder that getEnterAdOptionsInstance also uses, but
	     // the two are kept in separate fields.
	     if (imageMsgPicOptions == null) {
	         imageMsgPicOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.empty2)
	        .showImageForEmptyUri(R.drawable.empty2).considerExifParams(true)
	        .showImageOnFail(R.drawable.empty2)
	        .imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
	        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	     }
	     
	     return imageMsgPicOptions;
	}
	 
	public static DisplayImageOptions getHighImageOptionsInstance() {

		// Rebuilt on every call into the shared imageMemLowerOptions. ARGB_8888 keeps alpha at 4
		// bytes per pixel, so a 1080x1920 bitmap needs 8,294,400 bytes against 4,147,200 in
		// RGB_565.
		imageMemLowerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty)
				.showImageForEmptyUri(R.drawable.empty).considerExifParams(true)
				.showImageOnFail(R.drawable.empty)
				.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

		return imageMemLowerOptions;

	}

	public static DisplayImageOptions getDiscoverImageOptionsInstance() {

		// Built once, with disc_empty for all three placeholder states and no rounding.
		if (imageDisLowerOptions == null) {
			imageDisLowerOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.disc_empty)
					.showImageForEmptyUri(R.drawable.disc_empty)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.disc_empty)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return imageDisLowerOptions;

	}

	public static DisplayImageOptions getDiscoverBkImageOptionsInstance() {

		// Built once; ic_friend_top_bg shows while the image loads and also when the URI is empty
		// or loading fails.
		if (imageBgOptions == null) {
			imageBgOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_friend_top_bg)
					.showImageForEmptyUri(R.drawable.ic_friend_top_bg)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.ic_friend_top_bg)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return imageBgOptions;

	}

	public static DisplayImageOptions getDiscoverTopImageOptionsInstance() {

		// Same configuration as getPduCoverOptionsInstance, both using bg_empty_f, but each is
		// kept in its own field and object.
		if (imageDisTopOptions == null) {
			imageDisTopOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bg_empty_f)
					.showImageForEmptyUri(R.drawable.bg_empty_f)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.bg_empty_f)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return imageDisTopOptions;

	}

	public static DisplayImageOptions getPduCoverOptionsInstance() {

		if (imgCoverTopOptions == null) {
			imgCoverTopOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bg_empty_f)
					.showImageForEmptyUri(R.drawable.bg_empty_f)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.bg_empty_f)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return imgCoverTopOptions;

	}

	
	public static DisplayImageOptions getAdOptionsInstance() {

		// Same as getFOptionsInstance except that this one has no rounded-corner displayer.
		if (imageAdOptions == null) {
			imageAdOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty)
					.showImageForEmptyUri(R.drawable.empty)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.empty)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return imageAdOptions;

	}

	public static DisplayImageOptions getFOptionsInstance() {

		// Uses the same empty placeholder as getAdOptionsInstance, with 10-pixel rounded corners
		// added.
		if (imageFOptions == null) {
			imageFOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty)
					.showImageForEmptyUri(R.drawable.empty)
					.displayer(new RoundedBitmapDisplayer(10))
					.considerExifParams(true)
					.showImageOnFail(R.drawable.empty)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return imageFOptions;

	}
	
	/**
	 * Uses its own field, separate from getMainAdOptionsInstance, so each getter returns its own
	 * placeholder (empty2 here, empty_ad there) regardless of call order.
	 */
	public static DisplayImageOptions getEnterAdOptionsInstance() {

		// Unlike getMainAdOptionsInstance, this one sets no rounded displayer, so its bitmaps keep
		// square corners.
		if (imageEnterAdOptions == null) {
			imageEnterAdOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty2)
					.showImageForEmptyUri(R.drawable.empty2)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.empty2)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return imageEnterAdOptions;

	}
	
	/**
	 * Built once into imageMainAdOptions, which getEnterAdOptionsInstance does not touch.
	 */
	public static DisplayImageOptions getMainAdOptionsInstance() {

		if (imageMainAdOptions == null) {
			imageMainAdOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty_ad)
					.showImageForEmptyUri(R.drawable.empty_ad)
					.displayer(new RoundedBitmapDisplayer(10))
					.considerExifParams(true)
					.showImageOnFail(R.drawable.empty_ad)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return imageMainAdOptions;

	}


	public static DisplayImageOptions getMainAd01OptionsInstance() {

        // The three MainAd0N getters build the same configuration, with the welcome placeholder
        // and 10-pixel rounding, into three separate fields, so each returns its own object with
        // the same settings.
        if (imageMainAdOptions01 == null) {
            imageMainAdOptions01 = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.welcome)
                    .showImageForEmptyUri(R.drawable.welcome)
                    .displayer(new RoundedBitmapDisplayer(10))
                    .considerExifParams(true)
                    .showImageOnFail(R.drawable.welcome)
                    .imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        return imageMainAdOptions01;

    }
	
	public static DisplayImageOptions getMainAd02OptionsInstance() {

        if (imageMainAdOptions02 == null) {
            imageMainAdOptions02 = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.welcome)
                    .showImageForEmptyUri(R.drawable.welcome)
                    .displayer(new RoundedBitmapDisplayer(10))
                    .considerExifParams(true)
                    .showImageOnFail(R.drawable.welcome)
                    .imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        return imageMainAdOptions02;

    }
	
	public static DisplayImageOptions getMainAd03OptionsInstance() {

        if (imageMainAdOptions03 == null) {
            imageMainAdOptions03 = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.welcome)
                    .showImageForEmptyUri(R.drawable.welcome)
                    .displayer(new RoundedBitmapDisplayer(10))
                    .considerExifParams(true)
                    .showImageOnFail(R.drawable.welcome)
                    .imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        return imageMainAdOptions03;

    }

	public static DisplayImageOptions getSendMsgBtnTabBizUnclickOptionsInstance() {

		// Rebuilt on every call into the shared imageMemLowerOptions, using ic_msg_type_pdu_click
		// for loading, empty URI and failure alike.
		imageMemLowerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_msg_type_pdu_click)
				.showImageForEmptyUri(R.drawable.ic_msg_type_pdu_click)
				.considerExifParams(true).showImageOnFail(R.drawable.ic_msg_type_pdu_click)
				.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		return imageMemLowerOptions;

	}
	
	public static DisplayImageOptions getSendMsgBtnTabBizClickOptionsInstance() {

		// Same builder chain as getSendMsgBtnTabBizUnclickOptionsInstance; both overwrite the
		// shared field, so after either call it holds the object that call returned.
		imageMemLowerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_msg_type_pdu_click)
				.showImageForEmptyUri(R.drawable.ic_msg_type_pdu_click)
				.considerExifParams(true).showImageOnFail(R.drawable.ic_msg_type_pdu_click)
				.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		return imageMemLowerOptions;

	}
	
	public static DisplayImageOptions getLiveBgOptionsInstance() {

		// Built once, with the bg drawable for all three placeholder states.
		if (imageLiveBgOptions == null) {
			imageLiveBgOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bg)
					.showImageForEmptyUri(R.drawable.bg)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.bg)
					.imageScaleType(ImageScaleType.NONE)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return imageLiveBgOptions;

	}
	
	
	/**
	 * This getter and the two after it each build once, with a single football-themed drawable for
	 * loading, empty URI and failure, and no displayer.
	 */
	public static DisplayImageOptions getGameBgOptionsInstance() {

		if (imageGameBgOptions == null) {
			imageGameBgOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.football_bg)
					.showImageForEmptyUri(R.drawable.football_bg)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.football_bg)
					.imageScaleType(ImageScaleType.NONE)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return imageGameBgOptions;

	}
	
	public static DisplayImageOptions getGamePlayerBgOptionsInstance() {

		if (imagePlayerBgOptions == null) {
			imagePlayerBgOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.football_player)
					.showImageForEmptyUri(R.drawable.football_player)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.football_player)
					.imageScaleType(ImageScaleType.NONE)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return imagePlayerBgOptions;

	}

public static DisplayImageOptions getGamePlayeringBgOptionsInstance() {

		if (imagePlayeringBgOptions == null) {
			imagePlayeringBgOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.football_player_playing)
					.showImageForEmptyUri(R.drawable.football_player_playing)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.football_player_playing)
					.imageScaleType(ImageScaleType.NONE)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return imagePlayeringBgOptions;

	}
	
	public static DisplayImageOptions getSurpriseCoverOptionsInstance() {

		// Built once, with game_suprise_bonus_bg as the placeholder in all three states.
		if (surpriseBgOptions == null) {
			surpriseBgOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.game_suprise_bonus_bg)
					.showImageForEmptyUri(R.drawable.game_suprise_bonus_bg)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.game_suprise_bonus_bg)
					.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		return surpriseBgOptions;

	}
	
}
