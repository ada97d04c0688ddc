/*
 * Robolectric tests that drive the account screens through their views. They check the outcome in
 * the "config" preferences, the chat manager's current user, toasts, started activities and the
 * test server, which is reached through api and server.lastCode. Each test begins at
 * SplashActivity or a direct start, steps through screens with next, and uses waitFor for answers
 * that arrive asynchronously.
 */
package com.bellenor.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bellenor.fitness.activity.AllPlanActivity;
import com.bellenor.fitness.activity.ClipImageActivity;
import com.bellenor.fitness.activity.GuideActivity;
import com.bellenor.fitness.activity.GuideActivityEx;
import com.bellenor.fitness.activity.LoginActivity;
import com.bellenor.fitness.activity.MainActivity;
import com.bellenor.fitness.activity.RegisterActivity;
import com.bellenor.fitness.activity.SettingActivity;
import com.bellenor.fitness.activity.SplashActivity;
import com.bellenor.fitness.utils.CommonUtis;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.wxapi.WXEntryActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The account screens from the app's start: log in, register, auto-login, WeChat login, log out. */
public class AccountTest extends AppTestBase {

	@Test
	public void loginFromGuideOpensMainLoggedIn() throws Exception {
		// Fresh install: splash, then the extended guide, then the login button.
		LoginActivity login = guideEx(R.id.btn_guide_login, LoginActivity.class);
		View button = login.findViewById(R.id.tv_login_login);
		// Password first, then phone, so the button must react to changes in either field. A
		// ten-digit phone or a five-character password keeps it disabled.
		type(login, R.id.et_login_passwd, PASSWORD);
		type(login, R.id.et_login_phone, "1380000000");
		assertFalse(button.isEnabled());
		type(login, R.id.et_login_phone, PHONE);
		assertTrue(button.isEnabled());
		type(login, R.id.et_login_passwd, "12345");
		assertFalse(button.isEnabled());
		type(login, R.id.et_login_passwd, PASSWORD);
		assertTrue(button.isEnabled());
		click(login.getWindow().getDecorView(), R.id.tv_login_login);

		MainActivity main = next(MainActivity.class);
		assertTrue(login.isFinishing());
		// The password is stored as its SHA-1 hex, not as typed; uid, nickname and name come from
		// the server's seed user.
		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("isLogined", false));
		assertEquals(PHONE, p.getString("username", null));
		assertEquals(CommonUtis.shaEncode(PASSWORD), p.getString("password", null));
		assertEquals(1, p.getInt("uid", 0));
		assertEquals("健身小白", p.getString("nicker", null));
		assertEquals("张三", p.getString("name", null));
		// The chat session uses the phone number as its user name.
		assertEquals(PHONE, EMChatManager.getInstance().getCurrentUser());
		assertLoggedIn(main, "健身小白");
	}

	@Test
	public void loginRefusedToastsUsermsgAndStays() {
		LoginActivity login = guideEx(R.id.btn_guide_login, LoginActivity.class);
		type(login, R.id.et_login_phone, PHONE);
		type(login, R.id.et_login_passwd, "654321");
		click(login.getWindow().getDecorView(), R.id.tv_login_login);
		// The server's refusal text is shown as a toast.
		waitFor(() -> "用户名或密码错误".equals(lastToast()));
		assertFalse(login.isFinishing());
		// No screen was started.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(prefs().getBoolean("isLogined", false));
	}

	@Test
	public void loginRefusedByChatToastsAndStays() throws Exception {
		String phone = "13900000002";
		// Registers the phone with the app server, then gives the chat account a different
		// password. The app login then succeeds while the chat login fails.
		api("Verify/getVerifyCode", "{\"phone\":\"" + phone + "\"}");
		api("User/register", "{\"username\":\"" + phone + "\",\"password\":\"" + CommonUtis.shaEncode(PASSWORD)
				+ "\",\"verifycode\":\"" + server.lastCode(phone) + "\",\"nicker\":\"新人\"}");
		EMChatManager.getInstance().createAccountOnServer(phone, "other");
		LoginActivity login = guideEx(R.id.btn_guide_login, LoginActivity.class);
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_passwd, PASSWORD);
		click(login.getWindow().getDecorView(), R.id.tv_login_login);
		// The chat library's error text is toasted, and the progress dialog is dismissed.
		waitFor(() -> "invalid username or password".equals(lastToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void registerWithAvatarThenCloseAllPlansOpensMainLoggedIn() throws Exception {
		String phone = "13900000001";
		RegisterActivity register = guideEx(R.id.btn_guide_register, RegisterActivity.class);
		View root = register.getWindow().getDecorView();
		type(register, R.id.et_registerfrag1_phone, phone);
		click(root, R.id.tv_registerfrag1_getcode);
		waitFor(() -> "发送验证码成功，请注意查收".equals(lastToast()));
		assertNotNull(server.lastCode(phone));
		// The countdown starts at 59s and reads 49s after ten seconds of main-looper time, so it
		// drops one step per second.
		assertEquals("59s", text(root, R.id.tv_registerfrag1_getcode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("49s", text(root, R.id.tv_registerfrag1_getcode));
		type(register, R.id.et_registerfrag1_verifycode, server.lastCode(phone));
		click(root, R.id.tv_registerfrag1_next);
		ViewPager pager = (ViewPager) register.findViewById(R.id.vp_register_viewpager);
		waitFor(() -> pager.getCurrentItem() == 1);

		// avatar: header -> album row -> picker result -> clip -> shown in page 2
		ImageView header = (ImageView) register.findViewById(R.id.iv_fragment2_header);
		// Kept, so the replaced avatar can be detected.
		Drawable before = header.getDrawable();
		click(root, R.id.iv_fragment2_header);
		PopupWindow dialog = shadowOf(app()).getLatestPopupWindow();
		assertTrue(dialog.isShowing());
		click(dialog.getContentView(), R.id.tv_from_album);
		ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1, pick.requestCode);
		// Takes the picker intent off the application's queue of started intents, so the clip
		// screen is the next entry.
		assertEquals(pick.intent, shadowOf(app()).getNextStartedActivity());
		// Answers the picker with a file uri of a generated 600x500 PNG.
		shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pngFile())));
		ClipImageActivity clip = next(ClipImageActivity.class);
		click(clip.getWindow().getDecorView(), R.id.btn_clipimage_save);
		// Saving the clip closes the clip screen and the choice popup.
		assertTrue(clip.isFinishing());
		assertFalse(dialog.isShowing());
		waitFor(() -> header.getDrawable() != before);

		type(register, R.id.et_fragment_nicker, "新人");
		type(register, R.id.et_fragment_passwd, "abcdef");
		click(root, R.id.tv_fragment_complete);
		AllPlanActivity all = next(AllPlanActivity.class);
		// The avatar upload's toast is the last one shown before the all-plans screen.
		assertEquals("上传头像成功", lastToast());
		assertTrue(register.isFinishing());
		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("isRegistered", false));
		assertEquals(phone, p.getString("username", null));
		assertEquals("新人", p.getString("nicker", null));
		// the server has the account and the uploaded avatar; the chat account exists
		JsonObject login = api("User/login", "{\"username\":\"" + phone + "\",\"password\":\"" + CommonUtis.shaEncode("abcdef") + "\"}");
		assertEquals(0, login.get("errno").getAsInt());
		String headerUrl = login.getAsJsonObject("data").get("header").getAsString();
		assertEquals(headerUrl, p.getString("header", null));
		assertEquals(200, ((HttpURLConnection) new URL(headerUrl).openConnection()).getResponseCode());
		// A second creation must fail with code -1015; success throws "chat account missing".
		try {
			EMChatManager.getInstance().createAccountOnServer(phone, "x");
			throw new AssertionError("chat account missing");
		} catch (EaseMobException e) {
			assertEquals(-1015, e.getErrorCode());
		}

		// Closing all-plans opens main and swaps isRegistered for isLogined.
		click(all.getWindow().getDecorView(), R.id.iv_close);
		MainActivity main = next(MainActivity.class);
		assertTrue(all.isFinishing());
		assertTrue(prefs().getBoolean("isLogined", false));
		assertFalse(prefs().getBoolean("isRegistered", true));
		assertLoggedIn(main, "新人");
	}

	@Test
	public void registerCameraCancelClipsNothingAndLeavingBeforeTheAnswersStillRegisters() throws Exception {
		String phone = "13900000003";
		Robolectric.buildActivity(SplashActivity.class).setup();
		click(next(GuideActivityEx.class).getWindow().getDecorView(), R.id.btn_guide_register);
		// The controller is kept so this screen can be destroyed mid-registration.
		ActivityController<RegisterActivity> controller = nextController(RegisterActivity.class);
		RegisterActivity register = controller.get();
		View root = register.getWindow().getDecorView();
		type(register, R.id.et_registerfrag1_phone, phone);
		click(root, R.id.tv_registerfrag1_getcode);
		waitFor(() -> server.lastCode(phone) != null);
		type(register, R.id.et_registerfrag1_verifycode, server.lastCode(phone));
		click(root, R.id.tv_registerfrag1_next);
		ViewPager pager = (ViewPager) register.findViewById(R.id.vp_register_viewpager);
		waitFor(() -> pager.getCurrentItem() == 1);

		// camera, then cancelled: nothing to clip
		click(root, R.id.iv_fragment2_header);
		click(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.tv_take_photo);
		ShadowActivity.IntentForResult shot = shadowOf(register).getNextStartedActivityForResult();
		// Camera requests use code 2; the album uses 1.
		assertEquals(2, shot.requestCode);
		// Drops the camera intent from the application's queue before the result is checked.
		shadowOf(app()).getNextStartedActivity();
		// A cancelled shot starts no clip screen.
		shadowOf(register).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(app()).getNextStartedActivity());

		// album avatar, then the screen is left while the registration is under way
		click(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.tv_from_album);
		ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		shadowOf(app()).getNextStartedActivity();
		shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pngFile())));
		click(next(ClipImageActivity.class).getWindow().getDecorView(), R.id.btn_clipimage_save);
		type(register, R.id.et_fragment_nicker, "新人");
		type(register, R.id.et_fragment_passwd, "abcdef");
		click(root, R.id.tv_fragment_complete);
		// The screen is destroyed before the registration answers arrive. All-plans must still
		// open, and the preferences must still be written.
		controller.pause().stop().destroy();
		next(AllPlanActivity.class);
		assertTrue(prefs().getBoolean("isRegistered", false));
		assertEquals(phone, prefs().getString("username", null));
	}

	@Test
	public void registerRefusalsToastAndStop() {
		RegisterActivity register = guideEx(R.id.btn_guide_register, RegisterActivity.class);
		View root = register.getWindow().getDecorView();
		// A short number is refused at once, before any request, so no waitFor is needed.
		type(register, R.id.et_registerfrag1_phone, "1390000");
		click(root, R.id.tv_registerfrag1_getcode);
		assertEquals("请输入正确的手机号码", lastToast());
		type(register, R.id.et_registerfrag1_phone, PHONE);
		click(root, R.id.tv_registerfrag1_getcode);
		// The server refuses an existing number, and no code is recorded for it.
		waitFor(() -> "该手机号已注册".equals(lastToast()));
		assertNull(server.lastCode(PHONE));

		String phone = "13900000002";
		type(register, R.id.et_registerfrag1_phone, phone);
		click(root, R.id.tv_registerfrag1_getcode);
		waitFor(() -> "发送验证码成功，请注意查收".equals(lastToast()));
		// After 60 seconds the countdown ends on the resend label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重发", text(root, R.id.tv_registerfrag1_getcode));
		// Any code other than the real one.
		String wrong = server.lastCode(phone).equals("0000") ? "1111" : "0000";
		type(register, R.id.et_registerfrag1_verifycode, wrong);
		click(root, R.id.tv_registerfrag1_next);
		waitFor(() -> "验证码错误".equals(lastToast()));
		ViewPager pager = (ViewPager) register.findViewById(R.id.vp_register_viewpager);
		// A wrong code keeps the pager on its first page.
		assertEquals(0, pager.getCurrentItem());

		type(register, R.id.et_registerfrag1_verifycode, server.lastCode(phone));
		click(root, R.id.tv_registerfrag1_next);
		waitFor(() -> pager.getCurrentItem() == 1);
		type(register, R.id.et_fragment_nicker, "新人");
		// Empty password, then empty nickname: both are refused before anything is sent.
		click(root, R.id.tv_fragment_complete);
		assertEquals("昵称或者密码不能为空", lastToast());
		type(register, R.id.et_fragment_nicker, "");
		type(register, R.id.et_fragment_passwd, "abcdef");
		click(root, R.id.tv_fragment_complete);
		assertEquals("昵称或者密码不能为空", lastToast());
		assertNull(ShadowDialog.getLatestDialog()); // no "registering" dialog: nothing was sent
		assertFalse(register.isFinishing());
	}

	@Test
	public void splashAutoLoginReachesMain() {
		MainActivity main = startLoggedIn();
		assertEquals(PHONE, EMChatManager.getInstance().getCurrentUser());
		assertEquals(1, prefs().getInt("uid", 0));
		assertLoggedIn(main, "健身小白");
	}

	@Test
	public void splashRefusedLoginGoesToGuide() {
		// Replaces the stored password hash with a wrong one, so the splash's automatic login is
		// refused.
		logInSeedUser();
		PlanSharedPref.getInstance(app()).saveValue("password", CommonUtis.shaEncode("654321"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A refused login leads to GuideActivity, not the extended guide of a fresh install, and
		// leaves no xtoken.
		next(GuideActivity.class);
		assertTrue(splash.isFinishing());
		assertNull(prefs().getString("xtoken", null));
	}

	@Test
	public void weixinLoginFromGuideOpensMain() {
		logInSeedUser();
		// A stored password that is not a hash sends the splash to GuideActivity, where the WeChat
		// button is.
		PlanSharedPref.getInstance(app()).saveValue("password", "wrong");
		Robolectric.buildActivity(SplashActivity.class).setup();
		GuideActivity guide = next(GuideActivity.class);
		click(guide.getWindow().getDecorView(), R.id.tv_guide_weixin);
		// The WeChat login passes through WXEntryActivity, which finishes after opening main.
		WXEntryActivity entry = next(WXEntryActivity.class);
		MainActivity main = next(MainActivity.class);
		assertTrue(entry.isFinishing());
		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("isLogined", false));
		String nicker = p.getString("nicker", null);
		// A WeChat account gets a generated nickname with this prefix and a uid of at least 1000.
		assertTrue(nicker, nicker.startsWith("微信用户"));
		assertTrue(p.getInt("uid", 0) >= 1000);
		assertLoggedIn(main, nicker);
	}

	@Test
	public void weixinAnswerOfAnotherKindLogsNobodyIn() {
		// Any answer other than a login makes the entry screen finish without starting anything.
		Intent answer = new Intent().putExtra("_wxapi_command_type", 5); // as WeChat delivers a pay answer
		WXEntryActivity entry = start(WXEntryActivity.class, answer);
		assertTrue(entry.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(prefs().getBoolean("isLogined", false));
	}

	@Test
	public void settingLogoutClearsSessionAndShowsGuide() {
		MainActivity main = startLoggedIn();
		assertEquals(PHONE, EMChatManager.getInstance().getCurrentUser());
		// Path to logout: My tab, then settings, then the logout row.
		click(main.getWindow().getDecorView(), R.id.iv_tab_my);
		click(main.getWindow().getDecorView(), R.id.iv_my_setting);
		SettingActivity setting = next(SettingActivity.class);
		click(setting.getWindow().getDecorView(), R.id.rl_logout);
		// Logout finishes both main and settings, shows the extended guide and ends the chat
		// session.
		next(GuideActivityEx.class);
		assertFalse(prefs().getBoolean("isLogined", true));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
	}

	/** The app's start on a fresh install, then a tap on the guide's button. */
	private <T extends Activity> T guideEx(int button, Class<T> cls) {
		// Fresh install: the splash leads to GuideActivityEx.
		Robolectric.buildActivity(SplashActivity.class).setup();
		GuideActivityEx guide = next(GuideActivityEx.class);
		click(guide.getWindow().getDecorView(), button);
		return next(cls);
	}

	/** MyFragment shows the server's nickname only for a valid xtoken. */
	private void assertLoggedIn(MainActivity main, String nicker) {
		// Polls until the My page shows the expected nickname.
		waitFor(() -> nicker.equals(text(main.getWindow().getDecorView(), R.id.tv_my_nicker)));
	}

	private SharedPreferences prefs() {
		// The same "config" file the app writes; mode 0 is MODE_PRIVATE.
		return app().getSharedPreferences("config", 0);
	}

	/**
	 * setText fires the field's text watchers, which the button-state checks depend on.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private File pngFile() throws Exception {
		// A solid red 600x500 PNG in the cache folder, overwritten on each call.
		Bitmap bitmap = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(app().getCacheDir(), "picked.png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
