/*
 * Reads, writes and deletes Firebase Realtime Database nodes named by a comma-separated path
 * string, and reports each result through the IFirebaseOp callback held by the instance. Each
 * operation splits the string and chains up to four segments with getReference and child. Reads
 * attach a value listener that passes every snapshot or cancellation back with the original path
 * string, so one callback can tell requests apart. Writes and deletes report success as soon as
 * the call is issued, without waiting for the server.
 */
package com.velmevo.unblock.proxy.vpn.server.FirebaseOps

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * The listener reads iFirebaseOp each time it fires, so assigning a new callback also redirects
 * responses for listeners already attached.
 */
class FirebaseOps(var iFirebaseOp: IFirebaseOp) {
    private val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    fun readFromDB(childList: String) {
        // Example: "servers,eu,1" becomes servers/eu/1; a single segment, or five or more,
        // resolves to the first segment only.
        val list = childList.split(",")
        val databaseRef = when (list.size) {
            2 -> {
                database.getReference(list[0]).child(list[1])
            }
            3 -> {
                database.getReference(list[0]).child(list[1]).child(list[2])
            }
            4 -> {
                database.getReference(list[0]).child(list[1]).child(list[2]).child(list[3])
            }
            else -> {
                database.getReference(list[0])
            }
        }
        // The listener is never removed, so readResponse fires with the current value and again
        // after every later change to this node.
        databaseRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The path string comes back unchanged, so the caller can match the response to
                // its request.
                iFirebaseOp.readResponse(dataSnapshot, null, true, childList)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                iFirebaseOp.readResponse(null, databaseError, false, childList)
            }
        })
    }

    private fun deleteFromDB(childlist: String) {
        val list = childlist.split(",")
        when (list.size) {
            2 -> {
                database.getReference(list[0]).child(list[1]).removeValue()
            }
            3 -> {
                database.getReference(list[0]).child(list[1]).child(list[2]).removeValue()
            }
            4 -> {
                database.getReference(list[0]).child(list[1]).child(list[2]).child(list[3])
                    .removeValue()
            }
            else -> {
                database.getReference(list[0]).removeValue()
            }
        }
        // Reported right after removeValue is issued, whatever the server later does.
        iFirebaseOp.deleteResponse(true)
    }

    fun writeInDB(childlist: String, value: Any, push: Boolean) {
        val list = childlist.split(",")
        // Five or more segments write nothing and report false, whereas reads and deletes fall
        // back to the first segment.
        if (list.size < 5) {
            val databaseRef = when (list.size) {
                2 -> {
                    database.getReference(list[0]).child(list[1])
                }
                3 -> {
                    database.getReference(list[0]).child(list[1]).child(list[2])
                }
                4 -> {
                    database.getReference(list[0]).child(list[1]).child(list[2]).child(list[3])
                }
                else -> {
                    database.getReference(list[0])
                }
            }
            if (push) {
                // push adds a child with a generated key, so repeated writes append instead of
                // overwriting the node.
                databaseRef.push().setValue(value)
            } else {
                databaseRef.setValue(value)
            }
            // True means the write was queued, not confirmed.
            iFirebaseOp.writeResponse(childlist, true)
        } else
            iFirebaseOp.writeResponse(childlist, false)
    }

}
