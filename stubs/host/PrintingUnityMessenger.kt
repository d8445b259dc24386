/*
 * Stand-in for the Unity engine's messenger (Unity is not rebuilt): prints and keeps each message.
 */
package host

import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

class PrintingUnityMessenger : TTPUnityMessenger {

    val messages = mutableListOf<Pair<String, String>>()

    override fun unitySendMessage(method: String, message: String) {
        println("Unity <- $method($message)")
        messages.add(method to message)
    }
}
