/*
 * Holds NDEF tag details as a UTSObject; type and maxSize must be supplied, while both boolean
 * flags default to false.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class NdefInfo (
    @JsonNotNull
    open var type:String,
    @JsonNotNull
    open var isWritable:Boolean = false,
    @JsonNotNull
    open var canMakeReadOnly:Boolean = false,
    @JsonNotNull
    open var maxSize:Number
): UTSObject() {}
