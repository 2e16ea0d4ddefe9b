/*
 * Single result shape for NFC callbacks: flag is the only required field and defaults to false,
 * and every other field stays null unless an operation fills it.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * The fields cover messages, tag data, IDs, technologies, an action string and a key set.
 */
open class NFCResponse(
    @JsonNotNull
    open var flag: Boolean = false,
    open var msg: String? = null,
    open var opt: String? = null,
    open var messages: UTSArray<NFCMessage>? = null,
    open var message: NFCMessage? = null,
    open var tag: AndroidTagInfo? = null,
    open var tags: UTSArray<NFCTagInfo>? = null,
    open var id: UTSArray<Number>? = null,
    open var technology: UTSArray<Number>? = null,
    open var action: String? = null,
    open var keySet: UTSJSONObject? = null
) : UTSObject()
