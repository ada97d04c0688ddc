/*
 * Lets the user crop the image whose URI arrives in the launching Intent to a fixed 400 by 400
 * square, then publishes the saved file path. onCreate reads the URI, binds the views, and loads a
 * scaled bitmap into ClipImageLayout. Once the layout is first measured, paddings are set so the
 * crop frame sits centred. Saving clips at mWidth by mHeight, writes the bitmap, posts an
 * EventUserHeader carrying its path on the EventBus, and closes.
 */
package com.bellenor.fitness.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.bellenor.fitness.R;
import com.bellenor.fitness.clipimage.ClipImageLayout;
import com.bellenor.fitness.eventbus.EventUserHeader;
import com.bellenor.fitness.utils.BitmapUtils;
import com.bellenor.fitness.utils.ImageUtils;

import de.greenrobot.event.EventBus;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ClipImageAcvitivy";

	private Button m_btnSave;
	private Button m_btnCancel;

	private ClipImageLayout m_clClipLayout;

	// 图片uri地址
	private Uri mImageUri;

	private int mWidth = 400;
	private int mHeight = 400;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		mImageUri = getIntent().getData();
		initView();
		initData();
	}

	private void initView() {
		m_btnSave = (Button) findViewById(R.id.btn_clipimage_save);
		m_btnCancel = (Button) findViewById(R.id.btn_clipimage_cancel);

		m_clClipLayout = (ClipImageLayout) findViewById(R.id.cl_clipImage_layout);

		m_clClipLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Width and height are zero until layout has run, which is why the padding
						// waits for this callback.
						int m_clClipLayoutWidth = m_clClipLayout.getWidth();
						int m_clClipLayoutHeight = m_clClipLayout.getHeight();

						// Removed at once so later layout passes do not recompute the padding.
						m_clClipLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						// Half the spare space on each side centres the frame; for example, a 1080
						// px wide layout gives (1080 - 400) / 2 = 340 px per side.
						m_clClipLayout
								.setHorizontalPadding((m_clClipLayoutWidth - mWidth) / 2);
						m_clClipLayout
								.setVerticalPadding((m_clClipLayoutHeight - mHeight) / 2);

					}
				});

		m_btnSave.setOnClickListener(this);
		m_btnCancel.setOnClickListener(this);
	}

	private void initData() {
		// 读取图片
		String path = ImageUtils.getRealPathFromURI(this, mImageUri);
		Bitmap bmp = BitmapUtils.getScaleBitmap(path);
		// If the bitmap could not be loaded, the clip layout is left without an image.
		if (bmp != null) {
			m_clClipLayout.setImageBitmap(bmp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clipimage_cancel:
			onCancel();
			break;
		case R.id.btn_clipimage_save:
			onSave();
			break;
		default:
			break;
		}
	}

	private void onCancel() {
		finish();
	}

	private void onSave() {
		// Crops at the same mWidth by mHeight that the padding was built around, so the result
		// matches the on-screen frame.
		String path = ImageUtils.saveBitmap(m_clClipLayout.clip(mWidth, mHeight));
		EventUserHeader event = new EventUserHeader(path);
		EventBus.getDefault().post(event);
		finish();
	}
}
