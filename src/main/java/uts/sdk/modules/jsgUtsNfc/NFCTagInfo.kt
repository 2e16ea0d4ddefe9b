/*
 * Describes a detected tag: the id bytes and a type string are required, while availability,
 * technologies, the NDEF message, writability, read-only capability, historical bytes and
 * mifareFamily are optional and null when absent.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class NFCTagInfo(
    @JsonNotNull
    open var id: UTSArray<Number>,
    @JsonNotNull
    open var type: String,
    open var isAvailable: Boolean? = null,
    open var technology: UTSArray<Number>? = null,
    open var message: NFCMessage? = null,
    open var isNdefWritable: Boolean? = null,
    open var canSetReadOnly: Boolean? = null,
    open var historicalBytes: UTSArray<Number>? = null,
    open var mifareFamily: Number? = null
) : UTSObject()
