package com.dalvadex.shangm.act.view.cropimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;

import java.io.File;

/**
 * Crops the picture at the "picPath" extra to a square. The square starts as the largest one in
 * the middle of the picture and is moved by dragging; the right title button saves the square as
 * a new JPEG beside the picture and returns RESULT_OK with its path in the "result" extra.
 */
public class CropImageAct extends BaseAct {
	/** Pictures are decoded with their longer side at most this many pixels. */
	private static final int MAX_SIDE = 1024;

	private ImageView iv_left;
	private TextView tv_title;
	private TextView tv_right;
	private String picPath;
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_crop_image);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		super.initView(getString(R.string.lb_crop_image), tv_title, iv_left, null, this);
		tv_right.setText(getString(R.string.lb_complete));
		setResult(RESULT_CANCELED);

		picPath = getIntent().getStringExtra("picPath");
		if (picPath != null) {
			bitmap = BitmapUtil.resizeAndRotateImage(picPath, MAX_SIDE);
		}
		if (bitmap == null) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
			finish();
			return;
		}
		cropView = new CropView(this, bitmap);
		((FrameLayout) findViewById(R.id.fl_main)).addView(cropView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
	}

	private void saveCrop() {
		RectF r = cropView.crop;
		int x = (int) r.left;
		int y = (int) r.top;
		int side = Math.min(Math.round(r.width()), Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
		Bitmap square = Bitmap.createBitmap(bitmap, x, y, side, side);
		File out = new File(new File(picPath).getParentFile(), "crop_" + System.currentTimeMillis() + ".jpg");
		CameraUtil.saveBitmap(out.getAbsolutePath(), square);
		if (square != bitmap) {
			square.recycle();
		}
		Intent data = new Intent();
		data.putExtra("result", out.exists() ? out.getAbsolutePath() : null);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Draws the picture fitted into the view, darkens all but the crop square and moves the square
	 * with the finger. The square is kept in picture pixels, so it does not depend on the view size.
	 */
	private static class CropView extends View {
		private final Bitmap bitmap;
		final RectF crop;
		private final Paint maskPaint = new Paint();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF shown = new RectF();
		private float scale = 1f;
		private float lastX;
		private float lastY;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			float left = (bitmap.getWidth() - side) / 2f;
			float top = (bitmap.getHeight() - side) / 2f;
			crop = new RectF(left, top, left + side, top + side);
			maskPaint.setColor(0x99000000);
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			float dx = (getWidth() - bitmap.getWidth() * scale) / 2f;
			float dy = (getHeight() - bitmap.getHeight() * scale) / 2f;
			shown.set(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale);
			canvas.drawBitmap(bitmap, null, shown, null);
			float l = dx + crop.left * scale;
			float t = dy + crop.top * scale;
			float r = dx + crop.right * scale;
			float b = dy + crop.bottom * scale;
			canvas.drawRect(shown.left, shown.top, shown.right, t, maskPaint);
			canvas.drawRect(shown.left, b, shown.right, shown.bottom, maskPaint);
			canvas.drawRect(shown.left, t, l, b, maskPaint);
			canvas.drawRect(r, t, shown.right, b, maskPaint);
			canvas.drawRect(l, t, r, b, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (scale > 0) {
					float moveX = (event.getX() - lastX) / scale;
					float moveY = (event.getY() - lastY) / scale;
					moveX = Math.max(-crop.left, Math.min(moveX, bitmap.getWidth() - crop.right));
					moveY = Math.max(-crop.top, Math.min(moveY, bitmap.getHeight() - crop.bottom));
					crop.offset(moveX, moveY);
					invalidate();
				}
				lastX = event.getX();
				lastY = event.getY();
				return true;
			default:
				return super.onTouchEvent(event);
			}
		}
	}
}
