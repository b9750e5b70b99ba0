/*
 * Stand-in for the NetBeans MIDP component library (org.netbeans.microedition),
 * which no registry serves: only what KogdaNamaz calls.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.netbeans.microedition.util.SimpleCancellableTask;

/**
 * Shows a text while its task runs off the UI thread, then hands the command
 * listener SUCCESS_COMMAND, or FAILURE_COMMAND if the task threw.
 */
public class WaitScreen extends Canvas {

    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0);
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.OK, 0);

    private String text;
    private SimpleCancellableTask task;
    private CommandListener commandListener;

    public WaitScreen(Display display) {
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void setTask(SimpleCancellableTask task) {
        this.task = task;
    }

    public void setCommandListener(CommandListener commandListener) {
        super.setCommandListener(commandListener);
        this.commandListener = commandListener;
    }

    /**
     * Each showing starts a new thread that runs the task, and the outcome is only sent to the
     * listener; the NetBeans WaitScreen can also switch by itself to a set next or failure
     * displayable, which this stub lacks.
     */
    protected void showNotify() {
        new Thread() {
            public void run() {
                Command result = SUCCESS_COMMAND;
                try {
                    if (task != null) {
                        task.execute();
                    }
                } catch (Throwable ex) {
                    result = FAILURE_COMMAND;
                }
                if (commandListener != null) {
                    commandListener.commandAction(result, WaitScreen.this);
                }
            }
        }.start();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (text != null) {
            g.setColor(0x000000);
            g.drawString(text, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }
}
