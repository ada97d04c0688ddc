/*
 * An image-loader display step that turns each loaded bitmap into a new circular bitmap before
 * setting it on the target view.
 */
package com.bellenor.fitness.bitmapdrawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 把图片裁成圆形显示（头像），外圈描一道 strokeWidth 像素的白边
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	private int mStrokeWidth;

	public CircleBitmapDisplayer(int strokeWidth) {
		mStrokeWidth = strokeWidth;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// The circle's diameter is the shorter side. For example, a 200x120 bitmap gives a 120x120
		// output.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// 取中间的正方形
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the shader so the centre square is drawn. For 200x120 the offset is -(200-120)/2
		// = -40 on x and 0 on y.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		Canvas canvas = new Canvas(circle);
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		if (mStrokeWidth > 0) {
			Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setColor(Color.WHITE);
			stroke.setStrokeWidth(mStrokeWidth);
			// Pulls the ring in by half the stroke width so it is not clipped at the bitmap's
			// edge. With width 4 and size 120, the ring radius is 60 - 2 = 58.
			canvas.drawCircle(radius, radius, radius - mStrokeWidth / 2f, stroke);
		}
		imageAware.setImageBitmap(circle);
	}
}
