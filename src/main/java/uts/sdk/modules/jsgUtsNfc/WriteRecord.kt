/*
 * One record to write: a required type string and data value.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class WriteRecord (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var data: Any,
) : UTSObject()
