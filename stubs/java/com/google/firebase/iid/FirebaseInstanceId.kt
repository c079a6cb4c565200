// Stand-in for Firebase instance id (its server can't be reached here): a token made once in the
// process and then kept.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class InstanceIdResult(val id: String, val token: String)

class FirebaseInstanceId private constructor() {

    private val result by lazy { InstanceIdResult(UUID.randomUUID().toString(), UUID.randomUUID().toString().replace("-", "")) }

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
