package uts.sdk.modules.jsgUtsNfc

import android.nfc.NdefMessage
import android.nfc.NdefRecord
import com.google.gson.Gson
import device.StandInTag
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host's part and no more: a phone with NFC on, a shown activity, a tag held to it, and the
 * script side's calls, each response printed as the JSON the script side receives.
 * Run with: mvn -q test -Dtest=NfcExample
 */
@RunWith(RobolectricTestRunner::class)
class NfcExample {
	@Test
	fun run() {
		val activity = Host.start()
		val gson = Gson()
		val print = UTSCallback { args -> println(gson.toJson(args[0])) }
		val nfc = UTSNFCTagByJs()

		println("isNfcAvailable: " + nfc.isNfcAvailableByJs())
		nfc.beginReadNFCByJs(ReadNFCParamsJSONObject())

		val tag = StandInTag(NdefMessage(NdefRecord.createTextRecord("en", "hello")))
		// Each scan hands over a fresh Tag carrying the tag's current message, and the read finds
		// it only as the activity's intent.
		activity.intent = tag.scan()
		nfc.readNDEFByJs(ReadNDEFParamsJSONObject(), print)

		val records = UTSArray<WriteRecord>()
		records.push(
			WriteRecord("url", "https://example.com/nfc"),
			WriteRecord("external", _uO("domain" to "example.com", "type" to "note", "data" to UTSArray<Number>().apply { push(1, 2, 3) }))
		)
		val write = WriteNDEFParamsJSONObject()
		write.records = records
		nfc.writeNDEFByJs(write, print)

		// Scanned again after the write, so this read shows the written records rather than the
		// earlier text.
		activity.intent = tag.scan()
		nfc.readNDEFByJs(ReadNDEFParamsJSONObject(), print)
		nfc.invalidateByJs()
	}
}
