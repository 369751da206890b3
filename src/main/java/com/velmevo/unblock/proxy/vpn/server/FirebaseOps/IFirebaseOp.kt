/*
 * Callback contract for FirebaseOps results; readResponse may fire many times per read and echoes
 * the request path.
 */
package com.velmevo.unblock.proxy.vpn.server.FirebaseOps

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

interface IFirebaseOp {
    fun readResponse(
        snapshot: DataSnapshot?,
        error: DatabaseError?,
        success: Boolean,
        childlist: String
    )

    fun deleteResponse(success: Boolean)

    fun writeResponse(childList: String, success: Boolean)
}
