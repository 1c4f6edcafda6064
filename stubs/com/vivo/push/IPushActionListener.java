// Stand-in for the vivo push SDK's com.vivo.push.IPushActionListener (vendor download, served by no
// registry): the result of turnOnPush, state 0 meaning success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
