/*
 * Stand-in for the NetBeans MIDP component library (org.netbeans.microedition),
 * which no registry serves: only what KogdaNamaz calls.
 */
package org.netbeans.microedition.util;

/**
 * A piece of work that a task runs.
 */
public interface Executable {

    void execute() throws Exception;
}
