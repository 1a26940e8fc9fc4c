// Stand-in for ActionBar-PullToRefresh's refresh listener (uk.co.senab.actionbarpulltorefresh, not
// served by Maven Central).
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    // view: the pulled view
    void onRefreshStarted(View view);
}
