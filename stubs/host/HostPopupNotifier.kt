/*
 * Stand-in for the host's popup notifier: keeps which sources paused the game's popups until they
 * resume them.
 */
package host

import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier

class HostPopupNotifier : PopupNotifier {

    val pausedBy = mutableSetOf<String?>()

    override fun requestPopupAction(action: PopupNotifier.Action, source: String?) {
        when (action) {
            PopupNotifier.Action.PAUSE -> pausedBy.add(source)
            PopupNotifier.Action.RESUME -> pausedBy.remove(source)
        }
    }
}
