/*
 * Parameter object naming, by index, the tag that a connection request targets.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ConnectTagParams(
    @JsonNotNull
    open var tagIndex: Number
) : UTSObject()
