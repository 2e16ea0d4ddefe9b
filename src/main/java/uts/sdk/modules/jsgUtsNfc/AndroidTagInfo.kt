/*
 * Describes a tag for the caller: its technology names, its ID bytes as numbers, and optional NDEF
 * info.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class AndroidTagInfo(
    @JsonNotNull
    open var techList: UTSArray<String>,
    @JsonNotNull
    open var id: UTSArray<Number>,
    open var ndef: NdefInfo? = null
) : UTSObject()
