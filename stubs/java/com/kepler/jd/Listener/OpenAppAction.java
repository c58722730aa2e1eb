// Stand-in for the JD Kepler SDK (not served here): the status of opening a JD page.
package com.kepler.jd.Listener;

public interface OpenAppAction {
    int OpenAppAction_result_NoJDAPP = 4;

    void onStatus(int status);
}
