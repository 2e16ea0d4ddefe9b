/*
 * Bridges Android NFC to the UTS layer by reading tag data from the top page activity's current
 * intent and writing NDEF messages back to the tag it carries. Tag, NDEF message and record bytes
 * are copied into UTSArray<Number> values, one signed element per byte, and wrapped in NFCResponse
 * objects. beginReadNFC and beginWriteNFC turn on foreground dispatch, and invalidate turns it
 * off. readNDEF and writeNDEF act on whatever intent the activity holds when they are called. The
 * companion and the instance both write the same globalCallback.
 */
package uts.sdk.modules.jsgUtsNfc

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import io.dcloud.uts.console

open class UTSNFCTag {
	
	companion object {
		
		/**
		 * Writes the same globalCallback that the instance method setCallback writes, so the later
		 * call of the two wins.
		 */
		fun onSetCallback(callback: (NFCResponse) -> Unit) {
			globalCallback = callback
		}
		
		/**
		 * Does nothing when no callback has been set.
		 */
		fun triggerGlobalCallback(response: NFCResponse) {
			globalCallback?.let {
				it(response)
			}
		}
		
		/**
		 * 获取应用启动时的 NFC 数据
		 * 用于在 onLaunch 生命周期中获取通过 NFC 启动应用时的数据
		 * 
		 * @returns NFC 响应数据，包含 intent 扩展信息
		 */
		fun getLaunchNFCData(params: UTSJSONObject): NFCResponse {
			// Each early return reports a failure through msg instead of throwing.
			val activity = UTSAndroid.getTopPageActivity()
				?: return NFCResponse(false, msg = "Activity not found")
			
			val intent = activity.getIntent()
				?: return NFCResponse(false, msg = "Intent is null")
			
			val action = intent.getAction()
			
			// 构造 intent 扩展对象
			val extras: UTSJSONObject = _uO()
			// Every extra is stringified with toString(10). A key whose value is null, or whose
			// conversion throws, is skipped without aborting the loop.
			val bundle = intent.getExtras()
			if (bundle != null) {
				for (key in bundle.keySet()) {
					try {
						val value = bundle.get(key)
						if (value != null) {
							val stringValue: String? = value.toString(10)
							if (stringValue != null) {
								// 将所有值统一转换为字符串
								extras.set(key, stringValue)
							}
						}
					} catch (e: Exception) {
						// 忽略无法转换的值
					}
				}
			}
			
			// 如果不是 NFC intent，返回extraParams
			if (action != NfcAdapter.ACTION_NDEF_DISCOVERED &&
				action != NfcAdapter.ACTION_TECH_DISCOVERED &&
				action != NfcAdapter.ACTION_TAG_DISCOVERED) {
				// 不是 NFC intent，返回extraParams
				return NFCResponse(true, action = action ?: "", keySet = extras)
			}
			
			// 这是一个 NFC intent，解析 NFC 数据
			val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
			// Reached only for the three NFC discovery actions, so non-NFC launches return above
			// with just action and extras.
			val messages = UTSArray<NFCMessage>()
			
			try {
				val rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
				if (rawMsgs != null) {
					for (msg in rawMsgs) {
						// A non-NdefMessage element makes this cast throw, and the catch below
						// then returns a failure, discarding any messages already parsed.
						val ndefMsg = msg as NdefMessage
						val records = UTSArray<NFCRecord>()
						
						for (record in ndefMsg.records) {
							// TNF is a 3-bit NDEF field, so tnf is always 0 to 7 here.
							val tnf = record.tnf.toInt()
							val record_type = UTSArray<Number>()
							for (b in record.type) {
								// Bytes keep their sign when widened, so 0xD1 becomes -47. Callers
								// must mask with 0xFF for unsigned values.
								record_type.push(b.toInt())
							}
							val record_id = UTSArray<Number>()
							for (b in record.id) {
								record_id.push(b.toInt())
							}
							val record_payload = UTSArray<Number>()
							for (b in record.payload) {
								record_payload.push(b.toInt())
							}
							val record_rawData = UTSArray<Number>()
							for (b in record.toByteArray()) {
								record_rawData.push(b.toInt())
							}
							
							records.push(NFCRecord(
								tnf = tnf,
								type = record_type,
								tnfValue = getTnfName(tnf),
								typeValue = getRtdName(record_type),
								id = record_id,
								payload = record_payload,
								byteArray = record_rawData
							))
						}
						
						val msg_rawData = UTSArray<Number>()
						for (b in ndefMsg.toByteArray()) {
							msg_rawData.push(b.toInt())
						}
						
						messages.push(NFCMessage(
							records = records,
							size = ndefMsg.records.size,
							byteArray = msg_rawData
						))
					}
				}
			} catch (e: Exception) {
				// A parse failure hides the tag id and extras as well, because nothing else is
				// returned on this path.
				return NFCResponse(false, msg = "Error parsing NFC data: ${e.message}")
			}
			
			// Stays empty when the intent carries no Tag, so a successful response can have an
			// empty id.
			val tagId = UTSArray<Number>()
			if (tag != null) {
				val id = tag.id
				if (id != null) {
					for (b in id) {
						tagId.push(b.toInt())
					}
				}
			}
			
			// Unlike parseNfcIntent, this response carries the extras in keySet but no tag
			// technology info.
			return NFCResponse(
				flag = true,
				messages = messages,
				id = tagId,
				action = action ?: "",
				keySet = extras
			)
		}
	}
	
	init {
		// Runs on every construction, so each instance fetches the default adapter once.
		initNFC()
	}
	
	private fun initNFC() {
		val context = UTSAndroid.getAppContext()
		// Without an app context the adapter is never assigned, and the dispatch and availability
		// methods then behave as if NFC were absent.
		if (context != null) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(context)
		}
	}
	
	fun beginReadNFC(params: ReadNFCParams) {
		// Both begin methods only route tags to this activity. The actual read or write happens
		// later in readNDEF or writeNDEF.
		enableForegroundDispatch()
	}

	fun beginWriteNFC(params: ReadNFCParams) {
		enableForegroundDispatch()
	}
	
	/**
	 * Android requires foreground dispatch to be enabled while the activity is in the foreground.
	 * With no activity or no adapter, the method silently does nothing.
	 */
	private fun enableForegroundDispatch() {
		val activity = UTSAndroid.getTopPageActivity()
		if (activity != null && nfcAdapter != null) {
			val intent = Intent(activity, activity.javaClass)
			// SINGLE_TOP makes a scanned tag go to the running activity instead of starting a new
			// instance of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			
			val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// Android 12 and later demand an explicit mutability flag. It must be MUTABLE so
				// the system can add the tag extras to the intent.
				PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
			} else {
				PendingIntent.FLAG_UPDATE_CURRENT
			}
			
			pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags)
			
			val ndefFilter = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
			try {
				ndefFilter.addDataType("*/*")
			} catch (e: Exception) {
				console.error("Error adding data type: ${e.message}")
			}
			
			val techFilter = IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
			val tagFilter = IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
			val filters = arrayOf(ndefFilter, techFilter, tagFilter)
			
			// Each inner array is an alternative, and a tag matches when it supports every tech in
			// one of them. Since each entry has a single tech, a tag that offers any one of these
			// matches.
			val techLists = arrayOf(
				arrayOf(android.nfc.tech.Ndef::class.java.name),
				arrayOf(android.nfc.tech.NdefFormatable::class.java.name),
				arrayOf(android.nfc.tech.NfcA::class.java.name),
				arrayOf(android.nfc.tech.NfcB::class.java.name),
				arrayOf(android.nfc.tech.NfcF::class.java.name),
				arrayOf(android.nfc.tech.NfcV::class.java.name),
				arrayOf(android.nfc.tech.IsoDep::class.java.name),
				arrayOf(android.nfc.tech.MifareClassic::class.java.name),
				arrayOf(android.nfc.tech.MifareUltralight::class.java.name)
			)
			
			nfcAdapter?.enableForegroundDispatch(activity, pendingIntent, filters, techLists)
		}
	}
	
	/**
	 * Stops dispatch on the current top activity and always clears currentNdef, even when closing
	 * it throws.
	 */
	fun invalidate() {
		val activity = UTSAndroid.getTopPageActivity()
		if (activity != null && nfcAdapter != null) {
			try {
				nfcAdapter?.disableForegroundDispatch(activity)
			} catch (e: Exception) {
				console.error("Error disabling foreground dispatch: ${e.message}")
			}
		}
		currentNdef?.let {
			try {
				it.close()
			} catch (e: Exception) {
			}
		}
		currentNdef = null
	}
	
	fun setCallback(callback:(response: NFCResponse)->Unit):Unit {
		globalCallback = callback
	}
	
	/**
	 * The checks run in order: activity, intent, NFC action, then tag. Only the first failure is
	 * reported, and the callback is invoked exactly once.
	 */
	fun readNDEF(params: ReadNDEFParams, callback: (response: NFCResponse) -> Unit) {
		val activity = UTSAndroid.getTopPageActivity()
		if (activity == null) {
			callback(NFCResponse(false, msg = "Activity not found"))
			return
		}
		
		val intent = activity.getIntent()
		if (intent == null) {
			callback(NFCResponse(false, msg = "Intent is null"))
			return
		}
		
		val action = intent.getAction()
		
		if (action != NfcAdapter.ACTION_NDEF_DISCOVERED &&
			action != NfcAdapter.ACTION_TECH_DISCOVERED &&
			action != NfcAdapter.ACTION_TAG_DISCOVERED) {
			callback(NFCResponse(false, msg = "Not an NFC intent"))
			return
		}
		
		val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
		if (tag == null) {
			callback(NFCResponse(false, msg = "Tag not found"))
			return
		}
		
		callback(parseNfcIntent(intent, tag))
	}
	
	/**
	 * Uses NDEF messages delivered with the intent when present. Otherwise it falls back to the
	 * tag's cached message, which was read at discovery time.
	 */
	private fun parseNfcIntent(intent: Intent, tag: Tag): NFCResponse {
		val messages = UTSArray<NFCMessage>()
		
		val rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
		if (rawMsgs != null) {
			for (msg in rawMsgs) {
				messages.push(parseNdefMessage(msg as NdefMessage))
			}
		} else {
			val ndef = Ndef.get(tag)
			if (ndef != null) {
				try {
					ndef.connect()
					val ndefMessage = ndef.cachedNdefMessage
					if (ndefMessage != null) {
						messages.push(parseNdefMessage(ndefMessage))
					}
					ndef.close()
				} catch (e: Exception) {
					// Errors on this path are only logged, so the response can still succeed with
					// an empty messages array.
					console.error("Error reading NDEF: ${e.message}")
				}
			}
		}
				
		val tagId = UTSArray<Number>()
		val id = tag.getId()
		if (id != null) {
			for (b in id) {
				tagId.push(b.toInt())
			}
		}

		// Built with flag true even when no NDEF message was found.
		return NFCResponse(
			flag = true,
			messages = messages,
			id = tagId,
			action = intent.getAction() ?: "",
			tag = buildTagInfo(tag)
		)
	}
	
	/**
	 * size is the record count, not a byte length. A message with two records gives size 2.
	 */
	private fun parseNdefMessage(ndefMsg: NdefMessage): NFCMessage {
		val records = UTSArray<NFCRecord>()
		for (record in ndefMsg.records) {
			records.push(parseNdefRecord(record))
		}
		
		val rawData = UTSArray<Number>()
		for (b in ndefMsg.toByteArray()) {
			rawData.push(b.toInt())
		}
		
		return NFCMessage(
			records = records,
			size = ndefMsg.records.size,
			byteArray = rawData
		)
	}
	
	private fun parseNdefRecord(ndefRecord: NdefRecord): NFCRecord {
		val tnf = ndefRecord.tnf.toInt()
		
		val record_type = UTSArray<Number>()
		for (b in ndefRecord.type) {
			record_type.push(b.toInt())
		}
		
		val record_id = UTSArray<Number>()
		for (b in ndefRecord.id) {
			record_id.push(b.toInt())
		}
		
		val record_payload = UTSArray<Number>()
		for (b in ndefRecord.payload) {
			record_payload.push(b.toInt())
		}
		
		val record_rawData = UTSArray<Number>()
		for (b in ndefRecord.toByteArray()) {
			record_rawData.push(b.toInt())
		}
		
		return NFCRecord(
			tnf = tnf,
			type = record_type,
			tnfValue = getTnfName(tnf),
			typeValue = getRtdName(record_type),
			id = record_id,
			payload = record_payload,
			byteArray = record_rawData
		)
	}
	
	/**
	 * The tag info always has techList and id. The ndef field is filled only for NDEF tags, and
	 * stays unset if any of its getters throws.
	 */
	private fun buildTagInfo(tag: Tag): AndroidTagInfo {
		val techList = UTSArray<String>()
		for (tech in tag.techList) {
			techList.push(tech)
		}
		
		val tagId = UTSArray<Number>()
		for (b in tag.id) {
			tagId.push(b.toInt())
		}
		
		val obj = AndroidTagInfo(
			techList = techList,
			id = tagId
		)
		
		val ndef = Ndef.get(tag)
		if (ndef != null) {
			try {
				obj.ndef = NdefInfo(
					type = ndef.type ?: "",
					isWritable = ndef.isWritable,
					canMakeReadOnly = ndef.canMakeReadOnly(),
					maxSize = ndef.maxSize
				)
			} catch (e: Exception) {
			}
		}
		
		return obj
	}
	
	/**
	 * Every record is converted before the tag is touched, so a bad record fails the call without
	 * a partial write.
	 */
	fun writeNDEF(params: WriteNDEFParams, callback: (response: NFCResponse) -> Unit) {
		val activity = UTSAndroid.getTopPageActivity()
		if (activity == null) {
			callback(NFCResponse(false, msg = "Activity not found"))
			return
		}
		
		val intent = activity.getIntent()
		if (intent == null) {
			callback(NFCResponse(false, msg = "Intent is null"))
			return
		}
		
		val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
		if (tag == null) {
			callback(NFCResponse(false, msg = "Tag not found"))
			return
		}
		
		val ndefRecords = UTSArray<NdefRecord>()
		
		for (record in params.records) {
			// A throwing conversion reports failure at once. A null result, meaning an unknown
			// type, is just skipped.
			val ndefRecord = try { createNdefRecord(record) } catch (e: Exception) {
				callback(NFCResponse(false, msg = "Invalid record: ${e.message}"))
				return
			}
			if (ndefRecord != null) {
				ndefRecords.push(ndefRecord)
			}
		}
		
		// Reached when records is empty or every record had an unknown type, for example all
		// records of type "text".
		if (numberEquals(ndefRecords.length, 0)) {
			callback(NFCResponse(false, msg = "No valid records to write"))
			return
		}
		
		val ndefMessage = NdefMessage(ndefRecords.toTypedArray())
		
		val ndef = Ndef.get(tag)
		// NDEF-formatted tags are overwritten in place. Tags that are only NDEF-formattable are
		// formatted with the message as their first content.
		if (ndef != null) {
			try {
				ndef.connect()
				// A read-only tag is reported as a failure after closing the connection.
				if (ndef.isWritable) {
					ndef.writeNdefMessage(ndefMessage)
					ndef.close()
					callback(NFCResponse(true, msg = "Write success"))
				} else {
					ndef.close()
					callback(NFCResponse(false, msg = "Tag is not writable"))
				}
			} catch (e: Exception) {
				// Closing is retried here because the exception may come after connect succeeded.
				// Errors from that close are ignored so the callback still runs.
				try {
					ndef.close()
				} catch (ex: Exception) {
				}
				callback(NFCResponse(false, msg = "Write failed: ${e.message}"))
			}
		} else {
			// 尝试使用 NdefFormatable
			val formatable = NdefFormatable.get(tag)
			if (formatable != null) {
				try {
					formatable.connect()
					// format both formats the tag and writes the message in a single operation.
					formatable.format(ndefMessage)
					formatable.close()
					callback(NFCResponse(true, msg = "Format and write success"))
				} catch (e: Exception) {
					try {
						formatable.close()
					} catch (ex: Exception) {
					}
					callback(NFCResponse(false, msg = "Format failed: ${e.message}"))
				}
			} else {
				// Reached for tags that support neither Ndef nor NdefFormatable.
				callback(NFCResponse(false, msg = "Tag does not support NDEF"))
			}
		}
	}
	
	/**
	 * Maps "url", "raw" and "external" to records and returns null for any other type. Bad or
	 * missing data throws ClassCastException or NullPointerException.
	 */
	private fun createNdefRecord(record: WriteRecord): NdefRecord? {
		return when (record.type) {
			"url" -> {
				val url = record.data as String
				// createUri builds a well-known URI record and stores a known scheme prefix in its
				// compact encoded form.
				NdefRecord.createUri(url)
			}
			"raw" -> {
				val obj = record.data as UTSJSONObject
				// Casts throw if a field is missing or has the wrong type; writeNDEF reports that
				// as a failure before anything is written.
				val tnf = (obj.get("tnf") as Number).toShort()
				val record_type = obj.get("type") as UTSArray<Number>
				val record_id = obj.get("id") as UTSArray<Number>
				val record_payload = obj.get("payload") as UTSArray<Number>
				
				val typeBytes = ByteArray(record_type.length.toInt())
				for (i in 0 until record_type.length.toInt()) {
					// toByte keeps the low 8 bits, so 209 and -47 both give the same byte. This
					// lets signed arrays from readNDEF round-trip unchanged.
					typeBytes[i] = record_type[i].toByte()
				}
				
				val idBytes = ByteArray(record_id.length.toInt())
				for (i in 0 until record_id.length.toInt()) {
					idBytes[i] = record_id[i].toByte()
				}
				
				val payloadBytes = ByteArray(record_payload.length.toInt())
				for (i in 0 until record_payload.length.toInt()) {
					payloadBytes[i] = record_payload[i].toByte()
				}
				
				NdefRecord(tnf, typeBytes, idBytes, payloadBytes)
			}
			"external" -> {
				val obj = record.data as UTSJSONObject
				val domain = obj.get("domain") as String
				val type = obj.get("type") as String
				val bytes = obj.get("data") as UTSArray<Number>
				val externalData = ByteArray(bytes.length.toInt())
				for (i in 0 until bytes.length.toInt()) {
					externalData[i] = bytes[i].toByte()
				}
				// The domain, type and bytes become an NFC Forum external type record.
				NdefRecord.createExternal(domain, type, externalData)
			}
			else -> null
		}
	}
	
	fun connectTag(params: ConnectTagParams, callback: (response: NFCResponse) -> Unit) {
		// Always succeeds without touching any tag, because reads and writes connect on demand.
		callback(NFCResponse(true, msg = "Android does not require explicit tag connection"))
	}
	
	fun isNfcAvailable(): Boolean {
		// Availability is judged only by the adapter being present and enabled, the same test used
		// by isNfcEnabled.
		return nfcAdapter != null && nfcAdapter?.isEnabled == true
	}
	
	fun isNfcEnabled(): Boolean {
		return nfcAdapter != null && nfcAdapter?.isEnabled == true
	}
	
}
