/*
 * Told by a call fragment that it is now the one on screen.
 */
package cn.velvirio.sc_uni_app.view.call;

public interface OnChangeFragmentListener {
    void setCurrentFragment(ICallView fragment);
}
