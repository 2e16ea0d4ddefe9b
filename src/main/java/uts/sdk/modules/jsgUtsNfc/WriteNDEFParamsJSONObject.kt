/*
 * JSON-side write parameters; reading records before it is assigned throws.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class WriteNDEFParamsJSONObject : UTSJSONObject() {
	var tagIndex: Number? = null
	lateinit var records: UTSArray<WriteRecord>
}
