/*
 * Displays the activity_takephoto_intro layout and nothing else: it reads no extras and attaches
 * no listeners.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bellenor.fitness.R;

public class TakephotoIntroActivity extends BaseActivity
{
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_takephoto_intro);
  }
}
