/*
 * Stand-in for the NetBeans MIDP component library (org.netbeans.microedition),
 * which no registry serves: only what KogdaNamaz calls.
 */
package org.netbeans.microedition.util;

/**
 * A task that runs its executable; the wait screen runs it.
 */
public class SimpleCancellableTask {

    private Executable executable;

    public void setExecutable(Executable executable) {
        this.executable = executable;
    }

    public void execute() throws Exception {
        if (executable != null) {
            executable.execute();
        }
    }
}
