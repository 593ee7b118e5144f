// Stand-in for Anko's runOnUiThread on a Context (org.jetbrains.anko is not served for this
// Kotlin): runs f now on the main thread, else posts it to the main Looper.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Unlike Anko, whose block runs with the Context as its receiver, f here gets no receiver.
 */
fun Context.runOnUiThread(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
