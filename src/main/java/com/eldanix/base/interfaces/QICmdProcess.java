/*
 * Contract for handling one incoming command, reporting a boolean result.
 */
package com.eldanix.base.interfaces;

import com.eldanix.base.command.QDBaseCommand;

public interface QICmdProcess {

    boolean process(QDBaseCommand cmd);
}
