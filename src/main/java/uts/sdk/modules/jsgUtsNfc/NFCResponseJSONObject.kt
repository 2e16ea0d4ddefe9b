/*
 * Mirrors NFCResponse field for field on a UTSJSONObject base, with flag defaulting to false and
 * every other field null, so a response can be handled as a JSON object.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class NFCResponseJSONObject : UTSJSONObject() {
    open var flag: Boolean = false
    open var msg: String? = null
    open var opt: String? = null
    open var messages: UTSArray<NFCMessage>? = null
    open var message: NFCMessage? = null
    open var tag: AndroidTagInfo? = null
    open var tags: UTSArray<NFCTagInfo>? = null
    open var id: UTSArray<Number>? = null
    open var technology: UTSArray<Number>? = null
    open var action: String? = null
    open var keySet: UTSJSONObject? = null
}
