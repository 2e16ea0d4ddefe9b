/*
 * Groups optional polling option strings and an alert message for an NFC read, both defaulting to
 * null.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ReadNFCParams(
    open var pollingOptions:UTSArray<String>? = null,    
    open var alertMessage:String?=null
): UTSObject() {}
