/*
 * Adapts spinner item selection to an ActionBar navigation callback: each selected position and
 * row id is forwarded unchanged to the wrapped listener, and clearing the selection does nothing.
 */
package unnamed;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

public class NavigationSpinnerListener implements AdapterView.OnItemSelectedListener {

private final ActionBar.OnNavigationListener navigationListener;

public NavigationSpinnerListener(ActionBar.OnNavigationListener onNavigationListener) {
this.navigationListener = onNavigationListener;
}

@Override
public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
// A null listener is accepted, and selections are then dropped.
if (navigationListener != null) {
navigationListener.onNavigationItemSelected(position, id);
	}
}

@Override
public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
