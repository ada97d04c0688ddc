/*
 * Exercises components no screen path reaches, each in isolation. It covers a chat attachment
 * download in ShowNormalFileActivity, listener wiring in OkDialog and PlayPauseDialog, the empty
 * call screens, Fast2Blur on fresh and decoded bitmaps, and the JSON handler and REST client
 * against a local HttpServer. Recorder turns each PlanJsonResponseHandler callback into one line
 * of text. A single list comparison then checks which callbacks ran, with what arguments and in
 * what order.
 */
package com.bellenor.fitness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.bellenor.fitness.activity.ShowNormalFileActivity;
import com.bellenor.fitness.activity.VideoCallActivity;
import com.bellenor.fitness.activity.VoiceCallActivity;
import com.bellenor.fitness.dialog.OkDialog;
import com.bellenor.fitness.dialog.PlayPauseDialog;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.easemob.chat.FileMessageBody;
import com.loopj.android.http.RequestParams;
import com.ralrelia.fastblur.Fast2Blur;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Parts no flow of the app reaches: chat file download, the dialogs, call screens, blur, network helpers. */
public class OtherTest extends AppTestBase {

	/**
	 * Packs a FileMessageBody with the remote URL and the local target path under the "msgbody"
	 * extra, where the activity reads it.
	 */
	private Intent fileIntent(String remote, File local) {
		return new Intent(app(), ShowNormalFileActivity.class)
				.putExtra("msgbody", new FileMessageBody(remote, local.getPath(), "s3cret"));
	}

	@Test
	public void chatFileIsDownloadedOpenedInViewerAndScreenCloses() throws Exception {
		File local = new File(app().getCacheDir(), "chat/plan1.png");
		// The remote URL points at the test server's files path.
		ShowNormalFileActivity a = start(ShowNormalFileActivity.class, fileIntent(server.getBase() + "/files/plan1.png", local));
		// The screen finishes itself once the download ends, so isFinishing marks the end in both
		// the success and failure cases.
		waitFor(a::isFinishing);
		assertEquals(100, ((ProgressBar) a.findViewById(R.id.progressBar)).getProgress());
		// The saved bytes must equal the fixture file on disk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/plan1.png").toPath()), Files.readAllBytes(local.toPath()));
		// After saving, the screen opens the file in a viewer, with a file Uri and the MIME type
		// taken from the .png name.
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
		assertEquals("image/png", view.getType());
	}

	@Test
	public void failedDownloadDeletesPartialFileAndToastsReason() throws Exception {
		File local = new File(app().getCacheDir(), "missing.pdf");
		// A three-byte file stands in for a partial download that the failure must remove.
		Files.write(local.toPath(), new byte[] { 1, 2, 3 });
		ShowNormalFileActivity a = start(ShowNormalFileActivity.class, fileIntent(server.getBase() + "/files/missing.pdf", local));
		waitFor(a::isFinishing);
		assertFalse(local.exists());
		// The toast is the failure string resource with the HTTP status appended; no viewer is
		// started.
		assertEquals(a.getString(R.string.Failed_to_download_file) + "HTTP 404", lastToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void okDialogShowsTitleAndBodyTapGoesToListenerOrCloses() {
		// Any started activity serves as the dialog's context.
		Activity a = start(VoiceCallActivity.class, null);
		OkDialog d = new OkDialog(a, R.style.dialog_no_frame, "已保存");
		d.show();
		assertEquals("已保存", text(d.getWindow().getDecorView(), R.id.tv_okdialog_title));
		List<Object> got = new ArrayList<>();
		// The listener receives the dialog and the clicked view id.
		d.setListener((dialog, id) -> Collections.addAll(got, dialog, id));
		click(d.getWindow().getDecorView(), R.id.tv_okdialog_body);
		assertEquals(Arrays.asList(d, R.id.tv_okdialog_body), got);
		// While a listener is set, the body tap goes only to it and the dialog stays open.
		assertTrue(d.isShowing());
		d.setListener(null);
		// With the listener cleared, the same tap dismisses the dialog.
		click(d.getWindow().getDecorView(), R.id.tv_okdialog_body);
		assertFalse(d.isShowing());
	}

	@Test
	public void playPauseDialogIsFullScreenUncancellableAndReportsEachPress() {
		Activity a = start(VideoCallActivity.class, null);
		PlayPauseDialog p = new PlayPauseDialog();
		List<Integer> got = new ArrayList<>();
		// Each press listener records the id of the view it was fired for.
		p.setOnPlayListener(got::add);
		p.setOnNextListener(got::add);
		p.setOnPreListener(got::add);
		p.setOnMusicListener(got::add);
		// Only the close listener dismisses, so the dialog stays up for the four presses before
		// it.
		p.setOnCloseListener(id -> { got.add(id); p.dismiss(); });
		p.show(a.getFragmentManager(), "play");
		// Runs the pending show transaction now, so getDialog() is not null below.
		a.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = p.getDialog();
		assertTrue(d.isShowing());
		assertEquals(R.style.dialog_full_transport, p.getTheme());
		assertFalse(p.isCancelable());
		assertTrue((d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, d.getWindow().getAttributes().width);
		// The dialog is not cancelable, so a back press leaves it showing.
		d.onBackPressed();
		assertTrue(d.isShowing());
		View root = d.getWindow().getDecorView();
		int[] ids = { R.id.iv_play, R.id.iv_next, R.id.iv_pre, R.id.iv_music, R.id.iv_close };
		for (int id : ids)
			click(root, id);
		// One entry per press, in press order, shows each button reaches its own listener.
		assertEquals(Arrays.asList(R.id.iv_play, R.id.iv_next, R.id.iv_pre, R.id.iv_music, R.id.iv_close), got);
		assertFalse(d.isShowing());
	}

	@Test
	public void callScreensOpenEmpty() {
		for (Class<? extends Activity> c : Arrays.asList(VoiceCallActivity.class, VideoCallActivity.class)) {
			Activity a = start(c, null);
			assertFalse(a.isFinishing());
			// The content frame has no child view, so these screens set no layout.
			assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
		}
	}

	@Test
	public void fastBlurGradesASharpEdgeInPlaceAlsoOnDecodedImmutableBitmaps() {
		// A 20×6 bitmap with red in columns 0 to 9 and blue in columns 10 to 19 gives one sharp
		// vertical edge.
		Bitmap b = Bitmap.createBitmap(20, 6, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 6; y++)
				b.setPixel(x, y, x < 10 ? 0xFFFF0000 : 0xFF0000FF);
		// buildFast returns a different bitmap, and the original stays unblurred, as the check
		// below shows.
		Bitmap fast = Fast2Blur.buildFast(b, 3);
		assertNotEquals(b, fast);
		assertEquals(0xFF0000FF, b.getPixel(10, 0)); // a mutable original is left as it was
		List<Bitmap> blurred = new ArrayList<>(Collections.singletonList(fast));
		for (Bitmap.Config config : Arrays.asList(Bitmap.Config.ARGB_8888, Bitmap.Config.RGB_565)) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// An immutable copy is compressed to PNG and decoded again, which yields an immutable
			// bitmap in the chosen config.
			b.copy(config, false).compress(Bitmap.CompressFormat.PNG, 100, png);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inPreferredConfig = config;
			Bitmap decoded = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size(), o);
			assertFalse(decoded.isMutable());
			assertEquals(config, decoded.getConfig());
			// buildNormal must blur the immutable decoded bitmap in place, since its return value
			// is ignored and the bitmap itself is checked.
			Fast2Blur.buildNormal(decoded, 3); // as PlanListAdapter blurs the bitmap ImageLoader hands it
			blurred.add(decoded);
		}
		for (Bitmap r : blurred) {
			// Columns 0 and 19 are at least nine columns from the edge, so blurring with 3 leaves
			// them pure red and pure blue.
			assertEquals(0xFFFF0000, r.getPixel(0, 2));
			assertEquals(0xFF0000FF, r.getPixel(19, 2));
			// Columns 9 and 10 straddle the edge, so both must show a mix while staying fully
			// opaque.
			int left = r.getPixel(9, 2), right = r.getPixel(10, 2);
			assertEquals(0xFF, left >>> 24);
			assertEquals(0xFF, right >>> 24);
			int red = (left >> 16) & 0xff;
			assertTrue(red > 0 && red < 0xff); // in-between at the edge
			assertTrue(red > ((right >> 16) & 0xff)); // red fades across the edge
			assertTrue((left & 0xff) > 0 && (right & 0xff) < 0xff); // blue reaches into red and back
		}
	}

	/** Records the handler's callbacks as text. */
	static class Recorder extends PlanJsonResponseHandler<Bean> {
		/**
		 * Filled in callback order, and read by the tests after the calls arrive.
		 */
		final List<String> calls = new ArrayList<>();

		Recorder() {
			super(Bean.class);
		}

		@Override
		public void success(int errno, Bean response, String rawResponse) {
			// Prints the name of the response object the handler passes on, or null when there is
			// none.
			calls.add("success " + errno + " " + (response == null ? null : response.name));
		}

		@Override
		public void error(int httpStatusCode, int errno, String errmsg, String usermsg) {
			calls.add("error " + httpStatusCode + " " + errno + " " + errmsg + " " + usermsg);
		}

		@Override
		public void failure(int httpStatusCode, Throwable exception) {
			calls.add("failure " + httpStatusCode + " " + exception.getMessage());
		}
	}

	/**
	 * Its one field receives the name value from the response JSON in the REST test.
	 */
	static class Bean {
		String name;
	}

	@Test
	public void jsonHandlerSortsAnswersIntoSuccessErrorAndFailure() {
		Recorder r = new Recorder();
		Bean bean = new Bean();
		bean.name = "b";
		// All of these bodies come with status 200 and the same prepared Bean. Nine 200 bodies,
		// one 500 and one failure give eleven inputs but only nine recorded calls, so two of the
		// 200 bodies produce no callback.
		for (String raw : new String[] { "{\"errno\":0}", "{\"errno\":3}", "{\"errno\":-2}",
				"{\"error\":{\"errno\":5,\"errmsg\":\"e\",\"usermsg\":\"u\"},\"errno\":0}", "{\"error\":{\"errno\":5}}",
				"{\"message\":\"ok\"}", "{\"message\":\"busy\"}", "{}", "not json" })
			r.onSuccess(200, null, raw, bean);
		// A 500 status becomes an error with -204 even when the body reports errno 0.
		r.onSuccess(500, null, "{\"errno\":0}", bean);
		r.onFailure(404, null, new Exception("gone"), "", null);
		// Positive and zero errno values are successes carrying the passed Bean. A negative errno,
		// or an error object with a message, becomes an error, and one success carries 200 in its
		// errno slot.
		assertEquals(Arrays.asList("success 0 b", "success 3 b", "error 200 -2 null null", "error 200 5 e u",
				"error 200 -4 Exception Error 程序出现异常", "success 200 b",
				"error 200 -4 Exception Error 程序出现异常", "error 500 -204 Request network failure 请求网络失败", "failure 404 gone"), r.calls);
	}

	@Test
	public void restClientPostsJsonBodyAndFormParams() throws Exception {
		// Synchronized because the server's handler thread adds entries while the test thread
		// reads them.
		List<String> seen = Collections.synchronizedList(new ArrayList<>());
		// Port 0 picks a free port. The handler records each request's Content-Type and body, then
		// answers with a JSON body holding errno 0 and a name.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			seen.add(ex.getRequestHeaders().getFirst("Content-Type") + " | "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] out = "{\"errno\":0,\"name\":\"张三\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(out);
			}
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
			// A null map still gives an empty JSON object.
			assertEquals("{}", PlanHttpRestClient.bodyJson(null));
			String body = PlanHttpRestClient.bodyJson(Collections.singletonMap("uid", "7"));
			assertEquals("{\"uid\":\"7\"}", body);
			Recorder r = new Recorder();
			// Posting a String sends it as a JSON body. The callback comes later, so the test
			// waits for the first recorded call.
			PlanHttpRestClient.getInstance().post(app(), url, body, r);
			waitFor(() -> r.calls.size() == 1);
			RequestParams params = new RequestParams();
			params.put("phone", PHONE);
			// Posting RequestParams sends a form-encoded body to the same URL.
			PlanHttpRestClient.getInstance().post(app(), url, params, r);
			waitFor(() -> r.calls.size() == 2);
			assertEquals(Arrays.asList("success 0 张三", "success 0 张三"), r.calls);
			assertEquals("application/json; charset=UTF-8 | {\"uid\":\"7\"}", seen.get(0));
			assertEquals("application/x-www-form-urlencoded; charset=UTF-8 | phone=" + PHONE, seen.get(1));
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			http.stop(0);
		}
	}
}
