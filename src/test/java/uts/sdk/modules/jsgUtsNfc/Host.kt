package uts.sdk.modules.jsgUtsNfc

import android.app.Activity
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

/**
 * Does the app host's part under Robolectric: a phone whose NFC hardware is switched on (or off),
 * and an activity the host shows as its top page.
 */
object Host {
	fun start(nfcOn: Boolean = true): Activity {
		val app = RuntimeEnvironment.getApplication()
		// Hardware and feature are set before the adapter is fetched; without them
		// getDefaultAdapter gives null.
		ShadowNfcAdapter.setNfcHardwareExists(true)
		shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(nfcOn)
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		// Set last, so the plug-in's calls reach this new activity rather than one from an earlier
		// start.
		UTSAndroid.hostActivity = activity
		return activity
	}

	/** A script-side function that keeps each response it is called with. */
	fun callback(responses: MutableList<NFCResponse>) = UTSCallback { args -> responses.add(args[0] as NFCResponse) }
}
