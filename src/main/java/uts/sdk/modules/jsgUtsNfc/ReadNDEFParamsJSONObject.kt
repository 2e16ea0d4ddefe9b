/*
 * JSON-object form of the NDEF read parameters; tagIndex stays null unless set.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.UTSJSONObject

open class ReadNDEFParamsJSONObject: UTSJSONObject() {
		
	    open var tagIndex:Number? = null
    
	}
