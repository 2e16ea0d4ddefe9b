/*
 * Holds module-wide NFC state and turns NDEF record codes into readable names. The four internal
 * variables are shared across the module: an adapter, a pending intent, the current Ndef tech and
 * one response callback, each null until assigned. getTnfName and getRtdName are pure lookups that
 * return "UNKNOWN" for anything they do not match.
 */
package uts.sdk.modules.jsgUtsNfc

import android.app.PendingIntent
import android.nfc.NfcAdapter
import android.nfc.tech.Ndef
import io.dcloud.uts.UTSArray
import io.dcloud.uts.numberEquals

internal var nfcAdapter: NfcAdapter? = null
internal var pendingIntent: PendingIntent? = null
internal var currentNdef: Ndef? = null
/**
 * Single slot: assigning a callback replaces any earlier one rather than adding to it, so readers
 * must null-check before invoking.
 */
internal var globalCallback: ((response: NFCResponse) -> Unit)? = null

/**
 * NFC 常量值
 */
val TNF_EMPTY: Number = 0x00
val TNF_WELL_KNOWN: Number = 0x01
val TNF_MIME_MEDIA: Number = 0x02
val TNF_ABSOLUTE_URI: Number = 0x03
val TNF_EXTERNAL_TYPE: Number = 0x04
val TNF_UNKNOWN: Number = 0x05
val TNF_UNCHANGED: Number = 0x06

/**
 * Compares by value with numberEquals against the constants above; e.g. 0x02 gives
 * "TNF_MIME_MEDIA", while 7 or any other value outside 0x00 to 0x06 gives "UNKNOWN".
 */
fun getTnfName(tnf: Number): String {
    return when {
        numberEquals(tnf, TNF_EMPTY) -> "TNF_EMPTY"
        numberEquals(tnf, TNF_WELL_KNOWN) -> "TNF_WELL_KNOWN"
        numberEquals(tnf, TNF_MIME_MEDIA) -> "TNF_MIME_MEDIA"
        numberEquals(tnf, TNF_ABSOLUTE_URI) -> "TNF_ABSOLUTE_URI"
        numberEquals(tnf, TNF_EXTERNAL_TYPE) -> "TNF_EXTERNAL_TYPE"
        numberEquals(tnf, TNF_UNKNOWN) -> "TNF_UNKNOWN"
        numberEquals(tnf, TNF_UNCHANGED) -> "TNF_UNCHANGED"
        else -> "UNKNOWN"
    }
}

/**
 * Each branch checks the length first, so only exact arrays match and type[0] is never read on an
 * empty array: [0x54] gives "RTD_TEXT", but [0x54, 0x00] or [] gives "UNKNOWN".
 */
fun getRtdName(type: UTSArray<Number>): String {
    return when {
        numberEquals(type.length, 1) && numberEquals(type[0], 0x54) -> "RTD_TEXT"
        numberEquals(type.length, 1) && numberEquals(type[0], 0x55) -> "RTD_URI"
        numberEquals(type.length, 2) && numberEquals(type[0], 0x53) && numberEquals(type[1], 0x70) -> "RTD_SMART_POSTER"
        numberEquals(type.length, 2) && numberEquals(type[0], 0x61) && numberEquals(type[1], 0x63) -> "RTD_ALTERNATIVE_CARRIER"
        numberEquals(type.length, 2) && numberEquals(type[0], 0x48) && numberEquals(type[1], 0x63) -> "RTD_HANDOVER_CARRIER"
        numberEquals(type.length, 2) && numberEquals(type[0], 0x48) && numberEquals(type[1], 0x72) -> "RTD_HANDOVER_REQUEST"
        numberEquals(type.length, 2) && numberEquals(type[0], 0x48) && numberEquals(type[1], 0x73) -> "RTD_HANDOVER_SELECT"
        else -> "UNKNOWN"
    }
}
