/*
 * Typed parameters for writing NDEF records, with optional tag index and required records.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class WriteNDEFParams (
    var tagIndex: Number? = null,
    @JsonNotNull
    var records: UTSArray<WriteRecord>,
) : UTSObject()
