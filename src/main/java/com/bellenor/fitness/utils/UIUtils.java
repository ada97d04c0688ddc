/*
 * Starts activities from any Context, with optional extras. Shows toasts through
 * PlanApplication.instance, so no activity is needed.
 */
package com.bellenor.fitness.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bellenor.fitness.constant.PlanApplication;

public class UIUtils {

	public static void openActivity(Context context, Class<?> cls) {
		openActivity(context, cls, null);
	}

	public static void openActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void showShortToast(String msg) {
		Toast.makeText(PlanApplication.instance, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String msg) {
		Toast.makeText(PlanApplication.instance, msg, Toast.LENGTH_LONG).show();
	}
}
