/*
 * Drives the flash-alert receiver under Robolectric with real phone-state and SMS broadcasts, then
 * watches the camera it keeps in an instance field and the blinking thread it keeps in a static
 * field. setUp clears that static and fetches the registered receiver instance, and tearDown stops
 * any thread still running. Preferences switched on before each broadcast decide whether the
 * receiver reacts at all.
 */
package com.pellavan.flashlight.on.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
	/** A GSM SMS-DELIVER PDU from +15551234 with the body "Hi". */
	private static final String PDU = "000408915155214300004210203040500002C834";

	private final Application app = RuntimeEnvironment.getApplication();
	private Receiver_Flashlight_Call_SMS receiver;

	@Before
	public void setUp() {
		// The thread field is static and so outlives a test; clearing it keeps an earlier test's
		// thread from being mistaken for this one's.
		Receiver_Flashlight_Call_SMS.thread_flshlight_call_sms = null;
		// Takes the first receiver registered for the phone-state action; its fields are read
		// later, so the tests need this exact instance.
		receiver = (Receiver_Flashlight_Call_SMS) shadowOf(app)
				.getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)).get(0);
	}

	@After
	public void tearDown() throws InterruptedException {
		// Stopping a still-blinking thread here keeps it off the camera in the next test.
		Thread thread = Receiver_Flashlight_Call_SMS.thread_flshlight_call_sms;
		if (thread != null) {
			thread.interrupt();
			thread.join();
		}
	}

	private void switchOn(String prefs, String key) {
		// commit writes synchronously, so the switch is stored before the broadcast reads it.
		app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery on the main looper; idling runs onReceive before this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent callState(String state) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
	}

	private static Intent sms() {
		byte[] pdu = new byte[PDU.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			// Each pair of hex digits becomes one byte: a pair such as ff parses to 255, and the
			// cast makes it -1.
			pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
		}
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu })
				.putExtra("format", "3gpp");
	}

	/** Waits for the receiver's camera and watches its flash mode until it has been seen torch and then off. */
	private Camera watchTorchOnThenOff() throws InterruptedException {
		// The receiver's thread opens the camera, so it is taken from the field once it appears
		// and only then polled.
		Camera camera = null;
		boolean torch = false;
		// 400 polls 10 ms apart give one blink about 4 seconds to show torch and then off.
		for (int i = 0; i < 400; i++) {
			if (camera == null) {
				camera = receiver.camera_flashlight_call_sms;
			} else {
				String mode = camera.getParameters().getFlashMode();
				if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
					torch = true;
				} else if (torch && Camera.Parameters.FLASH_MODE_OFF.equals(mode)) {
					return camera;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the torch did not go on and off (camera " + camera + ", torch seen " + torch + ")");
	}

	@Test
	public void ringingCallBlinksTheTorchUntilTheCallIsAnswered() throws InterruptedException {
		switchOn("flashlight_call", "bool_call");
		broadcast(callState(TelephonyManager.EXTRA_STATE_RINGING));
		Thread blinking = Receiver_Flashlight_Call_SMS.thread_flshlight_call_sms;
		watchTorchOnThenOff();
		// A full blink has passed and the thread still runs, so blinking goes on while the call
		// rings.
		assertTrue(blinking.isAlive());

		SecurityManager previous = System.getSecurityManager();
		boolean[] exited = { false };
		// checkExit records the exit and throws so the JVM keeps running; the empty
		// checkPermission lets every other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			broadcast(callState(TelephonyManager.EXTRA_STATE_OFFHOOK));
		} finally {
			System.setSecurityManager(previous);
		}
		blinking.join(2000);
		assertFalse(blinking.isAlive());
		assertTrue(exited[0]);
	}

	@Test
	public void smsSwitchesTheTorchSevenTimesThenReleasesTheCamera() throws InterruptedException {
		switchOn("flashlight_sms", "bool_message");
		long start = System.nanoTime();
		broadcast(sms());
		Camera camera = watchTorchOnThenOff();
		Receiver_Flashlight_Call_SMS.thread_flshlight_call_sms.join(5000);

		// seven switches 250 ms apart, the last one leaving the torch off
		assertTrue((System.nanoTime() - start) / 1_000_000 >= 7 * 250);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(receiver.camera_flashlight_call_sms);
	}

	@Test
	public void alertsSwitchedOffLeaveTheCameraAlone() {
		broadcast(callState(TelephonyManager.EXTRA_STATE_RINGING));
		broadcast(sms());

		// Robolectric gives each test a fresh application, so no preference is on here and neither
		// broadcast may start a thread or open the camera.
		assertNull(Receiver_Flashlight_Call_SMS.thread_flshlight_call_sms);
		assertNull(receiver.camera_flashlight_call_sms);
	}
}
