/*
 * Stand-in for the host's popup manager: tracks what is on screen, and lets a type show only while
 * it is not on screen already.
 */
package host

import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr

class HostPopupMgr : PopupMgr {

    val onScreen = mutableSetOf<TTPsourceType>()

    /** A request puts nothing on screen yet. */
    override fun onRequestShow(type: TTPsourceType) {}

    override fun onShow(type: TTPsourceType, location: String?, adNetwork: String) {
        onScreen.add(type)
    }

    override fun onDidShow(type: TTPsourceType) {
        onScreen.add(type)
    }

    override fun onShowFailed(type: TTPsourceType) {
        onScreen.remove(type)
    }

    override fun onClose(type: TTPsourceType) {
        onScreen.remove(type)
    }

    override fun shouldShow(type: TTPsourceType): Boolean = type !in onScreen
}
