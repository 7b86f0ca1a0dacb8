/*
 * Adds one AnonymousBehaviorData, written under the anonymousBehaviorData key, to the inherited
 * anonymous user id; the no-argument form keeps all three lists empty.
 */
package anonymous.data

import com.google.gson.annotations.SerializedName

open class AnonymousProfile : AnonymousUser {
    @SerializedName("anonymousBehaviorData")
    var behaviorData = AnonymousBehaviorData()
        private set

    constructor() : super()

    constructor(data: BehaviorSnapshot) : this() {
        behaviorData = AnonymousBehaviorData(data)
    }
}
