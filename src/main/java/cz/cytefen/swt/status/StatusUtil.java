/*
 * Holds the application's status line, so that helpers such as KeyLogger can reach it.
 */
package cz.cytefen.swt.status;

import org.eclipse.jface.action.IStatusLineManager;

public class StatusUtil {

    private static IStatusLineManager statusLineManager;

    /**
     * Returns null while no status line is registered.
     */
    public static IStatusLineManager getStatusLineManager() {
        return statusLineManager;
    }

    public static void setStatusLineManager(IStatusLineManager statusLineManager) {
        StatusUtil.statusLineManager = statusLineManager;
    }

}
