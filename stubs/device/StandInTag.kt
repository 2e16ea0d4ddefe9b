/*
 * Stand-in for a tag held to the phone and for the phone's NFC service, a device that is not here.
 * The tag keeps its NDEF message in memory: ndefRead returns it, ndefWrite replaces it, formatting
 * succeeds. scan() gives what the service hands an app on discovery: a fresh android.nfc.Tag with
 * Ndef's extras (or, for a blank tag, NdefFormatable only) in a discovery intent.
 */
package device

import android.content.Intent
import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.TagTechnology
import android.os.Bundle
import java.lang.reflect.Proxy

class StandInTag(var message: NdefMessage?, val writable: Boolean = true, val blank: Boolean = false) {
	val id = byteArrayOf(0x04, 0x3A, 0x5C, 0x7E)
	val maxSize = 137

	/**
	 * ndefWrite here takes any message, ignoring writable and maxSize; a real read-only or
	 * too-small tag refuses the write.
	 */
	private val service = Proxy.newProxyInstance(INfcTag::class.java.classLoader, arrayOf(INfcTag::class.java)) { _, method, args ->
		when (method.name) {
			"ndefRead" -> message
			"ndefWrite" -> { message = args[1] as NdefMessage; 0 }
			"isTagUpToDate", "isNdef", "isPresent", "canMakeReadOnly" -> true
			else -> when (method.returnType) {
				java.lang.Boolean.TYPE -> false
				Integer.TYPE -> 0 // ErrorCodes.SUCCESS: connect, formatNdef and the rest succeed
				else -> null
			}
		}
	} as INfcTag

	fun scan(): Intent {
		val tech = if (blank) TagTechnology.NDEF_FORMATABLE else TagTechnology.NDEF
		val extras = Bundle()
		if (!blank) {
			extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message)
			extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize)
			extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, if (writable) Ndef.NDEF_MODE_READ_WRITE else Ndef.NDEF_MODE_READ_ONLY)
			extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2)
		}
		val tag = Tag(id, intArrayOf(tech), arrayOf(extras), 1, 1L, service)
		// The service marks the technology connected on connect(); Robolectric's connect() does not.
		tag.setConnectedTechnology(tech)
		val intent = Intent(if (blank) NfcAdapter.ACTION_TECH_DISCOVERED else NfcAdapter.ACTION_NDEF_DISCOVERED)
			.putExtra(NfcAdapter.EXTRA_TAG, tag)
		message?.let { intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(it)) }
		return intent
	}
}
