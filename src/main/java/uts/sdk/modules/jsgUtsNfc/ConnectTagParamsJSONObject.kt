/*
 * JSON-object form of the tag index parameter; tagIndex is lateinit, so reading it before it is
 * assigned throws.
 */
package uts.sdk.modules.jsgUtsNfc

import io.dcloud.uts.UTSJSONObject

open class ConnectTagParamsJSONObject : UTSJSONObject() {
    open lateinit var tagIndex: Number
}
