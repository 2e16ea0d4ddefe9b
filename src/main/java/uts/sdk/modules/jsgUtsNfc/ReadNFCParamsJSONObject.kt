/*
 * UTSJSONObject variant of the NFC read parameters, with pollingOptions and alertMessage left null
 * until assigned.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class ReadNFCParamsJSONObject: UTSJSONObject() {
	
	    open var pollingOptions:UTSArray<String>? = null
	    open var alertMessage:String? = null
    
}
