/*
 * Lets JavaScript drive NFC tag operations by wrapping UTSNFCTag: JSON-object arguments are copied
 * field by field into typed parameter objects, and each UTSCallback is adapted into a Kotlin
 * function taking an NFCResponse. The adapter is stored on callback.fnJS, so passing the same
 * UTSCallback again hands the parent the same function value. Companion methods cover launch data,
 * the static callback and global callback triggering; instance methods read, write, connect and
 * check NFC availability on this tag.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UTSNFCTagByJs : UTSNFCTag() {
	
	
	// ===== 启动/事件监听相关 =====
	companion object {
		/**
         * 获取冷启动参数
         * 供JS调用，代理到父类同名方法
         */
		public fun getLaunchNFCDataByJs(params: UTSJSONObject): NFCResponse {
			return UTSNFCTag.getLaunchNFCData(params)
		}
		
		/**
         * 设置静态回调，供JS调用
         */
		public fun onSetCallbackByJs(callback: UTSCallback) {
			// 复用JS回调上缓存的函数对象，没有时先创建并缓存
			val fn = callback.fnJS ?: run {
				callback.fnJS = fun(resp: NFCResponse) {
					callback.invoke(resp)
				}
				// Reading fnJS back makes the run block return the newly cached function, which
				// the cast below treats as (NFCResponse) -> Unit.
				callback.fnJS
			}
			UTSNFCTag.onSetCallback(fn as (resp: NFCResponse) -> Unit)
		}
		
		/**
		 * 触发全局NFC回调（JS直通）
		 */
		public fun triggerGlobalCallbackByJs(response: NFCResponseJSONObject) {
			// Builds a typed NFCResponse by copying the eleven named fields from the JSON object
			// before passing it on.
			UTSNFCTag.triggerGlobalCallback(NFCResponse(
				flag = response.flag,
				msg = response.msg,
				opt = response.opt,
				messages = response.messages,
				message = response.message,
				tag = response.tag,
				tags = response.tags,
				id = response.id,
				technology = response.technology,
				action = response.action,
				keySet = response.keySet
				))
		}
	}
	
	// ===== 实例方法 =====
	
	/**
	 * 设置回调
	 * @param callback JS回调
	 */
	public fun setCallbackByJs(callback: UTSCallback) {
		// Same adapter caching as onSetCallbackByJs, but the function is registered on this
		// instance instead of statically.
		val fn = callback.fnJS ?: run {
			callback.fnJS = fun(resp: NFCResponse) {
				callback.invoke(resp)
			}
			callback.fnJS
		}
		setCallback(fn as (resp: NFCResponse) -> Unit)
	}
	
	/**
	 * 启动NFC读MetaData
	 * @param params 读参数
	 */
	public fun beginReadNFCByJs(params: ReadNFCParamsJSONObject) {
		
		beginReadNFC(ReadNFCParams(
			pollingOptions = params.pollingOptions,
			alertMessage = params.alertMessage
		))
	}
	
	/**
	 * 启动NFC写入
	 * @param params 写参数
	 */
	public fun beginWriteNFCByJs(params: ReadNFCParamsJSONObject) {
		
		
		// Writing is started with the same ReadNFCParams type and fields used for reading.
		beginWriteNFC(ReadNFCParams(
			pollingOptions = params.pollingOptions,
			alertMessage = params.alertMessage
		))
	}
	
	/**
	 * 手动无效化NFC读/写会话
	 */
	public fun invalidateByJs() {
		invalidate()
	}
	
	/**
	 * 读取NDEF消息
	 * @param params JS参数
	 * @param callback NFC回调
	 */
	public fun readNDEFByJs(params: ReadNDEFParamsJSONObject, callback: UTSCallback) {
		var _options = ReadNDEFParams(tagIndex = params.tagIndex)
		val fn = callback.fnJS ?: run {
			callback.fnJS = fun(resp: NFCResponse) {
				callback.invoke(resp)
			}
			callback.fnJS
		}
		readNDEF(_options, fn as (resp: NFCResponse) -> Unit)
	}
	
	/**
	 * 写入NDEF消息
	 * @param params JS参数
	 * @param callback NFC回调
	 */
	public fun writeNDEFByJs(params: WriteNDEFParamsJSONObject, callback: UTSCallback) {
		// records is lateinit on the JSON object, so accessing it here throws if the caller never
		// set it; tagIndex may stay null.
		var _options = WriteNDEFParams(tagIndex = params.tagIndex, records = params.records)
		val fn = callback.fnJS ?: run {
			callback.fnJS = fun(resp: NFCResponse) {
				callback.invoke(resp)
			}
			callback.fnJS
		}
		writeNDEF(_options, fn as (resp: NFCResponse) -> Unit)
	}
	
	/**
	 * 连接NFC标签
	 * @param params JS参数
	 * @param callback NFC回调
	 */
	public fun connectTagByJs(params: ConnectTagParamsJSONObject, callback: UTSCallback) {
		var _options = ConnectTagParams(tagIndex = params.tagIndex)
		val fn = callback.fnJS ?: run {
			callback.fnJS = fun(resp: NFCResponse) {
				callback.invoke(resp)
			}
			callback.fnJS
		}
		connectTag(_options, fn as (resp: NFCResponse) -> Unit)
	}
	
	public fun isNfcAvailableByJs(): Boolean {
		return isNfcAvailable()
	}
	
	public fun isNfcEnabledByJs(): Boolean {
		return isNfcEnabled()
	}
}
