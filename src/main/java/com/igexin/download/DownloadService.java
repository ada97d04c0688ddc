/*
 * Mirrors download rows from a content provider into an index-addressed list of DownloadInfo
 * entries and decides when each entry may run. insertRow builds an entry from every cursor column
 * and updateRow refreshes an existing one in place. Both then apply network, wifi and readiness
 * checks. When those pass, they either start a g thread or, if the number of provider rows with
 * status 192 has reached the given limit, write status 190. Work begins only through onStart,
 * which calls scheduleUpdate to start a single f thread; scheduleUpdate and scanMediaFile
 * synchronize on the service itself.
 */
package com.igexin.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class DownloadService extends Service
{
  static boolean sDebug = false;
  private d mObserver;
  /**
   * Holds DownloadInfo entries at the positions callers use. insertRow adds at a given index and
   * removeDownload removes one, so every index argument must already point into this list.
   */
  ArrayList mDownloads;
  f mUpdateThread;
  /**
   * scheduleUpdate sets this under the service's lock on every request, even when the thread
   * already exists.
   */
  boolean mUpdatePending;
  e mHelper;
  boolean mStarted;
  /**
   * Held as a plain Object and used only through reflection in scanMediaFile; onCreate resets it
   * to null.
   */
  Object mMediaScanner;
  /**
   * Scratch buffers that getStringValue reuses across calls; mNewBuffer is created lazily at 128
   * chars.
   */
  CharArrayBuffer mOldBuffer;
  CharArrayBuffer mNewBuffer;

  private long getRestartDelay(int index, long now)
  {
    // Returns -1 for completed rows, 0 when the entry may run at once, and otherwise the
    // milliseconds left until restartTime(). Only status 193 with at least one failure waits:
    // restartTime 5000 with now 3000 gives 2000, while now 6000 gives 0.
    DownloadInfo info = (DownloadInfo)this.mDownloads.get(index);
    long delay;
    if (Downloads.isStatusCompleted(info.mStatus))
      delay = -1L;
    else if (info.mStatus != 193)
      delay = 0L;
    else if (info.mNumFailed == 0)
      delay = 0L;
    else
    {
      long restartTime = info.restartTime();
      delay = restartTime <= now ? 0L : restartTime - now;
    }
    return delay;
  }

  // Returns the old string if the column still holds the same text, otherwise the column's value.
  private String getStringValue(String oldValue, Cursor cursor, String columnName)
  {
    // A null old value or a length mismatch goes straight to getString. Otherwise the column is
    // copied into mNewBuffer and compared with the old text char by char from the end, so
    // unchanged text returns the same String instance and changed text builds a new String from
    // the copied chars.
    int column = cursor.getColumnIndexOrThrow(columnName);
    if (oldValue == null)
      return cursor.getString(column);
    if (this.mNewBuffer == null)
      this.mNewBuffer = new CharArrayBuffer(128);
    cursor.copyStringToBuffer(column, this.mNewBuffer);
    int length = this.mNewBuffer.sizeCopied;
    if (length != oldValue.length())
      return cursor.getString(column);
    if (this.mOldBuffer == null || this.mOldBuffer.sizeCopied < length)
      this.mOldBuffer = new CharArrayBuffer(length);
    char[] oldChars = this.mOldBuffer.data;
    char[] newChars = this.mNewBuffer.data;
    oldValue.getChars(0, length, oldChars, 0);
    for (int pos = length - 1; pos >= 0; pos--)
    {
      if (oldChars[pos] != newChars[pos])
        return new String(newChars, 0, length);
    }
    return oldValue;
  }

  final void scheduleUpdate()
  {
    // Only a call made while mUpdateThread is null creates and starts an f; any other call just
    // raises mUpdatePending.
    synchronized (this)
    {
      this.mUpdatePending = true;
      if (this.mUpdateThread == null)
      {
        this.mUpdateThread = new f(this);
        this.mUpdateThread.start();
      }
    }
  }

  final void insertRow(Cursor cursor, int index, boolean networkAvailable, boolean networkRoaming, long now)
  {
    int statusColumn = cursor.getColumnIndexOrThrow("status");
    int numFailedColumn = cursor.getColumnIndexOrThrow("numfailed");
    // the "method" column packs the retry delay (low 28 bits) and the redirect count (high bits)
    int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
    // For example, method 0x20000005 gives a retry value of 5 and a redirect count of 2; if the
    // top bit is set, >> keeps the sign and the count comes out negative.
    DownloadInfo info = new DownloadInfo(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("uri")), cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("hint")), cursor.getString(cursor.getColumnIndexOrThrow("_data")), cursor.getString(cursor.getColumnIndexOrThrow("mimetype")), cursor.getInt(cursor.getColumnIndexOrThrow("destination")), cursor.getInt(cursor.getColumnIndexOrThrow("visibility")), cursor.getInt(cursor.getColumnIndexOrThrow("control")), cursor.getInt(statusColumn), cursor.getInt(numFailedColumn), method & 0xFFFFFFF, method >> 28, cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")), cursor.getLong(cursor.getColumnIndexOrThrow("createmod")), cursor.getString(cursor.getColumnIndexOrThrow("extras")), cursor.getString(cursor.getColumnIndexOrThrow("cookiedata")), cursor.getString(cursor.getColumnIndexOrThrow("useragent")), cursor.getString(cursor.getColumnIndexOrThrow("referer")), cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")), cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes")), cursor.getString(cursor.getColumnIndexOrThrow("etag")), cursor.getString(cursor.getColumnIndexOrThrow("data_1")), cursor.getString(cursor.getColumnIndexOrThrow("data_2")), cursor.getString(cursor.getColumnIndexOrThrow("data_3")), cursor.getString(cursor.getColumnIndexOrThrow("data_4")), cursor.getString(cursor.getColumnIndexOrThrow("data_5")), cursor.getString(cursor.getColumnIndexOrThrow("data_6")), cursor.getString(cursor.getColumnIndexOrThrow("data_7")), cursor.getString(cursor.getColumnIndexOrThrow("data_8")), cursor.getString(cursor.getColumnIndexOrThrow("data_9")), cursor.getLong(cursor.getColumnIndexOrThrow("data_10")), cursor.getInt(cursor.getColumnIndexOrThrow("iswebicon")), cursor.getInt(cursor.getColumnIndexOrThrow("scanned")) == 1);
    // The entry is stored before any start decision, so it stays in mDownloads even when nothing
    // is started.
    this.mDownloads.add(index, info);
    // Three gates must all pass: canUseNetwork, the wifi rule (a row whose mData9 is "wifi" also
    // needs h.b(this) to return true) and isReadyToStart(now).
    if (info.canUseNetwork(networkAvailable, networkRoaming) && (!"wifi".equals(info.mData9) || h.b(this)) && info.isReadyToStart(now))
    {
      // Below the limit, a new g thread is started unless the entry is already marked active. At
      // or above the limit the row is set to status 190 instead, and the provider is written only
      // if the status differs.
      if (canStartDownload(SdkDownLoader.a))
      {
        if (!info.mHasActiveThread)
        {
          // The provider write is skipped when the row already holds 192, so an unchanged status
          // causes no update.
          if (info.mStatus != 192)
          {
            info.mStatus = 192;
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(info.mStatus));
            getContentResolver().update(ContentUris.withAppendedId(Downloads.a, info.mId), values, null, null);
          }
          g thread = new g(this, info);
          // mHasActiveThread is set before start(), so a later insertRow or updateRow for the same
          // entry will not launch a second thread.
          info.mHasActiveThread = true;
          thread.start();
          info.mNotice = false;
        }
      }
      else if (info.mStatus != 190)
      {
        info.mStatus = 190;
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(info.mStatus));
        getContentResolver().update(ContentUris.withAppendedId(Downloads.a, info.mId), values, null, null);
      }
    }
  }

  private boolean canStartDownload(int count)
  {
    boolean flag;
    // Counts provider rows whose status is 192, the value written when a thread starts; with a
    // limit of 2 and one such row it returns true. A null cursor yields false, so nothing starts.
    Cursor cursor = getContentResolver().query(Downloads.a, new String[] { "_id" }, "status == '192'", null, null);
    if (cursor != null)
    {
      flag = cursor.getCount() < count;
      cursor.close();
    }
    else
    {
      flag = false;
    }
    return flag;
  }

  private boolean scanMediaFile(Cursor cursor, int index)
  {
    DownloadInfo info = (DownloadInfo)this.mDownloads.get(index);
    synchronized (this)
    {
      if (this.mMediaScanner != null)
      {
        // scanFile(String, String) is looked up and invoked by reflection. Any exception,
        // including a missing method, is swallowed, and the method returns false without marking
        // the entry scanned.
        try
        {
          this.mMediaScanner.getClass().getMethod("scanFile", String.class, String.class).invoke(this.mMediaScanner, info.mFileName, info.mMimeType);
          info.mMediaScanned = true;
          // With a null cursor only the in-memory flag is set; otherwise the scanned column of the
          // cursor's current _id row is set to 1.
          if (cursor != null)
          {
            ContentValues values = new ContentValues();
            values.put("scanned", Integer.valueOf(1));
            getContentResolver().update(ContentUris.withAppendedId(Downloads.a, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), values, null, null);
          }
          return true;
        }
        catch (Exception ignored)
        {
        }
      }
      return false;
    }
  }

  private boolean isScannable(String mimeType)
  {
    return true;
  }

  final void removeDownload(int index)
  {
    DownloadInfo info = (DownloadInfo)this.mDownloads.get(index);
    // An entry with status 192 is only relabelled 490 in memory and its file is kept; otherwise a
    // file with a non-zero destination and a known name is deleted. Either way the entry leaves
    // the list, which shifts every later index down by one.
    if (info.mStatus == 192)
      info.mStatus = 490;
    else if (info.mDestination != 0 && info.mFileName != null)
      new File(info.mFileName).delete();
    this.mDownloads.remove(index);
  }

  final void updateRow(Cursor cursor, int index, boolean networkAvailable, boolean networkRoaming, long now)
  {
    DownloadInfo info = (DownloadInfo)this.mDownloads.get(index);
    int statusColumn = cursor.getColumnIndexOrThrow("status");
    int numFailedColumn = cursor.getColumnIndexOrThrow("numfailed");
    // Refreshes the entry in place, and string columns go through getStringValue. Unlike
    // insertRow, data_1 to data_10, iswebicon and scanned are not re-read, so mData9 keeps the
    // value read at insertion.
    info.mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    info.mUri = getStringValue(info.mUri, cursor, "uri");
    info.mNoIntegrity = cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")) == 1;
    info.mHint = getStringValue(info.mHint, cursor, "hint");
    info.mFileName = getStringValue(info.mFileName, cursor, "_data");
    info.mMimeType = getStringValue(info.mMimeType, cursor, "mimetype");
    info.mDestination = cursor.getInt(cursor.getColumnIndexOrThrow("destination"));
    info.mVisibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
    synchronized (info)
    {
      // mControl is the only field assigned while holding the entry's own monitor.
      info.mControl = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
    }
    info.mStatus = cursor.getInt(statusColumn);
    info.mNumFailed = cursor.getInt(numFailedColumn);
    int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
    info.mRetryAfter = (method & 0xFFFFFFF);
    info.mRedirectCount = (method >> 28);
    info.mLastMod = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
    info.mCreateMod = cursor.getLong(cursor.getColumnIndexOrThrow("createmod"));
    info.mCookies = getStringValue(info.mCookies, cursor, "cookiedata");
    info.mExtras = getStringValue(info.mExtras, cursor, "extras");
    info.mUserAgent = getStringValue(info.mUserAgent, cursor, "useragent");
    info.mReferer = getStringValue(info.mReferer, cursor, "referer");
    info.mTotalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
    info.mCurrentBytes = cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes"));
    info.mETag = getStringValue(info.mETag, cursor, "etag");
    // Uses the same gates as insertRow but with isReadyToRestart. When a thread starts, status 192
    // is written unconditionally, whereas insertRow skips an unchanged status.
    if (info.canUseNetwork(networkAvailable, networkRoaming) && (!"wifi".equals(info.mData9) || h.b(this)) && info.isReadyToRestart(now))
    {
      if (canStartDownload(SdkDownLoader.a))
      {
        if (!info.mHasActiveThread)
        {
          info.mStatus = 192;
          ContentValues values = new ContentValues();
          values.put("status", Integer.valueOf(info.mStatus));
          getContentResolver().update(ContentUris.withAppendedId(Downloads.a, info.mId), values, null, null);
          g thread = new g(this, info);
          info.mHasActiveThread = true;
          thread.start();
          info.mNotice = false;
        }
      }
      else if (info.mStatus != 190)
      {
        info.mStatus = 190;
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(info.mStatus));
        getContentResolver().update(ContentUris.withAppendedId(Downloads.a, info.mId), values, null, null);
      }
    }
  }

  final boolean hasMediaScanner()
  {
    return this.mMediaScanner != null;
  }

  final boolean hasCompletionNotification(int index)
  {
    return ((DownloadInfo)this.mDownloads.get(index)).hasCompletionNotification();
  }

  final boolean needsMediaScan(int index)
  {
    DownloadInfo info = (DownloadInfo)this.mDownloads.get(index);
    return (!info.mMediaScanned) && (info.mDestination == 0) && (Downloads.isStatusSuccess(info.mStatus)) && (!isScannable(info.mMimeType));
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Binding always throws, so the service is reached only through start requests handled in
    // onStart.
    throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    try
    {
      this.mDownloads = ((ArrayList)Class.forName("com.google.android.collect.Lists").getMethod("newArrayList").invoke(null));
    }
    catch (Exception e)
    {
      // 隐藏的 Lists 不可用时用普通的列表
      this.mDownloads = new ArrayList();
    }
    this.mObserver = new d(this);
    // notifyForDescendants is true, so changes under descendant URIs also reach mObserver;
    // onDestroy unregisters this same instance.
    getContentResolver().registerContentObserver(Downloads.a, true, this.mObserver);
    this.mMediaScanner = null;
    this.mStarted = false;
    this.mHelper = new e(this);
  }

  @Override
  public void onDestroy()
  {
    getContentResolver().unregisterContentObserver(this.mObserver);
    super.onDestroy();
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
    super.onStart(intent, startId);
    // Every start request, repeated ones included, funnels into scheduleUpdate.
    scheduleUpdate();
  }
}
