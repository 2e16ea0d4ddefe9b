/*
 * One NDEF record with its bytes held as number arrays; tnf and type are raw codes, and tnfValue
 * and typeValue can hold names like those from getTnfName and getRtdName.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class NFCRecord(
    @JsonNotNull
    open var tnf: Number,
    @JsonNotNull
    open var type: UTSArray<Number>,
    open var tnfValue: String? = null,
    open var typeValue: String? = null,
    @JsonNotNull
    open var id: UTSArray<Number>,
    @JsonNotNull
    open var payload: UTSArray<Number>,
    open var byteArray: UTSArray<Number>? = null
) : UTSObject()
