/*
 * Starts the app's three screens under Robolectric and checks what a user meets: the error alert
 * where there is no flash, the two alert toggles with their saved preferences and toasts, the icon
 * strip built from the promotion feed, the links those icons open, the loading dialog, and a
 * banner that appears only when online. setUp points the feed address held in Global at a file on
 * disk and makes AsyncTask work run inline, and tearDown restores both.
 */
package com.pellavan.flashlight.on.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The tests expect three feed items here, the first linking to com.example.red and the second
	 * to com.example.blue.
	 */
	private static final String FEED = "file:stubs/adfeed/horizontalads.xml";
	private final Application app = RuntimeEnvironment.getApplication();
	private String savedUrl;

	@Before
	public void setUp() {
		savedUrl = Global.HoriZontal_URL;
		Global.HoriZontal_URL = FEED;
		// Background work runs inline on the calling thread; results still reach onPostExecute
		// through the main looper, which the tests drain with idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		Global.HoriZontal_URL = savedUrl;
		ShadowPausedAsyncTask.reset();
	}

	private <T extends Activity> T start(Class<T> screen) {
		// setup takes the activity through create, start and resume, and idling then delivers the
		// posted feed result so the strip is filled.
		T activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private Intent nextStarted(Activity activity) {
		// Returns the oldest started intent not yet taken and removes it, or null when none is
		// left, so each call checks one click.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mainScreenOpensBothSettingsWhereTheDeviceHasAFlash() {
		// Declaring a flash before start keeps the error alert away, so both entries stay enabled.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Flashlight_Call_SMS main = start(Flashlight_Call_SMS.class);

		main.findViewById(R.id.flashlight_call).performClick();
		assertEquals(FlashLight_On_Call_Act.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.flashlight_sms).performClick();
		assertEquals(Flashlight_On_SMS.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void mainScreenWithoutAFlashSaysSoAndItsOkDisablesBoth() {
		Flashlight_Call_SMS main = start(Flashlight_Call_SMS.class);

		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Error", shadowOf(alert).getTitle().toString());
		assertEquals("Sorry, your device doesn't support flash light!", shadowOf(alert).getMessage().toString());
		// Idling after the click lets the dialog's listener run before the entries are checked.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.findViewById(R.id.flashlight_call).isEnabled());
		assertFalse(main.findViewById(R.id.flashlight_sms).isEnabled());
	}

	private void assertToggleSaves(Class<? extends Activity> screen, int toggleId, String prefs, String key,
			String onText, String offText) {
		ToggleButton toggle = start(screen).findViewById(toggleId);
		assertFalse(toggle.isChecked());

		toggle.performClick();
		assertTrue(app.getSharedPreferences(prefs, Context.MODE_PRIVATE).getBoolean(key, false));
		assertEquals(onText, ShadowToast.getTextOfLatestToast());
		// A newly started screen shows the toggle checked only if it reads the saved value back.
		assertTrue(((ToggleButton) start(screen).findViewById(toggleId)).isChecked());

		toggle.performClick();
		// The default here is true, so this passes only when false was actually stored, not when
		// the key is missing.
		assertFalse(app.getSharedPreferences(prefs, Context.MODE_PRIVATE).getBoolean(key, true));
		assertEquals(offText, ShadowToast.getTextOfLatestToast());
		assertFalse(((ToggleButton) start(screen).findViewById(toggleId)).isChecked());
	}

	@Test
	public void callToggleSavesItsChoice() {
		assertToggleSaves(FlashLight_On_Call_Act.class, R.id.Call_Togglebtn, "flashlight_call", "bool_call",
				"Call Flash Alert On", "Call Flash Alert Off");
	}

	@Test
	public void smsToggleSavesItsChoice() {
		assertToggleSaves(Flashlight_On_SMS.class, R.id.SMS_Togglebtn, "flashlight_sms", "bool_message",
				"Message Flash Alert On", "Message Flash Alert Off");
	}

	@Test
	public void stripShowsOneIconPerFeedItemAndOpensItsLink() {
		// Only create runs and the looper is not idled, so the loading dialog is up and the feed
		// result not yet delivered.
		ActivityController<FlashLight_On_Call_Act> controller = Robolectric.buildActivity(FlashLight_On_Call_Act.class).create();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading...", shadowOf(loading).getMessage().toString());

		// Idling delivers the feed: the dialog closes and the strip gets one icon per item.
		shadowOf(Looper.getMainLooper()).idle();
		FlashLight_On_Call_Act screen = controller.get();
		assertFalse(loading.isShowing());
		ViewGroup strip = screen.findViewById(R.id.adView);
		assertEquals(3, strip.getChildCount());
		ImageView icon = (ImageView) strip.getChildAt(1);
		assertEquals(24, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		icon.performClick();
		Intent opened = nextStarted(screen);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.blue"), opened.getData());
	}

	@Test
	public void leavingAScreenBeforeTheFeedArrivesClosesItsDialog() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		for (Class<? extends Activity> screen : java.util.Arrays.asList(Flashlight_Call_SMS.class,
				FlashLight_On_Call_Act.class, Flashlight_On_SMS.class)) {
			// Destroying right after create means the feed result has not arrived when the screen
			// goes.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).create();
			ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
			controller.destroy();
			// a dialog left showing past destroy loses its window, and dismissing it then throws on a device
			assertFalse(loading.isShowing());
			// The late feed result then reaches a destroyed screen, which must not throw.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void marketLinkFallsBackToTheStoreAddressAndFailingBothSaysSo() {
		// With activity checks on, starting an intent that nothing resolves throws
		// ActivityNotFoundException, as on a device.
		shadowOf(app).checkActivities(true);
		Intent https = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.example.red"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the first item's web address resolves, so its market link fails and the fallback
		// succeeds; the second item has neither.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(https, browser);
		Flashlight_On_SMS screen = start(Flashlight_On_SMS.class);
		ViewGroup strip = screen.findViewById(R.id.adView);

		strip.getChildAt(0).performClick();
		assertEquals(https.getData(), nextStarted(screen).getData());

		strip.getChildAt(1).performClick();
		assertNull(nextStarted(screen));
		assertEquals("Opps.. Something Wrong..!!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadableFeedLeavesTheStripEmptyAndTheDialogClosed() {
		Global.HoriZontal_URL = "file:stubs/adfeed/missing.xml";
		Flashlight_Call_SMS main = start(Flashlight_Call_SMS.class);

		assertEquals(0, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		FlashLight_On_Call_Act screen = start(FlashLight_On_Call_Act.class);
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.adView)).getChildCount());
		// The loading dialog closes even when the feed cannot be read.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static int banners(Activity screen) {
		// Counts only direct AdView children of the main layout, where each screen adds its
		// banner.
		ViewGroup layout = screen.findViewById(R.id.mainLayout1);
		int count = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdView) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void eachScreenAddsItsBannerOnlyWhenOnline() {
		for (Class<? extends Activity> screen : java.util.Arrays.asList(Flashlight_Call_SMS.class,
				FlashLight_On_Call_Act.class, Flashlight_On_SMS.class)) {
			// Robolectric starts with an active network, so every screen adds one banner.
			ActivityController<? extends Activity> online = Robolectric.buildActivity(screen).setup();
			assertEquals(1, banners(online.get()));
			// the interstitial is asked for on restart and back, and never loads
			online.pause().stop().restart().start().resume();
			online.get().onBackPressed();
		}
		((ToggleButton) start(Flashlight_On_SMS.class).findViewById(R.id.SMS_Togglebtn)).performClick();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, every screen must skip its banner.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (Class<? extends Activity> screen : java.util.Arrays.asList(Flashlight_Call_SMS.class,
				FlashLight_On_Call_Act.class, Flashlight_On_SMS.class)) {
			assertEquals(0, banners(start(screen)));
		}
	}
}
