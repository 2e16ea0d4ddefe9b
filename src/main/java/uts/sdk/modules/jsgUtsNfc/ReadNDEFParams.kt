/*
 * Carries an optional tagIndex number for an NDEF read, null when omitted.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.UTSObject

open class ReadNDEFParams(open var tagIndex:Number?=null): UTSObject() {}
