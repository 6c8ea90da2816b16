/*
 * Stand-in for the Firebase Realtime Database, which is not served here: one in-memory tree of
 * values under slash-separated paths, on this device only. Whole numbers are stored as Long, as
 * the real database gives them back; single-value listeners answer on the main thread with a
 * snapshot of what is stored.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {
    private val root = HashMap<String, Any>()

    fun getReference(): DatabaseReference = DatabaseReference(this, emptyList())

    /** Everything is kept in memory already. */
    fun setPersistenceEnabled(enabled: Boolean) {}

    /** There is no server to connect to. */
    fun goOffline() {}

    fun goOnline() {}

    @Synchronized
    internal fun read(path: List<String>): Any? {
        var node: Any? = root
        for (key in path) node = (node as? Map<*, *>)?.get(key)
        return copy(node)
    }

    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        val stored = normalize(value)
        if (path.isEmpty()) {
            root.clear()
            (stored as? Map<*, *>)?.forEach { (k, v) -> root[k as String] = v!! }
            return
        }
        val parents = ArrayList<MutableMap<String, Any>>()
        var node: MutableMap<String, Any> = root
        for (key in path.dropLast(1)) {
            parents.add(node)
            @Suppress("UNCHECKED_CAST")
            node = node[key] as? MutableMap<String, Any> ?: HashMap<String, Any>().also { node[key] = it }
        }
        if (stored == null) node.remove(path.last()) else node[path.last()] = stored
        // A node left without children no longer exists.
        for (i in parents.indices.reversed()) {
            val child = parents[i][path[i]] as Map<*, *>
            if (child.isEmpty()) parents[i].remove(path[i]) else break
        }
    }

    private fun normalize(value: Any?): Any? = when (value) {
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        is Map<*, *> -> HashMap<String, Any>().apply {
            value.forEach { (k, v) -> normalize(v)?.let { put(k.toString(), it) } }
        }.ifEmpty { null }
        else -> value
    }

    private fun copy(node: Any?): Any? =
        if (node is Map<*, *>) node.mapValues { copy(it.value) } else node

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

private fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + segments(pathString))

    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        return Tasks.forResult(null)
    }

    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        for ((key, value) in update) child(key).setValue(value)
        return Tasks.forResult(null)
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post { listener.onDataChange(DataSnapshot(database.read(path))) }
    }
}

class DataSnapshot internal constructor(private val value: Any?) {
    fun getValue(): Any? = value

    fun child(path: String): DataSnapshot {
        var node = value
        for (key in segments(path)) node = (node as? Map<*, *>)?.get(key)
        return DataSnapshot(node)
    }
}

class DatabaseError(val message: String)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
