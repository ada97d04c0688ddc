/*
 * A cropping view made of two layers: an ImageView whose matrix the user drags with any number of
 * fingers and pinches to scale, and an overlay view that darkens everything outside a frame inset
 * by the horizontal and vertical paddings and outlines the frame. The single mMatrix is shared by
 * fitImage, the scale listener and the drag code; each of them changes it and pushes it to the
 * ImageView. fitImage resets it whenever the bitmap, a padding or the view size changes. clip
 * renders the ImageView and copies the frame area into a bitmap of the requested size.
 */
package com.bellenor.fitness.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪：可拖动、缩放的图片，上面盖一个方框，框外变暗
 */
public class ClipImageLayout extends RelativeLayout {

	private ImageView mImageView;
	private View mBorderView;
	private Bitmap mBitmap;
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ScaleGestureDetector mScaleDetector;
	private int mHorizontalPadding = 0;	// 方框左右边距
	private int mVerticalPadding = 0;	// 方框上下边距
	/**
	 * The pointer centroid of the previous event and the pointer count it was taken with. A drag
	 * step is applied only while the count stays the same.
	 */
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		// MATRIX scale type is what makes setImageMatrix control where the image is placed.
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mBorderView = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				int w = getWidth(), h = getHeight();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(0xaa000000);
				// The four dark bands cover the area outside the frame without overlapping: top
				// and bottom span the full width, left and right only the height between them.
				canvas.drawRect(0, 0, w, mVerticalPadding, mPaint);
				canvas.drawRect(0, h - mVerticalPadding, w, h, mPaint);
				canvas.drawRect(0, mVerticalPadding, mHorizontalPadding, h - mVerticalPadding, mPaint);
				canvas.drawRect(w - mHorizontalPadding, mVerticalPadding, w, h - mVerticalPadding, mPaint);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.WHITE);
				mPaint.setStrokeWidth(2);
				canvas.drawRect(mHorizontalPadding, mVerticalPadding, w - mHorizontalPadding, h - mVerticalPadding, mPaint);
			}
		};
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mBorderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = detector.getScaleFactor();
				// Scales around the fingers' focus point, so the spot under the fingers stays put.
				// Each factor compounds onto the current matrix, with no limit.
				mMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
				mImageView.setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	public void setHorizontalPadding(int padding) {
		mHorizontalPadding = padding;
		fitImage();
	}

	public void setVerticalPadding(int padding) {
		mVerticalPadding = padding;
		fitImage();
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageView.setImageBitmap(bitmap);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 缩放图片使其盖满方框，并居中 */
	private void fitImage() {
		int w = getWidth(), h = getHeight();
		// Width and height are 0 before the first layout, and with no bitmap there is nothing to
		// fit. onSizeChanged calls this again once a size exists.
		if (mBitmap == null || w == 0 || h == 0) {
			return;
		}
		int frameW = w - 2 * mHorizontalPadding;
		int frameH = h - 2 * mVerticalPadding;
		// max rather than min makes the image cover the whole frame. For example, a 600x600 frame
		// and a 1200x800 bitmap give max(0.5, 0.75) = 0.75, so the image becomes 900x600 and
		// overflows sideways.
		float scale = Math.max((float) frameW / mBitmap.getWidth(), (float) frameH / mBitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// Centres the image in the whole view, which is also the frame's centre because each
		// padding applies equally to both sides. In the example, a 720-wide view gives an x offset
		// of (720-900)/2 = -90.
		mMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
		mImageView.setImageMatrix(mMatrix);
		mBorderView.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first. The centroid drag below still runs during a
		// pinch, so a two-finger gesture can both move and scale the image.
		mScaleDetector.onTouchEvent(event);
		// 以所有手指的中心点拖动
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		int action = event.getActionMasked();
		// On a new gesture or a changed finger count, only the baseline is reset and nothing
		// moves. When a second finger lands, the centroid jumps halfway towards it, and this
		// branch keeps that jump from moving the image.
		if (action == MotionEvent.ACTION_DOWN || count != mLastPointerCount) {
			mLastPointerCount = count;
		} else if (action == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			mImageView.setImageMatrix(mMatrix);
		}
		mLastX = x;
		mLastY = y;
		// Clears the count so the next gesture starts fresh.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mLastPointerCount = 0;
		}
		return true;
	}

	/** 把方框内的图像画进 width x height 的位图 */
	public Bitmap clip(int width, int height) {
		// Renders the ImageView at view size, clamped to at least 1x1 so createBitmap does not
		// fail before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		mImageView.draw(new Canvas(bitmap));
		Rect src = new Rect(mHorizontalPadding, mVerticalPadding, getWidth() - mHorizontalPadding, getHeight() - mVerticalPadding);
		// Trims the frame to the snapshot. If they do not overlap at all, for example when the
		// paddings exceed half the view, the whole snapshot is used instead.
		if (!src.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
			src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Scales the frame area to width x height with filtering, so a frame of another shape is
		// stretched.
		new Canvas(result).drawBitmap(bitmap, src, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		// The full snapshot is only an intermediate and is recycled at once. The returned bitmap
		// belongs to the caller.
		bitmap.recycle();
		return result;
	}
}
