/*
 * Shows a full-width popup with three text options: take a photo, pick an image from the album, or
 * cancel. Each option goes through onClick: the album choice starts an image picker and the photo
 * choice starts the camera, both through startActivityForResult on the hosting Activity with the
 * request codes defined here. The photo target's URI and a path are kept in static fields so the
 * Activity can read them when the result arrives.
 */
package com.bellenor.fitness.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellenor.fitness.R;
import com.bellenor.fitness.constant.PlanApplication;

import java.io.File;
import java.io.IOException;

public class SelectImageDialog extends PopupWindow implements OnClickListener{
	private TextView mTakePhoto;
	private TextView mFromAlbum;
	private TextView mCancel;
	private Context mContext;
	/**
	 * Null until the first take-photo click; then the file URI the camera was told to write to.
	 */
	public static Uri mImageUri = null;
	public static final int PHOTO_ALBUM = 1;
	public static final int PHOTO_TAKEPHOTO = 2;
	public static final int PHOTO_CLIPIMAGE = 3;
	public static final int PHOTO_CLIP_RESULT = 4;
	/**
	 * Set on each take-photo click to a file under PlanApplication.appImageDir.
	 */
	public static String mPath = null;
	
	/**
	 * The context must be an Activity, because both actions cast it to start activities for a
	 * result.
	 */
	public SelectImageDialog(Context context) {
		super(context);
		setAnimationStyle(R.style.dialogWindowAnim);
		this.mContext = context;
		initView();
	}

	private void initView() {
		
	   LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_select_image, null);
		
		mTakePhoto = (TextView) view.findViewById(R.id.tv_take_photo);
		mFromAlbum = (TextView) view.findViewById(R.id.tv_from_album);
		mCancel = (TextView) view.findViewById(R.id.tv_cancel);
		mTakePhoto.setOnClickListener(this);
		mFromAlbum.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		this.setContentView(view);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// Sets a background drawable so the focusable popup can be dismissed by touches outside it
		// and by the back key.
		this.setBackgroundDrawable(new ColorDrawable());
	    this.setTouchable(true);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.tv_take_photo:
			onTakePhoto();
			break;
		case R.id.tv_from_album:
			onFromAlbum();
			break;
		case R.id.tv_cancel:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	private void onFromAlbum() {
		Intent intent=new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		((Activity) mContext).startActivityForResult(intent, PHOTO_ALBUM);
		this.dismiss();
	}

	private void onTakePhoto() {
		File outputImage = new File(Environment
				.getExternalStorageDirectory(), "plan_header.jpg");
		mPath = PlanApplication.appImageDir + "/plan_header.jpg";
		// Deleting and then creating the file leaves an empty file at the fixed name, so each
		// capture replaces the previous one.
		if(outputImage.exists()){
			outputImage.delete();
		}
		try {
			outputImage.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mImageUri = Uri.fromFile(outputImage);
		Intent data = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full image to mImageUri rather than
		// returning it in the result; unlike the album choice, this path leaves the popup open.
		data.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		((Activity) mContext).startActivityForResult(data, PHOTO_TAKEPHOTO);
	}

}
