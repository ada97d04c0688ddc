/*
 * Loads the text of the raw service resource into a TextView and closes when the complete text is
 * tapped. initData must run before initView so that initView has the string to show.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellenor.fitness.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ProtocolActivity extends BaseActivity
{
  private TextView m_tvComplete;
  private TextView m_tvContent;
  private String m_strContent;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_protocol);
    initData();
    initView();
  }

  private void initView()
  {
    this.m_tvComplete = (TextView)findViewById(R.id.tv_complete);
    this.m_tvContent = (TextView)findViewById(R.id.tv_protocol_content);
    this.m_tvContent.setText(this.m_strContent);
    this.m_tvComplete.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        ProtocolActivity.this.finish();
      }
    });
    m_tvContent.setText(this.m_strContent);
  }


  private void initData()
  {
    // If reading fails, m_strContent is null and the TextView receives null text.
    this.m_strContent = getFromRaw(R.raw.service);
  }

  // Reads a raw resource into one string; line breaks are dropped.
  private String getFromRaw(int resId)
  {
    // Lines are joined with no separator, so "ab" followed by "cd" becomes "abcd"; any exception
    // is printed and null is returned.
    try
    {
      InputStreamReader inputReader = new InputStreamReader(getResources().openRawResource(resId));
      BufferedReader bufReader = new BufferedReader(inputReader);
      String line = "";
      String result = "";
      while ((line = bufReader.readLine()) != null)
      result += line;

      inputReader.close();
      return result;
    } catch (Exception e) {
      e.printStackTrace(); }
    return null;
  }
}
