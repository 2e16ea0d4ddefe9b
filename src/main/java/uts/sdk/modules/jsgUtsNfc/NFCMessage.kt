/*
 * NDEF message as plain data: its required record list, with optional size and raw bytes.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class NFCMessage(
    @JsonNotNull
    open var records: UTSArray<NFCRecord>,
    open var size: Number? = null,
    open var byteArray: UTSArray<Number>? = null
) : UTSObject()
