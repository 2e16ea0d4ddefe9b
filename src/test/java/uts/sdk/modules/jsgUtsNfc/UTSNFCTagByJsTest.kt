/*
 * Tests the NFC plug-in's script-facing class UTSNFCTagByJs under Robolectric. Most tests call
 * Host.start to get a shown activity, put an intent from StandInTag.scan on it, then call a ByJs
 * method and check the NFCResponse its callback delivers. Responses land in the shared responses
 * list, and the read and write helpers return its last entry. Write tests then inspect the message
 * StandInTag keeps, and the last test resets the top-level globalCallback before registering.
 */
package uts.sdk.modules.jsgUtsNfc

import android.content.Intent
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import device.StandInTag
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UTSNFCTagByJsTest {
	/**
	 * JUnit makes a new test instance per test method, so this list starts empty in each test.
	 */
	private val responses = mutableListOf<NFCResponse>()
	/**
	 * One text record "hi". It serves both as the tag's content and as the source of expected
	 * bytes.
	 */
	private val text = NdefMessage(NdefRecord.createTextRecord("en", "hi"))
	private val url = WriteRecord("url", "https://example.com/a")

	/**
	 * Byte.toInt sign-extends, so byte -1 becomes -1, not 255, matching how the plug-in's arrays
	 * are compared.
	 */
	private fun numbers(bytes: ByteArray) = UTSArray<Number>().apply { bytes.forEach { push(it.toInt()) } }

	private fun read(): NFCResponse {
		UTSNFCTagByJs().readNDEFByJs(ReadNDEFParamsJSONObject(), Host.callback(responses))
		// last() throws if readNDEFByJs returned without invoking the callback, so the answer must
		// be delivered synchronously.
		return responses.last()
	}

	private fun write(vararg records: WriteRecord): NFCResponse {
		val params = WriteNDEFParamsJSONObject()
		params.records = UTSArray<WriteRecord>().apply { push(*records) }
		UTSNFCTagByJs().writeNDEFByJs(params, Host.callback(responses))
		return responses.last()
	}

	@Test
	fun tnfAndRtdNamesMatchByValueAndExactType() {
		// A Double 1.0 must map the same as Int 1, and a value outside the known table, like 7,
		// gives UNKNOWN.
		assertEquals("TNF_WELL_KNOWN", getTnfName(1.0))
		assertEquals("UNKNOWN", getTnfName(7))
		assertEquals("RTD_TEXT", getRtdName(numbers(byteArrayOf(0x54))))
		// Type bytes must match exactly: a trailing 0x00 after 'T' is no longer RTD_TEXT, and an
		// empty type is UNKNOWN.
		assertEquals("UNKNOWN", getRtdName(numbers(byteArrayOf(0x54, 0x00))))
		assertEquals("UNKNOWN", getRtdName(numbers(byteArrayOf())))
		assertEquals("RTD_SMART_POSTER", getRtdName(numbers("Sp".toByteArray())))
	}

	@Test
	fun availabilityFollowsTheNfcSwitch() {
		Host.start()
		assertTrue(UTSNFCTagByJs().isNfcAvailableByJs())
		// The second start reuses the same default adapter and only switches it off.
		Host.start(nfcOn = false)
		assertFalse(UTSNFCTagByJs().isNfcAvailableByJs())
	}

	@Test
	fun beginReadAndWriteDispatchToTheTopPageUntilInvalidated() {
		val begins = listOf<(UTSNFCTagByJs) -> Unit>(
			{ it.beginReadNFCByJs(ReadNFCParamsJSONObject()) },
			{ it.beginWriteNFCByJs(ReadNFCParamsJSONObject()) })
		for (begin in begins) {
			val activity = Host.start()
			val nfc = UTSNFCTagByJs()
			val adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity))
			begin(nfc)
			assertSame(activity, adapter.enabledActivity)
			// The expected counts of intent filters and tech lists passed to foreground dispatch.
			assertEquals(3, adapter.filters.size)
			assertEquals(9, adapter.techLists.size)
			nfc.invalidateByJs()
			assertSame(activity, adapter.disabledActivity)
		}
	}

	@Test
	fun readNdefParsesTheScannedTag() {
		val activity = Host.start()
		val tag = StandInTag(text)
		activity.intent = tag.scan()
		val response = read()
		assertTrue(response.flag)
		assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, response.action)
		assertEquals(numbers(tag.id), response.id)
		val message = response.messages!!.single()
		assertEquals(1, message.size)
		// byteArray is the whole serialized NDEF message, and size is its record count, here 1.
		assertEquals(numbers(text.toByteArray()), message.byteArray)
		val record = message.records.single()
		val sent = text.records[0]
		assertEquals(1, record.tnf)
		assertEquals("TNF_WELL_KNOWN", record.tnfValue)
		assertEquals(numbers(sent.type), record.type)
		assertEquals("RTD_TEXT", record.typeValue)
		assertEquals(numbers(sent.id), record.id)
		assertEquals(numbers(sent.payload), record.payload)
		assertEquals(numbers(sent.toByteArray()), record.byteArray)

		val info = response.tag!!
		assertEquals(listOf("android.nfc.tech.Ndef"), info.techList)
		assertEquals(numbers(tag.id), info.id)
		// StandInTag puts Ndef.TYPE_2 and a max length of 137 in the Ndef extras, and these
		// surface here.
		assertEquals("org.nfcforum.ndef.type2", info.ndef!!.type)
		assertTrue(info.ndef!!.isWritable)
		assertEquals(tag.maxSize, info.ndef!!.maxSize)

		// Without EXTRA_NDEF_MESSAGES the same bytes must still be read, from the Tag's Ndef
		// technology instead.
		activity.intent = tag.scan().apply { removeExtra(NfcAdapter.EXTRA_NDEF_MESSAGES) }
		assertEquals(message.byteArray, read().messages!!.single().byteArray)
		activity.intent = StandInTag(text, writable = false).scan()
		assertFalse(read().tag!!.ndef!!.isWritable)
		// A non-NFC action is rejected before the tag is looked for; an NFC action lacking
		// EXTRA_TAG gives the other message.
		activity.intent = Intent(Intent.ACTION_MAIN)
		assertEquals("Not an NFC intent", read().msg)
		activity.intent = Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
		assertEquals("Tag not found", read().msg)
	}

	@Test
	fun writeNdefPutsTheRecordsOnTheTag() {
		val activity = Host.start()
		val tag = StandInTag(text)
		activity.intent = tag.scan()
		// TNF 2 with a MIME type; payload byte -1 must reach the tag as 0xFF.
		val raw = WriteRecord("raw", _uO("tnf" to 2, "type" to numbers("text/plain".toByteArray()),
			"id" to numbers(byteArrayOf(7)), "payload" to numbers(byteArrayOf(-1, 0x41))))
		val external = WriteRecord("external", _uO("domain" to "example.com", "type" to "t", "data" to numbers(byteArrayOf(9))))
		// The "unknown" record is skipped, so four inputs yield three written records, in input
		// order.
		assertEquals("Write success", write(url, raw, external, WriteRecord("unknown", "x")).msg)
		val written = tag.message!!.records
		assertEquals(3, written.size)
		assertEquals(Uri.parse("https://example.com/a"), written[0].toUri())
		assertEquals(NdefRecord(2, "text/plain".toByteArray(), byteArrayOf(7), byteArrayOf(-1, 0x41)), written[1])
		assertEquals(NdefRecord.createExternal("example.com", "t", byteArrayOf(9)), written[2])
		// When every record is skipped, nothing is written and this message comes back instead.
		assertEquals("No valid records to write", write(WriteRecord("unknown", "x")).msg)

		val readOnly = StandInTag(text, writable = false)
		activity.intent = readOnly.scan()
		assertEquals("Tag is not writable", write(url).msg)
		// assertSame shows the read-only tag's message object was never replaced by ndefWrite.
		assertSame(text, readOnly.message)

		// A blank tag offers only NdefFormatable and no message, so the write has to go through
		// formatting.
		val blank = StandInTag(null, blank = true)
		activity.intent = blank.scan()
		assertEquals("Format and write success", write(url).msg)
		assertEquals(Uri.parse("https://example.com/a"), blank.message!!.records[0].toUri())
	}

	@Test
	fun connectTagAnswersSuccess() {
		Host.start()
		val params = ConnectTagParamsJSONObject()
		params.tagIndex = 0
		UTSNFCTagByJs().connectTagByJs(params, Host.callback(responses))
		assertTrue(responses.single().flag)
	}

	@Test
	fun launchDataTellsTheLaunchIntent() {
		val activity = Host.start()
		activity.intent = Intent(Intent.ACTION_VIEW).putExtra("count", 3).putExtra("on", true).putExtra("name", "a")
		var response = UTSNFCTagByJs.getLaunchNFCDataByJs(UTSJSONObject())
		assertEquals(Intent.ACTION_VIEW, response.action)
		// Launch extras are turned into strings, for example 3 into "3" and true into "true".
		assertEquals(mapOf("count" to "3", "on" to "true", "name" to "a"), response.keySet)

		val tag = StandInTag(text)
		activity.intent = tag.scan()
		response = UTSNFCTagByJs.getLaunchNFCDataByJs(UTSJSONObject())
		assertEquals(numbers(text.toByteArray()), response.messages!!.single().byteArray)
		assertEquals(1, response.messages!!.single().size)
		assertEquals(numbers(tag.id), response.id)
	}

	@Test
	fun registeredCallbacksHearTriggeredResponses() {
		Host.start()
		// globalCallback is top-level state that outlives a test, so it is cleared first.
		globalCallback = null
		val response = NFCResponseJSONObject()
		response.flag = true
		response.msg = "scanned"
		response.action = NfcAdapter.ACTION_TAG_DISCOVERED
		response.id = numbers(byteArrayOf(1, 2))
		val byInstance = mutableListOf<NFCResponse>()
		val byStatic = mutableListOf<NFCResponse>()
		UTSNFCTagByJs().setCallbackByJs(Host.callback(byInstance))
		UTSNFCTagByJs.triggerGlobalCallbackByJs(response)
		UTSNFCTagByJs.onSetCallbackByJs(Host.callback(byStatic))
		UTSNFCTagByJs.triggerGlobalCallbackByJs(response)
		// single() on both lists shows the static registration replaced the instance one: the
		// first trigger reached only byInstance, the second only byStatic.
		for (heard in listOf(byInstance.single(), byStatic.single())) {
			assertTrue(heard.flag)
			assertEquals("scanned", heard.msg)
			assertEquals(NfcAdapter.ACTION_TAG_DISCOVERED, heard.action)
			assertEquals(response.id, heard.id)
		}
	}
}
